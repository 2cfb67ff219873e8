/*
 * Here the result depends only on testUrl: a background-thread GET answered with a 2xx code posts
 * Success, and any other code or an IOException posts Error.
 */
package com.github.shadowsocks.net;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the tunnel library's connection test: a real HTTP(S) GET of testUrl.
 */
public class HttpsTest extends ViewModel {
    /** The address the test asks; a setting, so that a run or a test can point it elsewhere. */
    public static String testUrl = "https://www.gstatic.com/generate_204";

    public abstract static class Status {
        public static class Idle extends Status {
        }

        public static class Testing extends Status {
        }

        public static class Success extends Status {
        }

        public static class Error extends Status {
        }
    }

    private final MutableLiveData<Status> status = new MutableLiveData<>(new Status.Idle());

    public LiveData<Status> getStatus() {
        return status;
    }

    public void invalidate() {
        status.setValue(new Status.Idle());
    }

    public void testConnection() {
        status.setValue(new Status.Testing());
        String url = testUrl;
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                int code = connection.getResponseCode();
                connection.disconnect();
                status.postValue(code / 100 == 2 ? new Status.Success() : new Status.Error());
            } catch (IOException e) {
                status.postValue(new Status.Error());
            }
        }).start();
    }
}
