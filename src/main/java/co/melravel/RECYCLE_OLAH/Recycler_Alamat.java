/*
 * Binds address records to card rows, and each row offers two server actions on its address. The
 * adapter never edits its own list. Both actions only post the address id, and refreshing is left
 * to whatever receives the reply. So the context must supply string resources and also implement
 * AsyncTaskCompleteListener, or the cast in kirim fails with a ClassCastException when a button is
 * clicked.
 */
package co.melravel.RECYCLE_OLAH;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.melravel.AsyncTaskCompleteListener;
import co.melravel.DATA_OBJEK.list_alamat;
import co.melravel.HttpRequesterNew;
import co.melravel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A row per address. Delete (code 2) and set-main (code 3) replies go to the screen that owns the
 * list, which is the AsyncTaskCompleteListener passed as context.
 */
public class Recycler_Alamat extends RecyclerView.Adapter<Recycler_Alamat.ViewHolder> {
    private final Context context;
    private final ArrayList<list_alamat> list;

    public Recycler_Alamat(Context context, ArrayList<list_alamat> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_alamat, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listeners below act on this position's record. A recycled holder is
        // rebound later with fresh listeners that replace both of these.
        final list_alamat alamat = list.get(position);
        holder.txt_penerima.setText(alamat.getPenerima());
        holder.txt_detail.setText(alamat.getDetail());
        holder.txt_lokasi.setText(alamat.getLokasi());
        holder.btn_hapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting asks for confirmation first. Only the positive button sends the
                // request, and Batal just closes the dialog because its listener is null.
                new AlertDialog.Builder(context)
                        .setMessage("Hapus alamat ini?")
                        .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                kirim("akun/hapus_alamat.php", alamat, 2);
                            }
                        })
                        .setNegativeButton("Batal", null)
                        .show();
            }
        });
        holder.btn_utama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the main address sends at once, with no confirmation.
                kirim("akun/set_alamat_utama.php", alamat, 3);
            }
        });
    }

    /**
     * Both actions post the same form. The URL is the endpoint string resource plus the relative
     * path, e.g. endpoint + "akun/hapus_alamat.php", and the only field is id_alamat. The request
     * object is not kept, because the reply reaches the listener tagged with apicode so the owner
     * can tell delete from set-main.
     */
    private void kirim(String path, list_alamat alamat, int apicode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", context.getString(R.string.endpoint) + path);
        params.put("id_alamat", String.valueOf(alamat.getId_alamat()));
        new HttpRequesterNew(context, params, apicode, (AsyncTaskCompleteListener) context);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the card's views once per inflated row, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_penerima;
        TextView txt_detail;
        TextView txt_lokasi;
        Button btn_hapus;
        Button btn_utama;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_penerima = itemView.findViewById(R.id.txt_penerima);
            txt_detail = itemView.findViewById(R.id.txt_detail);
            txt_lokasi = itemView.findViewById(R.id.txt_lokasi);
            btn_hapus = itemView.findViewById(R.id.btn_hapus_alamat);
            btn_utama = itemView.findViewById(R.id.btn_alamat_utama);
        }
    }
}
