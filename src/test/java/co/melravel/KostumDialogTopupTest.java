package co.melravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import co.melravel.AKUN.OVERRIDE.OverrideTopUpActivity;
import co.melravel.DASHBOARD.Dashboard_New;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class KostumDialogTopupTest extends AppTest {
    private Dashboard_New dashboard;

    /**
     * Reuses one dashboard per test. It waits for a get_konfirmasi_topup request newer than the
     * count taken before the click, so a reply changed after opening is not seen by the opening.
     * Idling then lets that reply reach the dialog.
     */
    private KostumDialogTopup openTopup() {
        if (dashboard == null) dashboard = startApp();
        int before = count("akun/saldo/get_konfirmasi_topup.php");
        dashboard.findViewById(R.id.btn_topup).performClick();
        waitFor(() -> count("akun/saldo/get_konfirmasi_topup.php") > before);
        shadowOf(Looper.getMainLooper()).idle();
        return (KostumDialogTopup) dashboard.getSupportFragmentManager().findFragmentByTag("topup");
    }

    private static ShadowWebView web(KostumDialogTopup topup) {
        return shadowOf((WebView) topup.getView().findViewById(R.id.web_html_topup));
    }

    /**
     * The client must take the URL (return true). Taking it is what sends the chosen amount
     * through the dialog's checks.
     */
    private static void choose(KostumDialogTopup topup, String amount) {
        WebView webView = topup.getView().findViewById(R.id.web_html_topup);
        assertTrue(web(topup).getWebViewClient().shouldOverrideUrlLoading(webView, "topup://" + amount));
    }

    private void setStatusVerified(int status) {
        dashboard.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("status_verified", status).apply();
    }

    @Test
    public void downloadsCachesAndRefreshesThePageWithTheQuickAmounts() {
        String page = "akun/saldo/get_html_kostum_topup.php";
        replies.put(page, "{\"status\":\"ok\",\"versi_html\":3,\"data_html\":\"<p>{{app_name}} {{json_nominal}}</p>\"}");
        KostumDialogTopup topup = openTopup();
        waitFor(() -> count(page) == 4);
        // Both placeholders are filled: app_name with Melravel, and json_nominal with the quick
        // amounts as a JSON array. The page loads with the server as its base URL, and its version
        // 3 is stored under html_topup.
        assertEquals("<p>Melravel [\"25000\",\"75000\"]</p>", web(topup).getLastLoadDataWithBaseURL().data);
        assertEquals("http://localhost:8123/", web(topup).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(3, new DatabaseHelper(dashboard).getVersiHtml("html_topup"));

        topup.dismiss();
        KostumDialogTopup cached = openTopup();
        // Reopened with version 3 stored, the fifth request asks only for the version, and the
        // stored page is shown.
        assertEquals("versi", sent(page, 5).get("request"));
        assertEquals("<p>Melravel [\"25000\",\"75000\"]</p>", web(cached).getLastLoadDataWithBaseURL().data);

        replies.put(page, "{\"status\":\"ok\",\"versi_html\":4,\"data_html\":\"<p>baru {{json_nominal}}</p>\"}");
        cached.dismiss();
        KostumDialogTopup shown = openTopup();
        // With the reply now at version 4, the seventh request asks for the HTML itself. The new
        // page replaces the old one and version 4 is stored.
        assertEquals("html", sent(page, 7).get("request"));
        waitFor(() -> count(page) == 8 && web(shown).getLastLoadDataWithBaseURL().data.startsWith("<p>baru"));
        assertEquals(4, new DatabaseHelper(dashboard).getVersiHtml("html_topup"));
    }

    @Test
    public void refusesAnAmountByEachRuleAndOtherwiseSendsIt() {
        replies.put("akun/saldo/get_konfirmasi_topup.php", "{\"status\":\"none\"}");
        KostumDialogTopup topup = openTopup();
        // Each case is a status_verified value, an amount, and the alert it must raise. The cases
        // are below 10000, above 2000000, over 300000 while status is 2, and any amount while
        // status is 8 or 7.
        String[][] cases = {
                {"4", "5000", "Minimal topup yaitu Rp 10.000"},
                {"4", "3000000", "Maksimal topup yaitu Rp 2.000.000"},
                {"2", "400000", "Maaf, Pemilik aplikasi ini belum melakukan verifikasi identitas. Demi keamanan, anda tidak bisa melakukan topup diatas Rp.300.000."},
                {"8", "50000", "Maaf, Pemilik aplikasi ini sedang dalam proses verifikasi identitas, saat ini anda tidak bisa melakukan transaksi apapun pada aplikasi ini."},
                {"7", "50000", "Maaf, Aplikasi ini telah di nonaktifkan."},
        };
        for (String[] c : cases) {
            setStatusVerified(Integer.parseInt(c[0]));
            choose(topup, c[1]);
            assertEquals(c[2], message(alert()));
            alert().dismiss();
        }
        // None of the refused amounts reached set_topup. Exactly 300000 with status 2 is sent, so
        // that cap includes its bound.
        assertEquals(0, count("akun/saldo/set_topup.php"));
        setStatusVerified(2);
        choose(topup, "300000");
        assertEquals("300000", sent("akun/saldo/set_topup.php", 1).get("jumlah_topup"));
    }

    @Test
    public void handlesEachReplyToATopup() {
        replies.put("akun/saldo/get_konfirmasi_topup.php", "{\"status\":\"none\"}");
        replies.put("akun/saldo/set_topup.php", "{\"status\":\"gagal\"}");
        KostumDialogTopup topup = openTopup();
        choose(topup, "50000");
        waitFor(() -> "Terjadi kesalahan saat menyimpan data".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(topup.isAdded());

        replies.put("akun/saldo/set_topup.php", "{\"status\":\"blocked\"}");
        choose(topup, "50000");
        waitFor(() -> !topup.isAdded());
        assertTrue(message(alert()).startsWith("Anda dapat melakukan permintaan topup kembali"));

        replies.put("akun/saldo/set_topup.php", "{\"status\":\"none\",\"override\":1}");
        KostumDialogTopup second = openTopup();
        choose(second, "50000");
        waitFor(() -> !second.isAdded());
        // An override reply closes the dialog and starts OverrideTopUpActivity without
        // is_transaction. That screen's root view is a WebView showing the server's topup page.
        Intent override = shadowOf(dashboard).getNextStartedActivity();
        assertFalse(override.hasExtra("is_transaction"));
        OverrideTopUpActivity activity = Robolectric.buildActivity(OverrideTopUpActivity.class, override).setup().get();
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost:8123/topup", shadowOf(page).getLastLoadedUrl());

        replies.put("akun/saldo/set_topup.php", "{\"status\":\"ok\"}");
        KostumDialogTopup third = openTopup();
        // Set after the third dialog has opened, so its opening still saw "none". Only the request
        // that follows the ok reply gets the pending 50000, which brings up konfirmasi_topup in
        // place of the topup dialog.
        replies.put("akun/saldo/get_konfirmasi_topup.php", "{\"status\":\"ok\",\"jumlah_topup\":50000}");
        choose(third, "50000");
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("konfirmasi_topup") != null && !third.isAdded());
        DialogKonfirmasiTopup konfirmasi = (DialogKonfirmasiTopup) dashboard.getSupportFragmentManager().findFragmentByTag("konfirmasi_topup");
        waitFor(() -> text(konfirmasi.getView(), R.id.jumlah_topup).equals("Rp 50.000"));
        assertEquals("Saldo anda: Rp 150.000", text(konfirmasi.getView(), R.id.saldo_konfirmasi));
    }
}
