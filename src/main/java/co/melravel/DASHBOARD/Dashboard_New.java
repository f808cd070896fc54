/*
 * Requests the account once when the screen is created, without a progress dialog. On an ok reply
 * it writes email, status_verified and pengaturan_lanjutan to the "settings" preferences before it
 * shows the saldo. Every button shares this activity's onClick, which picks the screen or dialog
 * by view id. A reply that is not JSON counts as a time-out and shows the retry warning, while a
 * JSON reply whose status is not ok changes nothing.
 */
package co.melravel.DASHBOARD;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.melravel.AKUN.AlamatSaya;
import co.melravel.AKUN.DialogSettingPin;
import co.melravel.AKUN.FavoriteActivity;
import co.melravel.AsyncTaskCompleteListener;
import co.melravel.GueUtils;
import co.melravel.HttpRequesterNew;
import co.melravel.KONFIRMASI.BULK.DialogListBulkTransaksi;
import co.melravel.KostumDialogTopup;
import co.melravel.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The start screen: loads the account from akun/get_akun.php, stores the values that GueUtils
 * reads, shows the saldo, and opens each screen from its button.
 */
public class Dashboard_New extends AppCompatActivity implements AsyncTaskCompleteListener, View.OnClickListener {
    TextView txt_saldo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        txt_saldo = findViewById(R.id.txt_saldo);
        // Each id here needs a matching branch in onClick, or tapping it does nothing.
        for (int id : new int[]{R.id.btn_alamat, R.id.btn_favorit, R.id.btn_pin, R.id.btn_bulk, R.id.btn_topup}) {
            findViewById(id).setOnClickListener(this);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/get_akun.php");
        new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_alamat) {
            startActivity(new Intent(this, AlamatSaya.class));
        } else if (id == R.id.btn_favorit) {
            startActivity(new Intent(this, FavoriteActivity.class));
        } else if (id == R.id.btn_pin) {
            new DialogSettingPin().show(getSupportFragmentManager(), "setting_pin");
        } else if (id == R.id.btn_bulk) {
            new DialogListBulkTransaksi().show(getSupportFragmentManager(), "list_bulk");
        } else if (id == R.id.btn_topup) {
            KostumDialogTopup dialogTopup = new KostumDialogTopup();
            // showNow creates the view at once, so the saldo title can be set right after.
            dialogTopup.showNow(getSupportFragmentManager(), "topup");
            // This passes whatever saldo text the dashboard holds at the moment of the tap, which
            // is the layout's text until the account reply has set it.
            dialogTopup.setSaldotitle(txt_saldo.getText().toString());
        }
    }

    @Override
    public void onTaskCompleted(String response, int apicode) {
        try {
            JSONObject akun = new JSONObject(response);
            if (akun.optString("status").equals("ok")) {
                // optJSONObject gives null when pengaturan_lanjutan is missing or is not an
                // object. putString with null removes the key, so getPengaturanLanjutanSetting
                // then returns null.
                JSONObject pengaturan = akun.optJSONObject("pengaturan_lanjutan");
                getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                        .putString("email", akun.optString("email"))
                        .putInt("status_verified", akun.optInt("status_verified"))
                        .putString("pengaturan_lanjutan", pengaturan == null ? null : pengaturan.toString())
                        .apply();
                // optInt falls back to 0, so a missing saldo shows "Rp 0", and a saldo of 2500
                // shows "Rp 2.500".
                txt_saldo.setText(GueUtils.getAngkaHarga(akun.optInt("saldo")));
            }
        } catch (Exception e) {
            // A parse error in the reply shows the same warning as a failed connection, so the
            // user sees one retry message for both.
            onTimeOut();
        }
    }

    @Override
    public void onTimeOut() {
        Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
    }
}
