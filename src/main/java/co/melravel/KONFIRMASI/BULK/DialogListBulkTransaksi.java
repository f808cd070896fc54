/*
 * Full-screen dialog that lists bulk transaction queues. The first onStart that has a dialog posts
 * to the list endpoint with request code 1. onTaskCompleted turns each returned object into a
 * list_antrian and hands the list, together with this fragment, to a RecycleDaftarAntrian. If the
 * status is not "ok" or parsing throws, the no-data page is shown instead.
 */
package co.melravel.KONFIRMASI.BULK;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melravel.AsyncTaskCompleteListener;
import co.melravel.HttpRequesterNew;
import co.melravel.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogListBulkTransaksi extends DialogFragment implements AsyncTaskCompleteListener{

    /**
     * Set once the list request has been sent, so later onStart calls on the same fragment
     * instance don't repeat it.
     */
    boolean isloaded = false;
    RecyclerView recycler_list_bulk;
    LinearLayout halaman_nodata_bulk;
    private ArrayList<list_antrian> listAntrian = null;
    RecycleDaftarAntrian adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_list_bulk, container, false);
        ImageButton button_close = v.findViewById(R.id.button_close);
        recycler_list_bulk = v.findViewById(R.id.recycler_list_bulk);
        halaman_nodata_bulk = v.findViewById(R.id.halaman_nodata_bulk);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Starts with an empty list so getListAntrian does not return null before the server
        // answers.
        listAntrian = new ArrayList<>();
        return v;
    }

    public ArrayList<list_antrian> getListAntrian(){
        return listAntrian;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the full-screen theme
        // to apply.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is sized here because the dialog exists by onStart; MATCH_PARENT on both
            // axes fills the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            if(!isloaded){
                // The flag is set before sending, so a second onStart cannot start a duplicate
                // request.
                isloaded = true;
                HashMap<String, String> postDataParams = new HashMap<>();
                postDataParams.put("url", getString(R.string.endpoint)+"transaksi/bulk/get_list_bulk.php");
                // Only the URL is posted; no filter such as a uuid is sent.
                new HttpRequesterNew(getActivity(), postDataParams, 1, this);
            }
        }
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void onTaskCompleted(String response, int method) {
        if(method == 1){
            try {
                JSONObject data = new JSONObject(response);
                if(data.optString("status").equals("ok")){
                    // Replaces the initial empty list, so getListAntrian returns the loaded items
                    // from here on.
                    listAntrian = new ArrayList<>();
                    JSONArray array = data.optJSONArray("data");
                    for(int i=0;i<array.length();i++){
                        JSONObject object = array.optJSONObject(i);
                        listAntrian.add(new list_antrian(object.optString("uuid_bulk_code"),
                                object.optString("nama_barang"),
                                object.optString("url_gambar_barang"),
                                object.optString("tanggal")));
                    }
                    adapter = new RecycleDaftarAntrian(listAntrian, this);
                    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                    recycler_list_bulk.setLayoutManager(llm);
                    // Any status other than "ok", or a malformed response, shows the empty page.
                    recycler_list_bulk.setHasFixedSize(true);
                    recycler_list_bulk.setAdapter(adapter);
                }
                else {
                    halaman_nodata_bulk.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e){
                // A malformed body, or a missing "data" array, lands here and shows the same empty
                // page as a non-"ok" status.
                halaman_nodata_bulk.setVisibility(View.VISIBLE);
            }
        }
    }
}
