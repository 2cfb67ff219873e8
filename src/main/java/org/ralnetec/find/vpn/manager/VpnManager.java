/*
 * Loads the server list from assets/servers.json once per process, keeps the selected server and
 * the last tunnel state, and relays both to registered listeners. As a
 * ShadowsocksConnection.Callback it receives each tunnel state, stores it and fans it out.
 * startOrStop and startOrReload drive the tunnel and use the stored state to refuse taps while
 * Connecting or Stopping. A listener that registers is handed the list and selection at once, so
 * it needs no separate query.
 */
package org.ralnetec.find.vpn.manager;

import android.content.Context;

import androidx.activity.result.ActivityResultLauncher;

import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.bg.BaseService.State;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.ralnetec.find.vpn.mod.VpnServer;

/**
 * One for the app: the servers of assets/servers.json, the selected one and the tunnel's state,
 * handed to every registered listener.
 */
public class VpnManager implements ShadowsocksConnection.Callback {
    private static VpnManager instance;

    public final List<VpnServer> servers = new ArrayList<>();
    public VpnServer currentServer;
    public State state = State.Idle;

    private final List<VpnListener> listeners = new ArrayList<>();
    /** Set from the user's start, stop or reload until the Connected or Stopped that ends it. */
    private boolean userAction;

    /**
     * Synchronized so concurrent first calls build only one instance, which then lives for the
     * rest of the process.
     */
    public static synchronized VpnManager getInstance(Context context) {
        if (instance == null) {
            instance = new VpnManager(context.getApplicationContext());
        }
        return instance;
    }

    private VpnManager(Context context) {
        try (InputStream in = context.getAssets().open("servers.json")) {
            // The \A delimiter makes next() return the whole stream as one token, which is parsed
            // as a JSON array.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                servers.add(new VpnServer(array.getJSONObject(i).getString("name"),
                        array.getJSONObject(i).getString("countryCode")));
            }
        } catch (IOException | JSONException e) {
            // A missing or malformed file fails construction, so getInstance throws and no
            // instance is stored.
            throw new IllegalStateException("servers.json", e);
        }
        // The first entry is the default selection; an empty array makes get(0) throw
        // IndexOutOfBoundsException.
        currentServer = servers.get(0);
    }

    public void registerListener(VpnListener listener) {
        listeners.add(listener);
        // Replays the current list and selection so a late listener starts in sync; needReconnect
        // is false because registering changes nothing.
        listener.onServersLoaded(servers);
        listener.onSelectServer(currentServer, false);
    }

    public void unregisterListener(VpnListener listener) {
        listeners.remove(listener);
    }

    public void changeServer(VpnServer server) {
        currentServer = server;
        // Iterates a copy so a listener may unregister from inside its callback without a
        // ConcurrentModificationException.
        for (VpnListener listener : new ArrayList<>(listeners)) {
            // needReconnect is true only while Connected; picking a server while Idle just updates
            // what listeners show.
            listener.onSelectServer(server, state == State.Connected);
        }
    }

    /** Starts a stopped tunnel or stops a connected one; false while a change is under way. */
    public boolean startOrStop(Context context, ActivityResultLauncher launcher) {
        // Busy states return false before userAction is set or the launcher is touched.
        if (state == State.Connecting || state == State.Stopping) {
            return false;
        }
        userAction = true;
        if (state == State.Connected) {
            BaseService.stop();
        } else {
            // Idle, Stopped and any other non-busy state launch the caller's launcher with no
            // input to start the tunnel.
            launcher.launch(null);
        }
        return true;
    }

    /** Reloads a connected tunnel with the current server, or starts a stopped one. */
    public boolean startOrReload(Context context, ActivityResultLauncher launcher) {
        // Any state but Connected delegates, so busy states are still refused and stopped ones
        // start.
        if (state != State.Connected) {
            return startOrStop(context, launcher);
        }
        userAction = true;
        BaseService.reload();
        return true;
    }

    @Override
    public void stateChanged(State state) {
        // True only for the first Connected or Stopped after a user action: tapping start gives
        // false for Connecting, true for Connected (clearing userAction), and false for any later
        // Connected.
        boolean backToDetailPage = userAction && (state == State.Connected || state == State.Stopped);
        userAction &= !backToDetailPage;
        // Stored before notifying, so a listener that calls startOrStop from its callback sees the
        // new state.
        this.state = state;
        for (VpnListener listener : new ArrayList<>(listeners)) {
            listener.onVpnStateChange(state, currentServer, backToDetailPage);
        }
    }
}
