package com.github.shadowsocks.aidl;

import android.content.Context;

import com.github.shadowsocks.bg.BaseService;

/**
 * Stand-in for the tunnel library's connection to its VPN service: hands the stand-in tunnel's
 * states to a callback.
 */
public class ShadowsocksConnection {
    public interface Callback {
        void stateChanged(BaseService.State state);
    }

    private Callback callback;

    public ShadowsocksConnection(boolean listen) {
    }

    public void connect(Context context, Callback callback) {
        this.callback = callback;
        BaseService.connect(callback);
    }

    public void disconnect(Context context) {
        BaseService.disconnect(callback);
    }
}
