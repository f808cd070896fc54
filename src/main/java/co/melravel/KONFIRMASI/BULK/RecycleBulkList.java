/*
 * Adapter for the bulk item rows in BulkTransaksiActivity. It keeps no list of its own: every bind
 * and the item count read the activity's current listBulkData through getListBulkData. Patches
 * made by the activity show up as soon as it notifies this adapter. Each row shows the note, a
 * status icon, the status text and the payment number. Tapping a row opens the transaction detail
 * only when the payment number is all digits.
 */
package co.melravel.KONFIRMASI.BULK;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.melravel.GueUtils;
import co.melravel.R;

import com.squareup.picasso.Picasso;

public class RecycleBulkList extends RecyclerView.Adapter<RecycleBulkList.ViewHolder> {

    BulkTransaksiActivity bulkTransaksiActivity;

    /**
     * Holds the activity both as the data source and as the context for Picasso and startActivity.
     */
    public RecycleBulkList(BulkTransaksiActivity bulkTransaksiActivity){this.bulkTransaksiActivity=bulkTransaksiActivity;}

    @Override
    public RecycleBulkList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_bulk, parent, false);
        return new RecycleBulkList.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecycleBulkList.ViewHolder holder, final int position) {
        // The position indexes the activity's live list, so the list must not shrink without the
        // adapter being replaced or notified.
        final list_bulk_data bulk_data = bulkTransaksiActivity.getListBulkData().get(position);
        holder.txt_catatan_bulk.setText(bulk_data.getCatatan());
        // "Waiting", "Proses" and "Sukses" load local drawables, while "Gagal" and "Batal" load
        // remote icons over the network; any other status loads no image.
        if(bulk_data.getStatus().equals("Waiting")){
            Picasso.with(bulkTransaksiActivity).load(R.drawable.sand).into(holder.img_bulk_status);
        }
        else if(bulk_data.getStatus().equals("Proses")){
            Picasso.with(bulkTransaksiActivity).load(R.drawable.progresbulk).placeholder(R.drawable.progresbulk).into(holder.img_bulk_status);
        }
        else if(bulk_data.getStatus().equals("Sukses")){
            Picasso.with(bulkTransaksiActivity).load(R.drawable.ic_check_circle_48px).into(holder.img_bulk_status);
        }
        else if(bulk_data.getStatus().equals("Gagal")){
            Picasso.with(bulkTransaksiActivity).load("https://img.icons8.com/color/48/cancel--v1.png").into(holder.img_bulk_status);
        }
        //Batal
        else if(bulk_data.getStatus().equals("Batal")){
            Picasso.with(bulkTransaksiActivity).load("https://img.icons8.com/color/48/high-importance--v1.png").into(holder.img_bulk_status);
        }
        holder.status_bulk.setText(bulk_data.getStatus());
        holder.bulk_nomor_bayar.setText(bulk_data.getNomor_pembayaran());
        holder.cardview_bulk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows whose payment number is "-" or contains non-digits do nothing when tapped.
                if(!bulk_data.getNomor_pembayaran().equals("-")&& TextUtils.isDigitsOnly(bulk_data.getNomor_pembayaran())){
                    //Open the transaction detail
                    Intent detailIntent = GueUtils.getIntentDetailTransaksi(bulkTransaksiActivity);
                    // The detail screen receives the payment number under the "nomor_pembayaran"
                    // extra.
                    detailIntent.putExtra("nomor_pembayaran", bulk_data.getNomor_pembayaran());
                    bulkTransaksiActivity.startActivity(detailIntent);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the live list's size, so the count matches whatever the activity currently holds.
        return bulkTransaksiActivity.getListBulkData().size();
    }

    /**
     * Caches the row's views once per inflated card so rebinding does not look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_catatan_bulk;
        ImageView img_bulk_status;
        TextView status_bulk;
        CardView cardview_bulk;
        TextView bulk_nomor_bayar;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_catatan_bulk = itemView.findViewById(R.id.txt_catatan_bulk);
            img_bulk_status = itemView.findViewById(R.id.img_bulk_status);
            status_bulk = itemView.findViewById(R.id.status_bulk);
            bulk_nomor_bayar = itemView.findViewById(R.id.bulk_nomor_bayar);
            cardview_bulk = itemView.findViewById(R.id.cardview_bulk);
        }
    }
}
