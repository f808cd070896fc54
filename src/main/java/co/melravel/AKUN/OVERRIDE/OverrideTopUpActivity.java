/*
 * Shows the account's top-up page from the website inside the screen, and the action bar's up
 * button closes the screen. The address is the website base from GetDomainName followed by
 * "topup". When the starting intent has is_transaction set to true, "?is_transaction=1" is added
 * to it.
 */
package co.melravel.AKUN.OVERRIDE;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import co.melravel.GetDomainName;

/** The account's own top-up page on the website, for accounts whose top-ups are overridden. */
public class OverrideTopUpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the page follows load in this WebView instead of opening
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = new GetDomainName(this).getUrlWebsiteNew() + "topup";
        if (getIntent().getBooleanExtra("is_transaction", false)) {
            url += "?is_transaction=1";
        }
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
