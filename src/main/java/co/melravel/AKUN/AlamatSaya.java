/*
 * Lists the saved addresses and lets the user add one, then either reloads the list or returns to
 * the caller. onCreate reads the "dari" extra to pick the request code, wires the add button and
 * calls getData, which posts to the address endpoint with API code 1. Every reply arrives in
 * onTaskCompleted, which hides the spinner and routes by code: 1 rebuilds the list through
 * addData, 2 handles a deletion reply and 3 a change of main address. onActivityResult and the
 * code-3 branch either reload through getData or finish with RESULT_OK for a caller that came from
 * confirmation.
 */
package co.melravel.AKUN;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melravel.AsyncTaskCompleteListener;
import co.melravel.DATA_OBJEK.list_alamat;
import co.melravel.GueUtils;
import co.melravel.HttpRequesterNew;
import co.melravel.R;
import co.melravel.RECYCLE_OLAH.Recycler_Alamat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlamatSaya extends AppCompatActivity implements AsyncTaskCompleteListener {
    private RecyclerView rv_alamat;
    private FloatingActionButton fab_add_alamat;
    private Recycler_Alamat adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Loading spinner. It is hidden as soon as any reply or a timeout arrives, and this class
     * never shows it again, so later reloads run without it.
     */
    private ProgressBar alsy;
    /**
     * Empty-state view. It is shown on a timeout or on a reply whose status is not "ok", and
     * hidden when a list is built.
     */
    private LinearLayout no_data;
    /**
     * Request code for the add-address screen. When an address was added, onActivityResult reloads
     * the list for 400 and finishes with RESULT_OK for 200.
     */
    private int REQUEST_CODE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alamat_saya);
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rv_alamat = findViewById(R.id.rv_alamat_saya);
        fab_add_alamat = findViewById(R.id.fab_add_alamat);
        alsy = findViewById(R.id.alsy);
        no_data = findViewById(R.id.alamat_nodata);
        // A missing extra keeps the default 400. Only the exact value "konfirmasi" switches to
        // 200, so a successful add then closes this screen as well.
        if (getIntent().getStringExtra("dari") != null) {
            if (getIntent().getStringExtra("dari").equals("konfirmasi")) {
                REQUEST_CODE = 200;
            } else {
                REQUEST_CODE = 400;
            }
        }
        fab_add_alamat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent(AlamatSaya.this, TambahAlamat.class);
                addIntent.putExtra("dari", "alamatsaya");
                startActivityForResult(addIntent, REQUEST_CODE);
            }
        });
        // The first load starts here. Later loads come from a successful add, a deletion reply or
        // a main-address change.
        getData();
    }

    /**
     * Only the URL is sent. The reply comes back to onTaskCompleted tagged with API code 1, which
     * is how it is told apart from code 2 and 3 replies.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/get_alamat.php");
        new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are acted on only on Lollipop or newer. On older versions a finished add neither
        // reloads the list nor closes this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compares with the literals rather than REQUEST_CODE; both match the only two values
            // onCreate can assign.
            if (requestCode == 400) {
                if (resultCode == Activity.RESULT_OK) {
                    getData();
                }
            } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        }
    }

    @Override
    public void onTaskCompleted(String response, int apicode) {
        // Hidden before routing, so the spinner also disappears for codes that match no branch.
        alsy.setVisibility(View.GONE);
        if (apicode == 1) {
            addData(response);
        } else if (apicode == 2) {
            try {
                JSONObject object = new JSONObject(response);
                // Any status other than "ok" or "duplikat" is ignored silently. "duplikat" opens a
                // dialog saying the address is tied to transactions and can be removed only once
                // they are all finished.
                if (object.optString("status").equals("ok")) {
                    Toasty.success(this, "Alamat telah dihapus", Toast.LENGTH_LONG, true).show();
                    getData();
                } else if (object.optString("status").equals("duplikat")) {
                    new AlertDialog.Builder(this)
                            .setMessage("Alamat ini sedang digunakan pada transaksi anda.\n\nAlamat bisa dihapus jika seluruh transaksi anda telah berstatus 'SELESAI'.")
                            .setPositiveButton("Oke", null)
                            .show();
                }
            } catch (Exception e) {
                // Unparseable JSON lands here with a retry toast, and the current list is left as
                // it was.
                Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
            }
        } else if (apicode == 3) {
            // On success, a caller from confirmation gets RESULT_OK and this screen closes. With
            // no "dari" extra the list reloads, and any other "dari" value does neither. The toast
            // follows in every success case, even right after finish().
            if (GueUtils.cekStatusRespon(response)) {
                if (getIntent().getStringExtra("dari") != null) {
                    if (getIntent().getStringExtra("dari").equals("konfirmasi")) {
                        Intent resultIntent = new Intent();
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                } else {
                    getData();
                }
                Toasty.success(this, "Alamat utama telah diubah", Toast.LENGTH_LONG, true).show();
            }
        }
    }

    @Override
    public void onTimeOut() {
        // A timeout reveals the empty-state view without clearing any list already shown.
        alsy.setVisibility(View.GONE);
        no_data.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the whole list from a code-1 reply. Each entry in "data" becomes one list_alamat,
     * then a fresh adapter and layout manager replace the previous ones.
     */
    private void addData(String respon) {
        ArrayList<list_alamat> data_alamat = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(respon);
            if (object.optString("status").equals("ok")) {
                // A missing or non-array "data" throws JSONException, which ends in the retry
                // toast below without touching the views.
                JSONArray array = object.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o_dalam = array.getJSONObject(i);
                    // Missing fields become empty text. For example, kecamatan "A", kota "B",
                    // provinsi "C" and kode_pos "12345" give "A, B, Provinsi C, pos 12345"; the
                    // recipient line below reads like "Name (0812)".
                    String lokasi = o_dalam.optString("kecamatan") + ", " +
                            o_dalam.optString("kota") + ", " +
                            "Provinsi " +
                            o_dalam.optString("provinsi") + ", " +
                            "pos " +
                            o_dalam.optString("kode_pos");
                    String detail = o_dalam.optString("alamat_lengkap");
                    String nm_penerima = o_dalam.optString("nama_penerima") + " "
                            + "(" + o_dalam.optString("nomor_telepon") + ")";
                    // Missing or non-numeric ids become 0.
                    int id_alamat = o_dalam.optInt("id_alamat");
                    int id_ekspedisi = o_dalam.optInt("default_ekspedisi");
                    data_alamat.add(new list_alamat(id_alamat, lokasi, detail, nm_penerima, id_ekspedisi));
                }
                // An "ok" reply with an empty array still hides the empty-state view and shows an
                // empty list.
                no_data.setVisibility(View.GONE);
                adapter = new Recycler_Alamat(this, data_alamat);
                layoutManager = new LinearLayoutManager(this);
                rv_alamat.setLayoutManager(layoutManager);
                rv_alamat.setHasFixedSize(true);
                rv_alamat.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                no_data.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen but still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
