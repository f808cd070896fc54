/*
 * Loads the favourite items and shows them in a list. onCreate posts to the favourites endpoint
 * with API code 1, and onTaskCompleted hides the spinner and passes that reply to addData. addData
 * turns each usable entry into a list_favorite carrying either its variants or colour and size
 * options, plus optional product settings. It then installs a fresh adapter or shows the empty
 * view, and a timeout also shows the empty view.
 */
package co.melravel.AKUN;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melravel.AsyncTaskCompleteListener;
import co.melravel.DATA_OBJEK.list_favorite;
import co.melravel.GueUtils;
import co.melravel.HttpRequesterNew;
import co.melravel.ListVarian;
import co.melravel.R;
import co.melravel.RECYCLE_OLAH.Recycler_Favorit;

import es.dmoral.toasty.Toasty;

import id.costum.InfoDigital;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    private RecyclerView rv_fav;
    private LinearLayoutManager layoutManager;
    /**
     * Loading spinner, hidden on any reply or timeout.
     */
    private ProgressBar vafpg;
    private LinearLayout no_fav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rv_fav = findViewById(R.id.rv_fav);
        vafpg = findViewById(R.id.vafpg);
        no_fav = findViewById(R.id.no_fav);
        Map<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/favorite/get_favorite.php");
        new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    public void onTimeOut() {
        no_fav.setVisibility(View.VISIBLE);
        vafpg.setVisibility(View.GONE);
    }

    @Override
    public void onTaskCompleted(String response, int apicode) {
        // Hidden before the code check, so replies with other codes also clear the spinner but
        // change nothing else.
        vafpg.setVisibility(View.GONE);
        if (apicode == 1) {
            addData(response);
        }
    }

    /**
     * Any JSONException outside the two inner try blocks aborts the whole list and shows only the
     * retry toast. That includes a "warna" or "ukuran" string that passes cekList but is not a
     * JSON array, and a "varian" key that is not an array.
     */
    private void addData(String response) {
        ArrayList<list_favorite> favdat = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(response);
            if (object.optString("status").equals("ok")) {
                JSONArray array = object.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    ArrayList<String> list_warna = new ArrayList<String>();
                    ArrayList<String> list_ukuran = new ArrayList<String>();
                    JSONObject o_dalam = array.getJSONObject(i);
                    // Entries with status "none" are skipped entirely. If every entry is skipped,
                    // the empty view is shown.
                    if (!o_dalam.optString("status").equals("none")) {
                        InfoDigital mInfoDigital = null;
                        // Colours and sizes arrive as JSON-array text inside a string field. They
                        // are parsed only when GueUtils.cekList accepts that text.
                        if (GueUtils.cekList(o_dalam.optString("warna"))) {
                            JSONArray arr_warna = new JSONArray(o_dalam.optString("warna"));
                            for (int j = 0; j < arr_warna.length(); j++) {
                                list_warna.add(arr_warna.getString(j));
                            }
                        }

                        if (GueUtils.cekList(o_dalam.optString("ukuran"))) {
                            JSONArray arr_ukuran = new JSONArray(o_dalam.optString("ukuran"));
                            for (int j = 0; j < arr_ukuran.length(); j++) {
                                list_ukuran.add(arr_ukuran.getString(j));
                            }
                        }

                        // an empty or broken variant list falls back to colour/size lists
                        ArrayList<ListVarian> listVarian = null;
                        if (o_dalam.has("varian")) {
                            JSONArray multiarray = o_dalam.getJSONArray("varian");
                            if (multiarray.length() > 0) {
                                listVarian = new ArrayList<>();
                                try {
                                    // One bad variant drops all of them, because the catch wraps
                                    // the whole loop rather than each entry.
                                    for (int u = 0; u < multiarray.length(); u++) {
                                        JSONObject varobj = multiarray.getJSONObject(u);
                                        JSONArray opsi_arr = new JSONArray(varobj.optString("opsi_varian"));
                                        ArrayList<String> opsis = new ArrayList<>();
                                        for (int n = 0; n < opsi_arr.length(); n++) {
                                            opsis.add(opsi_arr.optString(n));
                                        }
                                        // Missing numeric fields become 0. cekMulti maps only 1 to
                                        // true, and GueUtils.cekVarianUtama interprets
                                        // tipe_varian.
                                        listVarian.add(new ListVarian(varobj.optString("id_varian"),
                                                varobj.optString("judul_varian"), varobj.optInt("harga_varian"),
                                                varobj.optInt("stok_varian"), opsis, cekMulti(varobj.optInt("multi_varian")),
                                                GueUtils.cekVarianUtama(varobj.optString("tipe_varian"))));
                                    }
                                } catch (Exception e) {
                                    listVarian = null;
                                }
                            }
                        }

                        String pre_order = null;
                        Integer min_beli = null;
                        try {
                            // setting_barang is itself JSON text. An empty string or the text
                            // "null" means no settings, which leaves mInfoDigital, pre_order and
                            // min_beli null.
                            if (!o_dalam.optString("setting_barang").equals("") && !o_dalam.optString("setting_barang").equals("null")) {
                                JSONObject settingobj = new JSONObject(o_dalam.optString("setting_barang"));
                                // A digital block takes precedence over caption_fisik, and
                                // only_one defaults to false when absent. A physical caption
                                // becomes a "teks" input with every flag false.
                                if (settingobj.has("digital")) {
                                    JSONObject mInfoDigitalObj = settingobj.getJSONObject("digital");
                                    mInfoDigital = new InfoDigital(mInfoDigitalObj.optString("caption"),
                                            mInfoDigitalObj.optString("tipe_input"),
                                            mInfoDigitalObj.optBoolean("wajib_isi"),
                                            mInfoDigitalObj.optBoolean("only_one", false),
                                            mInfoDigitalObj.optBoolean("is_bulk"));
                                } else if (settingobj.has("caption_fisik")) {
                                    mInfoDigital = new InfoDigital(settingobj.optString("caption_fisik"),
                                            "teks",
                                            false,
                                            false,
                                            false);
                                }

                                if (settingobj.has("preorder")) {
                                    pre_order = settingobj.optString("preorder");
                                }

                                // min_beli stays null when the key is absent, while a present but
                                // non-numeric value becomes 0.
                                if (settingobj.has("min_beli")) {
                                    min_beli = settingobj.optInt("min_beli");
                                }
                            }
                        } catch (Exception e) {
                            // invalid settings leave the optional values unset
                        }
                        // Price, condition, image and weight are passed as text, and a missing
                        // stok_barang becomes 0.
                        list_favorite listfav = new list_favorite(
                                o_dalam.optString("id_favorit"),
                                o_dalam.optString("id_barang"),
                                o_dalam.optString("nama_barang"),
                                o_dalam.optString("harga_barang"),
                                o_dalam.optString("kondisi_barang"),
                                o_dalam.optString("url_gambar_barang"),
                                o_dalam.optString("berat"),
                                o_dalam.optInt("stok_barang"),
                                mInfoDigital,
                                pre_order, min_beli
                        );

                        // Exactly one kind of cart option is set. It is the variant list when
                        // parsing produced one, otherwise the colour and size lists, which may be
                        // empty.
                        if (listVarian != null) {
                            listfav.setTipeKeranjang(listVarian);
                        } else {
                            listfav.setTipeKeranjang(list_warna, list_ukuran);
                        }
                        favdat.add(listfav);
                    }
                }
                // The adapter and layout manager are created afresh for this load, and this branch
                // does not hide the empty view.
                if (!favdat.isEmpty()) {
                    Recycler_Favorit rfav = new Recycler_Favorit(this, favdat);
                    layoutManager = new LinearLayoutManager(this);
                    rv_fav.setLayoutManager(layoutManager);
                    rv_fav.setHasFixedSize(true);
                    rv_fav.setAdapter(rfav);
                    rfav.notifyDataSetChanged();
                } else {
                    no_fav.setVisibility(View.VISIBLE);
                }
            } else {
                // A status other than "ok" shows the empty view with no message.
                no_fav.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes the screen and still passes the item to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only exactly 1 counts as multi. 0, a missing field read as 0, or any other number gives
     * false.
     */
    private Boolean cekMulti(int flag) {
        if (flag == 1) {
            return true;
        } else {
            return false;
        }
    }
}
