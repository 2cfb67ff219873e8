/*
 * Base for the Robolectric tests: before each test it resets by reflection the static state that
 * would otherwise carry over between tests in one JVM. It also offers helpers that run queued
 * main-looper work and read a screen's text, image resource and next started activity.
 */
package org.ralnetec.find.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.net.HttpsTest;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.ralnetec.find.vpn.manager.VpnManager;
import org.robolectric.RobolectricTestRunner;

/** Each test starts as a new process would: no VpnManager yet, the tunnel idle, no test server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void newProcess() throws Exception {
        // Clearing the singleton makes the next getInstance reread servers.json and select the
        // first server again.
        staticField(VpnManager.class, "instance").set(null, null);
        // Puts BaseService back to Idle and drops the callbacks registered by earlier tests'
        // activities.
        staticField(BaseService.class, "state").set(null, BaseService.State.Idle);
        ((List<?>) staticField(BaseService.class, "callbacks").get(null)).clear();
        // Binds a free port, then closes it, so testUrl points at a port with no listener and the
        // connection test fails unless a test starts its own server.
        try (ServerSocket closed = new ServerSocket(0)) {
            HttpsTest.testUrl = "http://localhost:" + closed.getLocalPort() + "/";
        }
    }

    private static Field staticField(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Runs every task already queued on the paused main looper, such as a tunnel state posted for
     * a later turn.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int image(Activity activity, int id) {
        // The resource id the drawable was created from, comparable with R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String nextPage(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
