package com.github.shadowsocks.bg;

import android.os.Handler;
import android.os.Looper;

import com.github.shadowsocks.aidl.ShadowsocksConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the tunnel library's VPN service. The tunnel is a device and is not rebuilt: this
 * opens no tunnel and only walks through the states a tunnel reports, telling every connected
 * callback on the main thread.
 */
public class BaseService {
    public enum State { Idle, Connecting, Connected, Stopping, Stopped }

    private static State state = State.Idle;
    private static final List<ShadowsocksConnection.Callback> callbacks = new ArrayList<>();

    public static void connect(ShadowsocksConnection.Callback callback) {
        callbacks.add(callback);
        callback.stateChanged(state);
    }

    public static void disconnect(ShadowsocksConnection.Callback callback) {
        callbacks.remove(callback);
    }

    public static void start() {
        walk(State.Connecting, State.Connected);
    }

    public static void reload() {
        walk(State.Connecting, State.Connected);
    }

    public static void stop() {
        walk(State.Stopping, State.Stopped);
    }

    /** The first state now, the second on a later turn of the main looper. */
    private static void walk(State now, State later) {
        set(now);
        new Handler(Looper.getMainLooper()).post(() -> set(later));
    }

    private static void set(State newState) {
        state = newState;
        for (ShadowsocksConnection.Callback callback : new ArrayList<>(callbacks)) {
            callback.stateChanged(newState);
        }
    }
}
