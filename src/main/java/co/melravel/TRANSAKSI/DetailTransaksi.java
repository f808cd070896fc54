/*
 * Fetches one transaction from the server when the screen is created and renders its fields as
 * text lines in a single TextView. The request is sent with apicode 1 after a progress dialog is
 * shown. The reply lands in onTaskCompleted, where any parse failure or non-ok status falls
 * through to the not-found message.
 */
package co.melravel.TRANSAKSI;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.melravel.AsyncTaskCompleteListener;
import co.melravel.GueUtils;
import co.melravel.HttpRequesterNew;
import co.melravel.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

/** Shows one transaction, named by the extra "nomor_pembayaran". */
public class DetailTransaksi extends AppCompatActivity implements AsyncTaskCompleteListener {
    TextView txt_detail_transaksi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_transaksi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txt_detail_transaksi = findViewById(R.id.txt_detail_transaksi);
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "transaksi/get_detail_transaksi.php");
        // String.valueOf turns a missing extra into the text "null", so the request is still sent
        // rather than failing here.
        params.put("nomor_pembayaran", String.valueOf(getIntent().getStringExtra("nomor_pembayaran")));
        GueUtils.showSimpleProgressDialog(this);
        new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int apicode) {
        try {
            JSONObject object = new JSONObject(response);
            // data is read before status is checked. A reply without a data object therefore
            // throws and is shown as not found, even when its status is ok.
            JSONObject data = object.getJSONObject("data");
            if (object.optString("status").equals("ok")) {
                // optInt gives 0 for a missing or non-numeric total_bayar, and that 0 is formatted
                // like any other amount.
                txt_detail_transaksi.setText("Nomor pembayaran: " + data.optString("nomor_pembayaran")
                        + "\nBarang: " + data.optString("nama_barang")
                        + "\nStatus: " + data.optString("status")
                        + "\nTotal bayar: " + GueUtils.getAngkaHarga(data.optInt("total_bayar")));
                return;
            }
        } catch (Exception e) {
            // shown below as not found
        }
        txt_detail_transaksi.setText("Transaksi tidak ditemukan");
    }

    @Override
    public void onTimeOut() {
        Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
