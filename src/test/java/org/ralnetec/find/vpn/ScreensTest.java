/*
 * Checks the screens without a running tunnel: the launcher splash and its timing, the server
 * picker feeding the dashboard through the shared VpnManager, and the detail page whose state text
 * and image follow its boolean extra c. The assertions expect servers.json to list three servers,
 * the first United States and the third Japan.
 */
package org.ralnetec.find.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.ralnetec.find.vpn.activity.DashboardActivity;
import org.ralnetec.find.vpn.activity.DetailActivity;
import org.ralnetec.find.vpn.activity.EditActivity;
import org.ralnetec.find.vpn.activity.LoginActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ScreensTest extends AppTest {
    /** The README's start command: the app runs from its launcher intent, as a phone starts it. */
    @Test
    public void launcherSplashOpensDashboardOnceAfterThreeSeconds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity from the manifest rather than naming it, then checks that
        // it is LoginActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        assertEquals(LoginActivity.class, launcher);
        Activity splash = Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();
        // At 1.5 s of real time the splash must still be open.
        Thread.sleep(1500);
        assertFalse(splash.isFinishing());
        // Polls for up to 100 × 50 ms = 5 s more, so the test moves on as soon as the splash
        // closes.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(50);
        }
        // Waits 200 ms more so a second start made just after finishing would also be recorded;
        // the last assertion then requires exactly one started page.
        Thread.sleep(200);
        assertTrue(splash.isFinishing());
        assertEquals(DashboardActivity.class.getName(), nextPage(splash));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void pickerListsServersAndDashboardShowsThePickedOne() {
        // Starts on the first server, United States with flag_us, because the manager was reset
        // before the test.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals("United States", text(dashboard, R.id.serverNameTv));
        assertEquals(R.drawable.flag_us, image(dashboard, R.id.flagImg));
        dashboard.findViewById(R.id.serversBtn).performClick();
        assertEquals(EditActivity.class.getName(), nextPage(dashboard));
        // Both the servers button and the server row must open the picker.
        dashboard.findViewById(R.id.serverLayout).performClick();
        assertEquals(EditActivity.class.getName(), nextPage(dashboard));

        EditActivity picker = Robolectric.buildActivity(EditActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Lets pending main-looper work run before the rows are counted.
        idle();
        assertEquals(3, list.getChildCount());
        View row = list.getChildAt(2);
        assertEquals("Japan", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Picking a row closes the picker and, through the shared VpnManager, updates the
        // dashboard that is still open.
        row.performClick();
        assertTrue(picker.isFinishing());
        assertEquals("Japan", text(dashboard, R.id.serverNameTv));
        assertEquals(R.drawable.flag_jp, image(dashboard, R.id.flagImg));

        // A fresh picker's back button closes it without needing a pick.
        EditActivity again = Robolectric.buildActivity(EditActivity.class).setup().get();
        again.findViewById(R.id.backBtn).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void detailShowsCurrentServerAndTheLookOfExtraC() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        // c set to true gives the Connected text although BaseService is Idle after the reset.
        DetailActivity connected = Robolectric.buildActivity(DetailActivity.class, intent.putExtra("c", true)).setup().get();
        assertEquals("Connected", text(connected, R.id.stateTv));
        // Reuses the intent with c overwritten to false, which gives the Disconnected text and the
        // disconnect_success image.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent.putExtra("c", false)).setup().get();
        assertEquals("United States", text(detail, R.id.serverNameTv));
        assertEquals(R.drawable.flag_us, image(detail, R.id.flagImg));
        assertEquals("Disconnected", text(detail, R.id.stateTv));
        assertEquals(R.drawable.disconnect_success, image(detail, R.id.logo));
        detail.findViewById(R.id.backBtn).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void splashClosedBeforeThreeSecondsOpensNothing() throws Exception {
        // Destroying the splash before its delay must keep it from opening anything; the 3.3 s
        // sleep runs past the 3 s mark.
        ActivityController<LoginActivity> splash = Robolectric.buildActivity(LoginActivity.class).setup();
        splash.pause().stop().destroy();
        Thread.sleep(3300);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
