/*
 * Screen helpers: one grows a toolbar so its content sits below the status bar, the other maps a
 * country code to a flag drawable.
 */
package org.ralnetec.find.vpn.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import org.ralnetec.find.vpn.R;

public class CommonUtils {
    public static void setToolBarPaddingAndHeight(Activity activity, View toolbar, int dp) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // The system status bar height, or 0 when the resource is absent, leaving the toolbar at
        // just its dp height.
        int statusBar = id > 0 ? resources.getDimensionPixelSize(id) : 0;
        toolbar.setPadding(toolbar.getPaddingLeft(), statusBar, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        // For example, 56 dp at density 3 with a 72 px status bar gives 168 + 72 = 240 px.
        params.height = (int) (dp * resources.getDisplayMetrics().density) + statusBar;
        toolbar.setLayoutParams(params);
    }

    public static int getServerImage(String countryCode) {
        // A null code throws NullPointerException; any code other than us, de or jp gets
        // flag_unknown.
        switch (countryCode) {
            case "us":
                return R.drawable.flag_us;
            case "de":
                return R.drawable.flag_de;
            case "jp":
                return R.drawable.flag_jp;
            default:
                return R.drawable.flag_unknown;
        }
    }
}
