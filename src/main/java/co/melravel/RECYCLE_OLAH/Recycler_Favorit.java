/*
 * Binds favourite items to card rows, loading each image with Picasso and formatting the price
 * through GueUtils. The option line comes from one of two sources. When the item carries a variant
 * list, the variant titles are joined. Otherwise the colour and size lists are each added only if
 * non-empty, then joined with a separator.
 */
package co.melravel.RECYCLE_OLAH;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.melravel.DATA_OBJEK.list_favorite;
import co.melravel.GueUtils;
import co.melravel.ListVarian;
import co.melravel.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** A row per favourite: image, name, price and one line of its options. */
public class Recycler_Favorit extends RecyclerView.Adapter<Recycler_Favorit.ViewHolder> {
    private final Context context;
    private final ArrayList<list_favorite> list;

    public Recycler_Favorit(Context context, ArrayList<list_favorite> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_favorit, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        list_favorite favorit = list.get(position);
        // The placeholder drawable shows until the image has loaded.
        Picasso.with(context).load(favorit.getUrl_gambar_barang()).placeholder(R.drawable.progress_image).into(holder.img_favorit);
        holder.txt_nama.setText(favorit.getNama_barang());
        holder.txt_harga.setText(GueUtils.getAngkaHarga(favorit.getHarga_barang()));
        // A non-null but empty variant list still takes this branch and yields just "Varian: ",
        // and colours and sizes are then not shown.
        if (favorit.getListVarian() != null) {
            ArrayList<String> judul = new ArrayList<>();
            for (ListVarian varian : favorit.getListVarian()) {
                judul.add(varian.getJudul_varian());
            }
            // Titles "Hitam 42" and "Putih 43" give "Varian: Hitam 42, Putih 43".
            holder.txt_opsi.setText("Varian: " + TextUtils.join(", ", judul));
        } else {
            ArrayList<String> opsi = new ArrayList<>();
            // In this branch both lists must be non-null, since isEmpty is called on them
            // directly.
            if (!favorit.getList_warna().isEmpty()) opsi.add("Warna: " + TextUtils.join(", ", favorit.getList_warna()));
            if (!favorit.getList_ukuran().isEmpty()) opsi.add("Ukuran: " + TextUtils.join(", ", favorit.getList_ukuran()));
            // Colours Merah, Biru and sizes M, L give "Warna: Merah, Biru | Ukuran: M, L". With
            // both lists empty the line is blank.
            holder.txt_opsi.setText(TextUtils.join(" | ", opsi));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_favorit;
        TextView txt_nama;
        TextView txt_harga;
        TextView txt_opsi;

        public ViewHolder(View itemView) {
            super(itemView);
            img_favorit = itemView.findViewById(R.id.img_favorit);
            txt_nama = itemView.findViewById(R.id.txt_nama_favorit);
            txt_harga = itemView.findViewById(R.id.txt_harga_favorit);
            txt_opsi = itemView.findViewById(R.id.txt_opsi_favorit);
        }
    }
}
