/*
 * Shows a full-screen top-up page in a WebView, built from HTML cached in a local database, and
 * sends top-up requests to the server. onCreateView sets up the WebView, reads quick amounts and
 * min/max limits from the advanced settings, sends a request tagged 1 and then calls loadCache.
 * loadCache either shows the cached HTML and asks for its version (tag 2) or fetches fresh HTML
 * (tag 3). onTaskCompleted branches on the tag: tag 2 leads to tag 3 when versions differ, and tag
 * 3 stores the HTML and calls loadCache again. startTopup checks the amount and verification
 * status before it posts with tag 1, whose reply opens an override screen, a blocked notice, a
 * confirmation dialog or an error toast.
 */
package co.melravel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.melravel.AKUN.OVERRIDE.OverrideTopUpActivity;

import es.dmoral.toasty.Toasty;

import id.webview.MyWebChromeClient;
import id.webview.MyWebClient;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives every server reply through onTaskCompleted, and the integer tag decides which branch
 * handles it.
 */
public class KostumDialogTopup extends DialogFragment implements AsyncTaskCompleteListener {
    MyWebClient webViewClient;
    WebView web_html_topup;
    TextView saldo_title;
    ProgressBar progressKostum;
    DatabaseHelper databaseHelper;
    /**
     * Set from outside through setIs_transaction. It is only read when the override activity is
     * launched, where it becomes an extra.
     */
    private boolean is_transaction = false;
    /**
     * Zero leaves the minimum unchecked, because startTopup tests min_topup > 0 first.
     */
    private int min_topup = 0;
    /**
     * Stays null when the setting is absent. Any value of zero or below also turns the maximum
     * check off.
     */
    private Integer max_topup = null;
    /**
     * Holds the version number from a tag 2 reply so tag 3 can store it with the HTML. On a first
     * load with no cache, no tag 2 runs, so 0 is stored.
     */
    Integer versi_sekarang = 0;
    JSONArray nominal_cepat;
    public KostumDialogTopup(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.kostum_dialog_topup, container, false);
        ImageButton button_close = v.findViewById(R.id.button_close);
        web_html_topup = v.findViewById(R.id.web_html_topup);
        saldo_title = v.findViewById(R.id.saldo_title);
        progressKostum = v.findViewById(R.id.progressKostum);

        WebSettings webSettings;
        // Replaces the thread policy with one that allows disk reads, so the database reads in
        // loadCache on this thread do not trigger StrictMode.
        StrictMode.setThreadPolicy(StrictMode.allowThreadDiskReads());
        webViewClient = new MyWebClient(getActivity());
        webViewClient.setKostumDialogTopup(this);
        databaseHelper = new DatabaseHelper(getActivity());
        webViewClient.setKostumWebClient(progressKostum, web_html_topup);
        web_html_topup.setWebViewClient(webViewClient);
        web_html_topup.setWebChromeClient(new MyWebChromeClient(getActivity()));
        webSettings = web_html_topup.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Six default amounts are used unless the settings hold a non-empty "nominal" array.
        JSONArray nominal_default = new JSONArray();
        nominal_default.put("20000");nominal_default.put("50000");nominal_default.put("100000");
        nominal_default.put("150000");nominal_default.put("200000");nominal_default.put("250000");
        nominal_cepat = nominal_default;
        JSONObject set_lanjutan = GueUtils.getPengaturanLanjutanSetting(getActivity());
        //set ke default kalau kosong
        if (set_lanjutan != null && set_lanjutan.has("nominal")) {
            try {
                JSONArray cek_nominal = set_lanjutan.getJSONArray("nominal");
                // An empty array or a parse error keeps the defaults.
                if (cek_nominal.length() > 0) {
                    nominal_cepat = cek_nominal;
                }
            } catch (Exception y) {
            }
        }
        if (set_lanjutan != null && set_lanjutan.has("min_topup")) {
            min_topup = set_lanjutan.optInt("min_topup",0);
        }
        if (set_lanjutan != null && set_lanjutan.has("max_topup")) {
            // A value that optInt cannot read as a number becomes -1, which startTopup treats as
            // no maximum.
            max_topup = set_lanjutan.optInt("max_topup",-1);
        }


        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // This request uses tag 1, the same tag as set_topup, so its reply goes through the same
        // branch. A status "ok" here also sets topup_hold and opens the confirmation dialog.
        HashMap<String, String> notifparam = new HashMap<>();
        notifparam.put("url", getString(R.string.endpoint) + "akun/saldo/get_konfirmasi_topup.php");
        new HttpRequesterNew(getActivity(), notifparam, 1, this);
        // Runs after nominal_cepat and web_html_topup are set, because loadCache substitutes the
        // first into the HTML and writes the result to the second.
        loadCache();

