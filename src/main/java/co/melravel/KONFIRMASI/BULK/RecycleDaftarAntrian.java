/*
 * Binds each list_antrian to a cardview_antrian row, showing the item image through Picasso, the
 * name, the bulk code and the date. The tap listener is set again on every bind because rows are
 * reused. It captures that row's order, so the uuid extra always matches the row on screen. The
 * activity is started through the dialog, which must still be attached to its activity when a row
 * is tapped.
 */
package co.melravel.KONFIRMASI.BULK;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.melravel.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** A row per bulk order; a tap opens the order in BulkTransaksiActivity. */
public class RecycleDaftarAntrian extends RecyclerView.Adapter<RecycleDaftarAntrian.ViewHolder> {
    /**
     * The list is held as passed in, so changes to it show only after the adapter is notified.
     */
    private final ArrayList<list_antrian> list;
    private final DialogListBulkTransaksi dialog;

    public RecycleDaftarAntrian(ArrayList<list_antrian> list, DialogListBulkTransaksi dialog) {
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_antrian, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final list_antrian antrian = list.get(position);
        // The placeholder shows while the image loads. A recycled row gets the new image rather
        // than keeping the old one.
        Picasso.with(holder.itemView.getContext()).load(antrian.getUrl_gambar_barang()).placeholder(R.drawable.progress_image).into(holder.gambar_antrian);
        holder.nama_antrian.setText(antrian.getNama_barang());
        holder.uuid_antrian.setText(antrian.getUuid_bulk_code());
        holder.tanggal_antrian.setText(antrian.getTanggal());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(dialog.getActivity(), BulkTransaksiActivity.class);
                intent.putExtra("uuid", antrian.getUuid_bulk_code());
                dialog.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the four views once per row, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView gambar_antrian;
        TextView nama_antrian;
        TextView uuid_antrian;
        TextView tanggal_antrian;

        public ViewHolder(View itemView) {
            super(itemView);
            gambar_antrian = itemView.findViewById(R.id.gambar_antrian);
            nama_antrian = itemView.findViewById(R.id.nama_antrian);
            uuid_antrian = itemView.findViewById(R.id.uuid_antrian);
            tanggal_antrian = itemView.findViewById(R.id.tanggal_antrian);
        }
    }
}
