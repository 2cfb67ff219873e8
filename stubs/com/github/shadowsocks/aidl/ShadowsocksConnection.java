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

    public ShadowsocksConnection(boolean listen) {
    }

    /** From now on the callback hears every state change, and at once the current state. */
    public void connect(Context context, Callback callback) {
        BaseService.connect(callback);
    }
}
