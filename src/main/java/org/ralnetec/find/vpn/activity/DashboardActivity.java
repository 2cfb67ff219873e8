/*
 * Main VPN screen: it shows the selected server, starts or stops the tunnel, and restyles itself
 * as the VPN state changes. onCreate finds the views and then calls init, which registers a
 * VpnListener with the VpnManager singleton and connects the ShadowsocksConnection to that
 * manager; onDestroy undoes both. The listener's callbacks drive every visual change. When a
 * callback asks to go back to the detail page, an interstitial ad is shown first, and
 * DetailActivity opens from the ad's callback. After a connect reported this way, testVpn runs an
 * HTTPS check, and the two native ads load only if it succeeds.
 */
package org.ralnetec.find.vpn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.net.HttpsTest;
import com.github.shadowsocks.utils.StartService;

import org.ralnetec.find.vpn.R;
import org.ralnetec.find.vpn.manager.VpnListener;
import org.ralnetec.find.vpn.manager.VpnManager;
import org.ralnetec.find.vpn.mod.VpnServer;
import org.ralnetec.find.vpn.util.AdUtil;
import org.ralnetec.find.vpn.util.CommonUtils;
import org.ralnetec.find.vpn.widget.NativeAdView;

public class DashboardActivity extends AppCompatActivity implements View.OnClickListener {
    private NativeAdView ad1;
    private NativeAdView ad2;

    private ImageView connectingImg;

    private ImageView logo;
    private ImageView flagImg;
    private TextView serverNameTv;

