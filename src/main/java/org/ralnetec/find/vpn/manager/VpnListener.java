/*
 * Callbacks VpnManager sends: the server list and selection when a listener registers, then each
 * new selection and tunnel state; all default to doing nothing.
 */
package org.ralnetec.find.vpn.manager;

import com.github.shadowsocks.bg.BaseService;

import java.util.List;

import org.ralnetec.find.vpn.mod.VpnServer;

public interface VpnListener {
    default void onServersLoaded(List<VpnServer> servers) {
    }

    default void onSelectServer(VpnServer vpnServer, boolean needReconnect) {
    }

    default void onVpnStateChange(BaseService.State state, VpnServer activeServer, boolean backToDetailPage) {
    }
}
