package id.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

/** The WebChromeClient of the top-up page, with the browser's own handling. */
public class MyWebChromeClient extends WebChromeClient {
    private final Context context;

    public MyWebChromeClient(Context context) {
        this.context = context;
    }
}
