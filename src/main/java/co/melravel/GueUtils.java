/*
 * Combines reply checks, price text and list checks with typed access to the "settings"
 * preferences, where each getter has its own default for an absent key. The one ProgressDialog is
 * held in a static field, so only one is open at a time across all screens. Showing a new one
 * first closes the old one, and HttpRequesterNew closes it when a reply arrives.
 */
package co.melravel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import co.melravel.TRANSAKSI.DetailTransaksi;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONObject;

/**
 * Static helpers shared by the screens. Account values live in the "settings" preferences, where
 * Dashboard_New stores them from akun/get_akun.php.
 */
public class GueUtils {
    private static ProgressDialog progressDialog;

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** True when the reply is JSON whose status is "ok". */
    public static boolean cekStatusRespon(String response) {
        try {
            // Null, text that is not JSON, and a JSON object without status all give false.
            return new JSONObject(response).optString("status").equals("ok");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean getPinStatus(Context context) {
        return settings(context).getBoolean("pin_status", false);
    }

    public static void setPinStatus(Context context, boolean isSet) {
        settings(context).edit().putBoolean("pin_status", isSet).apply();
    }

    public static boolean getFingerprintLock(Context context) {
        return settings(context).getBoolean("fingerprint_lock", false);
    }

    public static void setFingerprintLock(Context context, boolean isOn) {
        settings(context).edit().putBoolean("fingerprint_lock", isOn).apply();
    }

    public static String getEmail(Context context) {
        return settings(context).getString("email", "");
    }

    public static int getStatusVerified(Context context, int defaultValue) {
        return settings(context).getInt("status_verified", defaultValue);
    }

    /** The stored pengaturan_lanjutan object, or null when none is stored. */
    public static JSONObject getPengaturanLanjutanSetting(Context context) {
        try {
            // A missing key passes null to the parser, which fails just as text that is not a JSON
            // object does, so both cases give null.
            return new JSONObject(settings(context).getString("pengaturan_lanjutan", null));
        } catch (Exception e) {
            return null;
        }
    }

    public static void showSimpleProgressDialog(Context context) {
        showSimpleProgressDialog(context, null, "Silahkan tunggu...", false);
    }

    public static void showSimpleProgressDialog(Context context, String title, String message, boolean cancelable) {
        removeSimpleProgressDialog();
        // With a null context the old dialog is still closed, but no new one is opened.
        if (context == null) return;
        progressDialog = ProgressDialog.show(context, title, message, true, cancelable);
    }

    /** Closes the dialog of showSimpleProgressDialog; HttpRequesterNew calls it on every reply. */
    public static void removeSimpleProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // its window is already gone with its activity
        }
        progressDialog = null;
    }

    /** False for "", "null" and "[]": no list is held in the text. */
    public static boolean cekList(String list) {
        // equals is called on list itself, so list must not be null. Only these three exact texts
        // are rejected, so " []" or "{}" still count as a list.
        return !list.equals("") && !list.equals("null") && !list.equals("[]");
    }

    public static boolean cekVarianUtama(String tipe_varian) {
        // The match is exact and case-sensitive, so "Utama" gives false.
        return tipe_varian.equals("utama");
    }

    /** 150000 gives "Rp 150.000". */
    public static String getAngkaHarga(int angka) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        // Only the grouping separator is changed. -2500 gives "Rp -2.500" and 0 gives "Rp 0".
        return "Rp " + new DecimalFormat("#,##0", symbols).format(angka);
    }

    public static String getAngkaHarga(String angka) {
        // Integer.parseInt throws NumberFormatException for text such as "15.000" or "", so no
        // price is returned for it.
        return getAngkaHarga(Integer.parseInt(angka));
    }

    public static String getHtmlReplacer(String html, Context context) {
        // Every {{app_name}} in the page is replaced with the app_name string; any other
        // placeholders are left as they are.
        return html.replace("{{app_name}}", context.getString(R.string.app_name));
    }

    public static Intent getIntentDetailTransaksi(Context context) {
        return new Intent(context, DetailTransaksi.class);
    }
}
