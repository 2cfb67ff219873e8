package com.github.shadowsocks.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import androidx.activity.result.contract.ActivityResultContract;

import com.github.shadowsocks.bg.BaseService;

/**
 * Stand-in for the tunnel library's StartService contract: asks for the VPN permission where it
 * is needed, then starts the stand-in tunnel. The result is true when starting failed.
 */
public class StartService extends ActivityResultContract<Void, Boolean> {
    @Override
    public SynchronousResult<Boolean> getSynchronousResult(Context context, Void input) {
        if (VpnService.prepare(context) != null) {
            return null;
        }
        BaseService.start();
        return new SynchronousResult<>(false);
    }

    @Override
    public Intent createIntent(Context context, Void input) {
        return VpnService.prepare(context);
    }

    @Override
    public Boolean parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            return true;
        }
        BaseService.start();
        return false;
    }
}
