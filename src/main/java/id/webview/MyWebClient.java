/*
 * The collaborators arrive through setters after construction, not through the constructor. Each
 * callback null-checks only the one it uses, so the client works with neither, either or both set.
 */
package id.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import co.melravel.KostumDialogTopup;

/**
 * Shows the progress bar while a page loads. A topup://AMOUNT link starts that top-up in the
 * dialog instead of being loaded.
 */
public class MyWebClient extends WebViewClient {
    private ProgressBar progressBar;
    private KostumDialogTopup kostumDialogTopup;

    public MyWebClient(Context context) {
    }

    public void setKostumWebClient(ProgressBar progressBar, WebView webView) {
        this.progressBar = progressBar;
    }

    public void setKostumDialogTopup(KostumDialogTopup kostumDialogTopup) {
        this.kostumDialogTopup = kostumDialogTopup;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (kostumDialogTopup != null && url.startsWith("topup://")) {
            kostumDialogTopup.startTopup(Integer.valueOf(url.substring("topup://".length())));
            // Returning true keeps the WebView from navigating to the custom link. All other URLs
            // return false and load normally.
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }
}
