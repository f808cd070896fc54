/*
 * Checks the seven address fields, posts them to akun/tambah_alamat.php and closes with RESULT_OK
 * once the server replies with status ok. The save button runs simpan, which stops at the first
 * blank field. A complete form opens the shared progress dialog, and HttpRequesterNew closes that
 * dialog before it calls onTaskCompleted or onTimeOut here.
 */
package co.melravel.AKUN;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.melravel.AsyncTaskCompleteListener;
import co.melravel.GueUtils;
import co.melravel.HttpRequesterNew;
import co.melravel.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

/** The add-address form. A saved address ends the screen with RESULT_OK. */
public class TambahAlamat extends AppCompatActivity implements AsyncTaskCompleteListener {
    /** The form fields of akun/tambah_alamat.php, each with the EditText of the same name. */
    private static final String[] FIELDS = {"nama_penerima", "nomor_telepon", "alamat_lengkap",
            "kecamatan", "kota", "provinsi", "kode_pos"};
    /**
     * FIELD_IDS[i] is the view for FIELDS[i], so both arrays must keep the same length and order.
     */
    private static final int[] FIELD_IDS = {R.id.nama_penerima, R.id.nomor_telepon, R.id.alamat_lengkap,
            R.id.kecamatan, R.id.kota, R.id.provinsi, R.id.kode_pos};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambah_alamat);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.btn_simpan_alamat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpan();
            }
        });
    }

    private void simpan() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/tambah_alamat.php");
        // Fields are checked in FIELDS order, so when the first and third are both empty only the
        // first one's hint is shown, and no request is sent.
        for (int i = 0; i < FIELDS.length; i++) {
            EditText field = findViewById(FIELD_IDS[i]);
            // Trimming makes a field that holds only spaces count as empty.
            String value = field.getText().toString().trim();
            if (value.isEmpty()) {
                Toasty.warning(this, "Silahkan isi " + field.getHint(), Toast.LENGTH_LONG).show();
                return;
            }
            params.put(FIELDS[i], value);
        }
        GueUtils.showSimpleProgressDialog(this);
        new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int apicode) {
        // A failed or non-ok reply keeps the form and its values, so the user can press save again
        // without retyping.
        if (GueUtils.cekStatusRespon(response)) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Toasty.error(this, "Terjadi kesalahan saat menyimpan data", Toast.LENGTH_LONG).show();
        }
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
