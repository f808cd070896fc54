/*
 * Subclass of WebChromeClient with no overrides, so every callback keeps the default behaviour.
 */
package id.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

/** The WebChromeClient of the top-up page, with the browser's own handling. */
public class MyWebChromeClient extends WebChromeClient {
    public MyWebChromeClient(Context context) {
    }
}
