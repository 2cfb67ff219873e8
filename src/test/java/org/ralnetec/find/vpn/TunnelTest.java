/*
 * Drives the dashboard's start button against BaseService, which reports Connecting or Stopping at
 * once and Connected or Stopped on a later main-looper turn. The tests check the button, logo and
 * spinner images, the detail page opened once AdUtil's delay has passed, refused taps during a
 * change, reconnecting on a server change, the VPN permission flow, and how the connection test's
 * result decides whether the two native ads load. Each test gets a fresh dashboard and the
 * process-wide VpnManager it uses.
 */
package org.ralnetec.find.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.github.shadowsocks.bg.BaseService.State;
import com.github.shadowsocks.net.HttpsTest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.ralnetec.find.vpn.activity.DashboardActivity;
import org.ralnetec.find.vpn.activity.DetailActivity;
import org.ralnetec.find.vpn.manager.VpnManager;
import org.ralnetec.find.vpn.widget.NativeAdView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

/** The dashboard against the stand-in tunnel, whose states come on later looper turns. */
public class TunnelTest extends AppTest {
    private DashboardActivity dashboard;
    private VpnManager manager;

    @Before
    public void openDashboard() {
        // A null prepare result means the VPN permission is already granted, so a tap starts the
        // tunnel without a permission screen.
        ShadowVpnService.setPrepareResult(null);
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        manager = VpnManager.getInstance(dashboard);
    }

    private boolean spinning() {
        return dashboard.findViewById(R.id.connectingImg).getVisibility() == View.VISIBLE;
    }

    private void tap() {
        dashboard.findViewById(R.id.startBtn).performClick();
    }

    /** Lets the tunnel reach its state, then waits out the interstitial; returns the page opened. */
    private Intent finish() {
        // The first idle delivers the later tunnel state; no page may be open yet, since the
        // dashboard waits on the interstitial.
        idle();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        // Advances the paused looper's clock by 2 s, running delayed tasks such as AdUtil's
        // onClose, after which the opened page is read.
        shadowOf(dashboard.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void connectShowsConnectedLookAfterTheInterstitial() {
        tap();
        // The spinner and connecting_button show right after the tap, before any looper turn.
        assertTrue(spinning());
        assertEquals(R.drawable.connecting_button, image(dashboard, R.id.startBtn));
        Intent page = finish();
        assertFalse(spinning());
        assertEquals(R.drawable.disconnect_button, image(dashboard, R.id.startBtn));
        assertEquals(R.drawable.success_button, image(dashboard, R.id.logo));
        assertEquals(DetailActivity.class.getName(), page.getComponent().getClassName());
        // Extra c set to true is what makes the detail page show the connected look.
        assertTrue(page.getBooleanExtra("c", false));
    }

    @Test
    public void disconnectShowsDefaultLookAndDisconnectedPage() {
        tap();
        // This first finish consumes the connected page, so the next one returns the page for
        // stopping.
        finish();
        tap();
        // The Stopping state shows disconnecting_button right after the tap.
        assertEquals(R.drawable.disconnecting_button, image(dashboard, R.id.startBtn));
        Intent page = finish();
        assertEquals(R.drawable.vpn_default_icon, image(dashboard, R.id.startBtn));
        assertEquals(R.drawable.normal, image(dashboard, R.id.logo));
        // Building the page actually started confirms that it shows Disconnected.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, page).setup().get();
        assertEquals("Disconnected", text(detail, R.id.stateTv));
    }

    @Test
    public void closedDashboardNoLongerOpensPages() {
        // A second dashboard is destroyed before the tap: the open one must still open a page, and
        // the destroyed one must open none.
        ActivityController<DashboardActivity> closed = Robolectric.buildActivity(DashboardActivity.class).setup();
        closed.pause().stop().destroy();
        tap();
        assertNotNull(finish());
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
    }

    @Test
    public void tapWhileConnectingStartsNothing() {
        tap();
        // With the spinner hidden by hand, a second tap while Connecting must not show it again,
        // showing that the tap was refused.
        dashboard.findViewById(R.id.connectingImg).setVisibility(View.INVISIBLE);
        tap();
        assertFalse(spinning());
        // Returns false during Connecting before the launcher is used, so null may be passed.
        assertFalse(manager.startOrStop(dashboard, null));
        idle();
        // The one pending Connected still arrives on the next looper turn.
        assertEquals(State.Connected, manager.state);
    }

    @Test
    public void changingServerReconnectsOnlyWhileConnected() {
        // While Idle a server change only updates the selection and starts no reconnect.
        manager.changeServer(manager.servers.get(1));
        assertEquals(State.Idle, manager.state);
        assertFalse(spinning());
        tap();
        finish();
        // While Connected a change reloads at once: Connecting is reported now, the flag updates,
        // and the later Connected opens the connected page again.
        manager.changeServer(manager.servers.get(2));
        assertEquals(State.Connecting, manager.state);
        assertTrue(spinning());
        assertEquals(R.drawable.flag_jp, image(dashboard, R.id.flagImg));
        assertTrue(finish().getBooleanExtra("c", false));
    }

    @Test
    public void connectWaitsForTheVpnPermission() {
        // A non-null prepare result means permission is needed, so the tap launches the system
        // request instead of starting.
        ShadowVpnService.setPrepareResult(new Intent());
        tap();
        Intent ask = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        // Refusing the request leaves the tunnel Idle; accepting it below starts the tunnel and
        // reaches Connected.
        shadowOf(dashboard).receiveResult(ask, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(State.Idle, manager.state);
        tap();
        ask = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        shadowOf(dashboard).receiveResult(ask, Activity.RESULT_OK, null);
        idle();
        assertEquals(State.Connected, manager.state);
    }

    /**
     * Taps start, then polls up to 200 × 25 ms = 5 s of real time, idling each round so the test
     * thread's posted status is delivered, until the status leaves Testing.
     */
    private HttpsTest.Status awaitConnectionTest() throws Exception {
        tap();
        idle();
        // The HttpsTest in the dashboard's ViewModelStore, the same instance whose status the
        // dashboard reads.
        HttpsTest tester = new ViewModelProvider(dashboard).get(HttpsTest.class);
        for (int i = 0; i < 200 && tester.getStatus().getValue() instanceof HttpsTest.Status.Testing; i++) {
            Thread.sleep(25);
            idle();
        }
        return tester.getStatus().getValue();
    }

    /**
     * An ad counts as shown only when the view holds exactly one visible child, the placeholder
     * reading "Ad".
     */
    private boolean adShown(int id) {
        NativeAdView ad = dashboard.findViewById(id);
        return ad.getChildCount() == 1 && ad.getChildAt(0).isShown()
                && "Ad".equals(((TextView) ad.getChildAt(0)).getText().toString());
    }

    @Test
    public void connectionTestSuccessLoadsBothAds() throws Exception {
        // Port 0 picks a free port; the handler answers 204 with no body (length -1), a 2xx that
        // the connection test counts as success.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            // Set before the tap, because testConnection reads testUrl when it starts.
            HttpsTest.testUrl = "http://localhost:" + server.getAddress().getPort() + "/generate_204";
            assertTrue(awaitConnectionTest() instanceof HttpsTest.Status.Success);
            assertTrue(adShown(R.id.ad1) && adShown(R.id.ad2));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedConnectionTestLoadsNoAd() throws Exception {
        // Without a server, testUrl still points at the port closed in the base class, so the test
        // ends in Error and neither ad loads.
        assertTrue(awaitConnectionTest() instanceof HttpsTest.Status.Error);
        assertFalse(adShown(R.id.ad1) || adShown(R.id.ad2));
    }
}