        return v;
    }

    /**
     * With os_only true, only the version is requested (tag 2). With false, the full HTML is
     * requested (tag 3).
     */
    private void getVersionData(boolean os_only){
        HashMap<String, String> notifparam = new HashMap<>();
        notifparam.put("url", getString(R.string.endpoint) + "akun/saldo/get_html_kostum_topup.php");
        if (os_only){
            notifparam.put("request", "versi");
            new HttpRequesterNew(getActivity(), notifparam, 2, this);
        }else{
            notifparam.put("request", "html");
            new HttpRequesterNew(getActivity(), notifparam, 3, this);
        }
    }

    private void loadCache(){
        // A null result means no HTML is cached under the key "html_topup".
        String html_source = databaseHelper.getDataHtml("html_topup");
        if (html_source != null){
            Log.i("cek",html_source);
            html_source = GueUtils.getHtmlReplacer(html_source,getActivity());
            // For example, the placeholder becomes
            // ["20000","50000","100000","150000","200000","250000"] when the defaults apply.
            html_source = html_source.replace("{{json_nominal}}",nominal_cepat.toString());
            GetDomainName getDomainName = new GetDomainName(getActivity());
            web_html_topup.loadDataWithBaseURL(getDomainName.getUrlWebsiteNew(), html_source, "text/html", "UTF-8", null);
            // After showing the cache, the version is checked. A mismatch fetches new HTML, which
            // calls loadCache and checks once more. The cycle ends when the reported version
            // equals getVersiHtml.
            getVersionData(true);
        }else{
            getVersionData(false);
        }
    }

    public void setIs_transaction(boolean bool){
        is_transaction = bool;
    }

    /**
     * Checks run in order: status 8 or 9, any other status above 6, the minimum, the maximum, then
     * a 300000 cap unless the status is 4. For example, status 2 with 350000 stops at the cap,
     * while status 4 with 500000 and no limits is sent.
     */
    public void startTopup(Integer topupnya){
        if (GueUtils.getStatusVerified(getActivity(),0) == 8 || GueUtils.getStatusVerified(getActivity(),0) == 9){
            showMessage("Maaf, Pemilik aplikasi ini sedang dalam proses verifikasi identitas, saat ini anda tidak bisa melakukan transaksi apapun pada aplikasi ini.");
        }else {
            if (GueUtils.getStatusVerified(getActivity(),0) > 6) {
                showMessage("Maaf, Aplikasi ini telah di nonaktifkan.");
            }else if (min_topup > 0 && topupnya < min_topup){
                showMessage("Minimal topup yaitu " + GueUtils.getAngkaHarga(String.valueOf(min_topup)));
            }else if(max_topup != null && max_topup > 0 && topupnya > max_topup){
                showMessage("Maksimal topup yaitu " + GueUtils.getAngkaHarga(String.valueOf(max_topup)));
            }else if(GueUtils.getStatusVerified(getActivity(),0) != 4 && topupnya > 300000) {
                showMessage("Maaf, Pemilik aplikasi ini belum melakukan verifikasi identitas. Demi keamanan, anda tidak bisa melakukan topup diatas Rp.300.000.");
            } else {
                //check override
                GueUtils.showSimpleProgressDialog(getActivity());
                HashMap<String, String> notifparam = new HashMap<>();
                // Posts with tag 1, so the override, blocked, ok and gagal handling in
                // onTaskCompleted applies to this reply.
                notifparam.put("url", getString(R.string.endpoint) + "akun/saldo/set_topup.php");
                notifparam.put("jumlah_topup", String.valueOf(topupnya));
                new HttpRequesterNew(getActivity(), notifparam, 1, this);
                return;
            }
        }
    }

    private void showMessage(String message){
        // The message is dropped when the fragment is detached or hidden, so replies that arrive
        // late show nothing.
        if (getActivity() != null && isVisible()) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton("Tutup", null)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * This text is read later in the tag 1 "ok" branch and passed to DialogKonfirmasiTopup.
     */
    public void setSaldotitle(String saldo){
        saldo_title.setText(saldo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme is set here, before the dialog is created. onStart then sizes the
        // window.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Forces the window to fill the screen, since a dialog window may otherwise wrap its
            // content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void onTaskCompleted(String response, int from) {
        if (from == 1) {
            try {
                JSONObject appdataObj = new JSONObject(response);
                int overrideorneed = appdataObj.optInt("override", 0);
                // override 1 wins unless the status is "blocked". For example,
                // {"override":1,"status":"blocked"} goes to the blocked branch.
                if (overrideorneed == 1 && !appdataObj.optString("status").equals("blocked")) {
                    Intent launchNextActivity = new Intent(getActivity(), OverrideTopUpActivity.class);
                    if (is_transaction) {
                        launchNextActivity.putExtra("is_transaction", true);
                    }
                    startActivity(launchNextActivity);
                    dismiss();
                }else if(appdataObj.optString("status").equals("blocked")) {
                    if (getActivity() != null) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Anda dapat melakukan permintaan topup kembali setelah kami memproses permintaan anda sebelumnya. Terimakasih.")
                                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                        // The alert is built on the activity, so it stays on screen after this
                        // fragment is dismissed.
                        dismiss();
                    }
                }else if(appdataObj.optString("status").equals("ok")) {
                    if (getActivity() != null) {
                        SharedPreferences sharedPref = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // Saves the "topup_hold" flag in the "settings" preferences before the
                        // confirmation dialog replaces this one.
                        editor.putBoolean("topup_hold", true);
                        editor.apply();
                        //tampilkan dialog konfirmasi topup
                        DialogKonfirmasiTopup dialogKonfirmasiTopup = new DialogKonfirmasiTopup();
                        dialogKonfirmasiTopup.display(getActivity().getSupportFragmentManager(), saldo_title.getText().toString());
                        dismiss();
                    }
                }else if(appdataObj.optString("status").equals("gagal")) {
                    // On "gagal", only a toast is shown and this dialog stays open.
                    Toasty.error(getActivity(), "Terjadi kesalahan saat menyimpan data",
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // A JSON parse failure ends up here, and the message only shows while the fragment
                // is visible.
                showMessage("Terjadi kesalahan, silahkan coba lagi");
            }
        }else if(from == 2){
            try {
                JSONObject appdataObj = new JSONObject(response);
                if (appdataObj.optString("status").equals("ok")) {
                    if (appdataObj.has("versi_html")) {
                        // Any difference, whether higher or lower than the stored version,
                        // triggers a new HTML fetch.
                        if (appdataObj.optInt("versi_html") != databaseHelper.getVersiHtml("html_topup")) {
                            //replace versi dengan yang baru
                            versi_sekarang = appdataObj.optInt("versi_html");
                            //get html
                            getVersionData(false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(from == 3){
            try {
                JSONObject appdataObj = new JSONObject(response);
                if (appdataObj.optString("status").equals("ok")) {
                    if (databaseHelper != null) {
                        // optString gives the text "null" for a JSON null, and that is stored as
                        // an empty string. loadCache then gets a non-null empty page and checks
                        // the version again.
                        databaseHelper.updateData(appdataObj.optString("data_html").equals("null") ? "" : appdataObj.optString("data_html"),"html_topup", versi_sekarang);
                        // Reloads so the stored HTML is shown at once, and loadCache also starts
                        // the next version check.
                        loadCache();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
