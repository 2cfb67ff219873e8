/*
 * Splash screen: a Timer ticks every 30 ms, fills the progress bar, and after 3000 ms finishes
 * itself and opens DashboardActivity.
 */
package org.ralnetec.find.vpn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.ralnetec.find.vpn.R;

public class LoginActivity extends AppCompatActivity {
    long passTime = 0;
    Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ProgressBar pb = findViewById(R.id.pb);
        timer = new Timer();
        // Advance the splash progress every 30 ms and open the dashboard after 3 s
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Progress is passTime as a percentage of 3000, so at 1500 ms it is 1500 * 100 /
                // 3000 = 50. The 100th tick reaches 3000 and takes the exit branch.
                passTime += 30;
                if (passTime >= 3000) {
                    finish();
                    startActivity(new Intent(LoginActivity.this, DashboardActivity.class));
                    timer.cancel();
                } else {
                    pb.setProgress((int) (passTime * 100F / 3000F));
                }
            }
        },30, 30);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks if the activity is destroyed before the 3 s elapse, so the dashboard is
        // never launched afterwards.
        timer.cancel();
    }
}
