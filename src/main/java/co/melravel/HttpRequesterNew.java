/*
 * Starts the request from its constructor on a new thread, so creating the object is the whole
 * call and the caller keeps no handle to it. The worker thread builds the form, sends it and reads
 * the whole body. The result is then posted to the main looper, where the progress dialog is
 * removed and exactly one listener method runs. Any exception on the worker, not only a time-out,
 * becomes a null body and so an onTimeOut.
 */
package co.melravel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POSTs the map's entries, form-encoded, to its "url" entry off the main thread. The body goes to
 * onTaskCompleted with the given code; a time-out or failed connection calls onTimeOut. Either way
 * the progress dialog opened by GueUtils.showSimpleProgressDialog is closed first.
 */
public class HttpRequesterNew {
    /**
     * The limit applies to connecting and to reading separately, so a slow server can take about
     * 20 seconds for each before the request fails.
     */
    private static final int TIMEOUT_MS = 20000;

    public HttpRequesterNew(Context context, final Map<String, String> params, final int code,
                            final AsyncTaskCompleteListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = post(params);
                } catch (Exception e) {
                    // reported below as a time-out
                }
                final String response = body;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        GueUtils.removeSimpleProgressDialog();
                        if (response != null) {
                            listener.onTaskCompleted(response, code);
                        } else {
                            listener.onTimeOut();
                        }
                    }
                });
            }
        }).start();
    }

    private static String post(Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The "url" entry is the target, not a form field. With url, pin=123456 and
            // aksi=bayar, the body is "pin=123456&aksi=bayar", though HashMap order may put aksi
            // first.
            if (entry.getKey().equals("url")) continue;
            if (form.length() > 0) form.append('&');
            // URLEncoder turns spaces into "+", so "Jl. Mawar 5" is sent as "Jl.+Mawar+5". A null
            // value throws here and ends as onTimeOut.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(params.get("url")).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // getInputStream throws for an HTTP error status such as 404 or 500, so those replies
            // also reach onTimeOut rather than onTaskCompleted.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
