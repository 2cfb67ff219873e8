/*
 * Result page shown after a connect or disconnect. startMe carries one boolean extra, "c".
 * onCreate fills in the current server from VpnManager, and when "c" is false or missing it
 * switches the layout, logo and status text to the disconnected look; otherwise the layout's own
 * appearance stays. The native ads follow the activity's start and stop, and the back button just
 * finishes the activity.
 */
package org.ralnetec.find.vpn.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.ralnetec.find.vpn.R;
import org.ralnetec.find.vpn.manager.VpnManager;
import org.ralnetec.find.vpn.mod.VpnServer;
import org.ralnetec.find.vpn.util.CommonUtils;
import org.ralnetec.find.vpn.widget.NativeAdView;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener {
    private View backBtn;
    private NativeAdView ad1;
    private NativeAdView ad2;

    private View mainLayout;

    private ImageView logo;

    private ImageView flagImg;

    private TextView serverNameTv;

    private TextView stateTv;

    /**
     * Pass connected=true for the connected screen; any other call shows the disconnected variant.
     */
    public static void startMe(Context context, boolean connected) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("c", connected);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        CommonUtils.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar), 65);
        ad1 = findViewById(R.id.ad1);
        ad2 = findViewById(R.id.ad2);

        mainLayout = findViewById(R.id.mainLayout);

        backBtn = findViewById(R.id.backBtn);

        logo = findViewById(R.id.logo);

        flagImg = findViewById(R.id.flagImg);

        serverNameTv = findViewById(R.id.serverNameTv);

        stateTv = findViewById(R.id.stateTv);

        backBtn.setOnClickListener(this);

        // getCountryCode and getName are called on it directly, so the manager must already hold a
        // current server when this screen opens.
        VpnServer currentServer = VpnManager.getInstance(this).currentServer;
        flagImg.setImageResource(CommonUtils.getServerImage(currentServer.getCountryCode()));
        serverNameTv.setText(currentServer.getName());
        // The default of false means an intent without the extra also shows the disconnected look.
        if (!getIntent().getBooleanExtra("c", false)) {
            mainLayout.setBackgroundResource(R.drawable.defalut_home_bg);
            logo.setImageResource(R.drawable.disconnect_success);
            stateTv.setText("Disconnected");
            stateTv.setTextColor(Color.parseColor("#832F08"));
        }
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
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        }
    }
}
