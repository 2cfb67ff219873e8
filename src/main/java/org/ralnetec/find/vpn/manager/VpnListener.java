package org.ralnetec.find.vpn.manager;

import com.github.shadowsocks.bg.BaseService;

import java.util.List;

import org.ralnetec.find.vpn.mod.VpnServer;

/**
 * What VpnManager tells the screens. Each callback does nothing unless a listener overrides it.
 */
public interface VpnListener {
    default void onServersLoaded(List<VpnServer> servers) {
    }

    default void onSelectServer(VpnServer vpnServer, boolean needReconnect) {
    }

    default void onVpnStateChange(BaseService.State state, VpnServer activeServer, boolean backToDetailPage) {
    }
}