    private ImageView startBtn;
    private View serverLayout;
    private View mainLayout;
    private View serversBtn;
    /**
     * Connected in init and disconnected in onDestroy, so one instance spans the activity's
     * lifetime.
     */
    private ShadowsocksConnection connection = new ShadowsocksConnection(true);
    Animation animationRotate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        CommonUtils.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar), 65);
        mainLayout = findViewById(R.id.mainLayout);
        ad1 = findViewById(R.id.ad1);
        ad2 = findViewById(R.id.ad2);

        connectingImg = findViewById(R.id.connectingImg);

        logo = findViewById(R.id.logo);

        flagImg = findViewById(R.id.flagImg);
        serverNameTv = findViewById(R.id.serverNameTv);

        startBtn = findViewById(R.id.startBtn);
        startBtn.setOnClickListener(this);

        serverLayout = findViewById(R.id.serverLayout);
        serverLayout.setOnClickListener(this);

        serversBtn = findViewById(R.id.serversBtn);
        serversBtn.setOnClickListener(this);

        // A linear interpolator keeps the spinner turning at a steady speed instead of slowing at
        // each loop end; startAnimation and stopAnimation share this one instance.
        animationRotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        animationRotate.setInterpolator(new LinearInterpolator());

        // Must run after the views are bound, because the listener registered in init writes to
        // serverNameTv, flagImg, logo, startBtn and mainLayout.
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ad1.onActivityStart();
        ad2.onActivityStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ad1.onActivityStop();
        ad2.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the singleton manager from calling back into a destroyed
        // activity and its views.
        VpnManager.getInstance(this).unregisterListener(listener);
        connection.disconnect(this);
    }

    private ActivityResultLauncher connect;

    HttpsTest tester;
    VpnListener listener;


    void init() {
        // registerForActivityResult has to be called before the activity is started, which is why
        // init runs from onCreate. The result callback is empty, so the outcome of the
        // service-start request is not handled here.
        connect = registerForActivityResult(new StartService(), result -> {
        });


        // Scoped to this activity through ViewModelProvider, so repeated calls return the same
        // HttpsTest for as long as the activity's ViewModel store lives.
        tester = new ViewModelProvider(this).get(HttpsTest.class);
        VpnManager.getInstance(this).registerListener(listener = new VpnListener() {

            @Override
            public void onSelectServer(VpnServer vpnServer, boolean needReconnect) {
                serverNameTv.setText(vpnServer.getName());
                flagImg.setImageResource(CommonUtils.getServerImage(vpnServer.getCountryCode()));
                if (needReconnect) {
                    if (VpnManager.getInstance(DashboardActivity.this).startOrReload(DashboardActivity.this, connect)) {
                        startAnimation();
                    }
                }
            }


            @Override
            public void onVpnStateChange(BaseService.State state, VpnServer activeServer, boolean backToDetailPage) {

                if (state == BaseService.State.Idle || state == BaseService.State.Stopped) {
                    if (backToDetailPage) {
                        AdUtil.showInterAd("ca-app-pub-0000000000000000/0000000000", DashboardActivity.this, () -> {
                            stopAnimation();
                            logo.setImageResource(R.drawable.normal);
                            startBtn.setImageResource(R.drawable.vpn_default_icon);
                            mainLayout.setBackgroundResource(R.drawable.defalut_home_bg);
                            // Rechecked inside the ad callback because the VPN state may have
                            // moved on while the ad was shown. DetailActivity opens only if the
                            // manager still reports the state this callback was raised for.
                            if (VpnManager.getInstance(DashboardActivity.this).state == state) {
                                if (backToDetailPage) {
                                    DetailActivity.startMe(DashboardActivity.this, false);
                                }
                            }
                        }, 2000);
                    } else {
                        stopAnimation();
                        logo.setImageResource(R.drawable.normal);
                        startBtn.setImageResource(R.drawable.vpn_default_icon);
                        mainLayout.setBackgroundResource(R.drawable.defalut_home_bg);
                    }
                } else if (state == BaseService.State.Connected) {
                    if (backToDetailPage) {
                        AdUtil.showInterAd("ca-app-pub-0000000000000000/0000000000", DashboardActivity.this, () -> {
                            stopAnimation();
                            mainLayout.setBackgroundResource(R.drawable.connected_bg);
                            logo.setImageResource(R.drawable.success_button);
                            startBtn.setImageResource(R.drawable.disconnect_button);
                            if (VpnManager.getInstance(DashboardActivity.this).state == state) {
                                if (backToDetailPage) {
                                    DetailActivity.startMe(DashboardActivity.this, true);
                                }
                            }
                        }, 2000);
                    } else {
                        stopAnimation();
                        mainLayout.setBackgroundResource(R.drawable.connected_bg);
                        logo.setImageResource(R.drawable.success_button);
                        startBtn.setImageResource(R.drawable.disconnect_button);
                    }

                    // Runs right away, without waiting for the ad callback, so the connectivity
                    // test overlaps the interstitial.
                    if (backToDetailPage) {
                        testVpn();
                    }
                } else if (state == BaseService.State.Connecting) {
                    // Only the button image changes here. The spinner is started by the click and
                    // reload paths and is stopped by the Idle, Stopped and Connected branches.
                    startBtn.setImageResource(R.drawable.connecting_button);
                } else if (state == BaseService.State.Stopping) {
                    startBtn.setImageResource(R.drawable.disconnecting_button);
                }
            }
        });
        connection.connect(this, VpnManager.getInstance(this));
    }

    void testVpn() {
        // Clearing the earlier observers keeps repeated tests from stacking observers, each of
        // which would call loadAd again. invalidate resets the previous status before the new test
        // starts.
        tester.getStatus().removeObservers(this);
        tester.invalidate();
        tester.getStatus().observe(this, status -> {
            if (status instanceof HttpsTest.Status.Success) {
                ad1.loadAd();
                ad2.loadAd();
            }
        });
        tester.testConnection();
    }

    void startAnimation() {
        connectingImg.setVisibility(View.VISIBLE);
        connectingImg.startAnimation(animationRotate);
    }

    void stopAnimation() {
        connectingImg.setVisibility(View.INVISIBLE);
        connectingImg.clearAnimation();
    }

    @Override
    public void onClick(View v) {
        // The server row and the servers button both open the server picker.
        if (v == serverLayout || v == serversBtn) {
            startActivity(new Intent(this, EditActivity.class));
        } else if (v == startBtn) {
            // The spinner starts only when startOrStop returns true.
            if (VpnManager.getInstance(this).startOrStop(this, connect)) {
                startAnimation();
            }
        }
    }
}
