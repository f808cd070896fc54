/*
 * Shows one bulk transaction queue, picked by the "uuid" intent extra, and keeps it current while
 * it runs. getData posts the uuid and the response comes back to onTaskCompleted with request code
 * 1. That response rebuilds listBulkData and the header, then updateDataBulk counts the finished
 * and "Sukses" items. While any item is still "Waiting" or "Proses" and the bulk date is under 24
 * hours old, the activity joins a PieSocket channel named after the uuid. Its "refresh" messages
 * patch listBulkData in place or trigger a full refetch. RecycleBulkList reads the same list
 * through getListBulkData, so the list must be replaced or patched before the adapter is set or
 * notified.
 */
package co.melravel.KONFIRMASI.BULK;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melravel.AsyncTaskCompleteListener;
import co.melravel.DASHBOARD.Dashboard_New;
import co.melravel.GueUtils;
import co.melravel.HttpRequesterNew;
import co.melravel.R;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import id.PieSocket.Channel;
import id.PieSocket.PieSocket;
import id.PieSocket.misc.PieSocketEvent;
import id.PieSocket.misc.PieSocketEventListener;
import id.PieSocket.misc.PieSocketOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class BulkTransaksiActivity extends AppCompatActivity implements AsyncTaskCompleteListener{

    RecyclerView rv_bulk_list;
    TextView uuid_bulk_code;
    TextView tanggal_bulk;
    TextView nama_barang_bulk;
    ImageView foto_gambar_bulk;
    ProgressBar persentase_transaksi_bulk;
    TextView bulk_total_bayar;
    ImageView bulk_live_status;
    TextView txt_bulk_live_status;
    String uuid;
    RecycleBulkList adaptor;
    /**
     * First item object received, used for the header fields and the 24-hour check; once set,
     * later refetches do not replace it.
     */
    JSONObject data_bulk;
    private ArrayList<list_bulk_data> listBulkData;
    PieSocket piesocket;
    Channel channel = null;
    /**
     * Number of socket messages applied in place since the last full refetch, capped by the check
     * in the "refresh" listener.
     */
    int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_transaksi);
        getSupportActionBar().setTitle("Loading...");
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rv_bulk_list = findViewById(R.id.rv_bulk_list);
        uuid_bulk_code = findViewById(R.id.uuid_bulk_code);
        tanggal_bulk = findViewById(R.id.tanggal_bulk);
        nama_barang_bulk = findViewById(R.id.nama_barang_bulk);
        foto_gambar_bulk = findViewById(R.id.foto_gambar_bulk);
        persentase_transaksi_bulk = findViewById(R.id.persentase_transaksi_bulk);
        bulk_total_bayar = findViewById(R.id.bulk_total_bayar);
        bulk_live_status = findViewById(R.id.bulk_live_status);
        txt_bulk_live_status = findViewById(R.id.txt_bulk_live_status);
        listBulkData = new ArrayList<>();
        // Without a uuid there is nothing to fetch; the return is needed because finish() does not
        // stop the rest of onCreate from running.
        if(!getIntent().hasExtra("uuid")||getIntent().getStringExtra("uuid")==null){
            finish();
            return;
        }
        uuid = getIntent().getStringExtra("uuid");
        GueUtils.showSimpleProgressDialog(this, "Silahkan tunggu", "Mendapatkan data...", false);
        getData();

    }

    /**
     * Request code 1 routes the answer to the first branch of onTaskCompleted; this is also the
     * full-refresh path used after cancelling and by socket messages.
     */
    private void getData() {
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("url", getString(R.string.endpoint)+"transaksi/bulk/get_data_bulk.php");
        postDataParams.put("uuid", uuid);
        new HttpRequesterNew(this, postDataParams, 1, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bulk, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==android.R.id.home){
            //kembali
            closeActivity();
        }
        else if(id==R.id.menu_cancel_bulk){
            //batalkan pesanan bulk
            new AlertDialog.Builder(this).setMessage("Apa anda yakin ingin membatalkan pesanan ini?")
                    .setPositiveButton("Batalkan", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //batalkan
                            GueUtils.showSimpleProgressDialog(BulkTransaksiActivity.this, "Silahkan tunggu", "Membatalkan pesanan...", false);
                            HashMap<String, String> values = new HashMap<>();
                            values.put("url", getString(R.string.endpoint)+"transaksi/bulk/batalkan_antrian.php");
                            values.put("uuid", uuid);
                            // Request code 2 sends the cancel result to the second branch of
                            // onTaskCompleted, which refetches the list on success.
                            new HttpRequesterNew(BulkTransaksiActivity.this, values, 2, BulkTransaksiActivity.this);
                        }
                    })
                    .setNegativeButton("Kembali", null).show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Both the Up button and Back come here: when the screen was opened with the "new" extra, it
     * starts the dashboard in a cleared task instead of simply finishing.
     */
    private void closeActivity(){
        if(getIntent().hasExtra("new")){
            Intent dashboard = new Intent(BulkTransaksiActivity.this, Dashboard_New.class);
            dashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(dashboard);
            return;
        }
        finish();
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void onTaskCompleted(String response, int method) {
        // Request code 1: the bulk detail response.
        if(method==1){
            try {
                getSupportActionBar().setTitle("Detail Antrian Transaksi");
                JSONObject data = new JSONObject(response);
                // Any status other than "ok" leaves the list and views as they were; a missing
                // "data" array throws inside the try and is only printed.
                if(data.optString("status").equals("ok")){
                    // A fresh list replaces the old one, so a new adapter is created below to read
                    // it through getListBulkData.
                    listBulkData = new ArrayList<>();
                    JSONArray array = data.optJSONArray("data");
                    for(int i=0;i<array.length();i++){
                        JSONObject object = array.optJSONObject(i);
                        listBulkData.add(new list_bulk_data(object.optString("id_bulk"), object.optString("nomor_pembayaran"), object.optString("catatan"), object.optString("status"), object.optInt("total_bayar")));
                        if(data_bulk==null) data_bulk = object;
                    }
                    adaptor = new RecycleBulkList(this);
                    LinearLayoutManager llm = new LinearLayoutManager(this);
                    rv_bulk_list.setLayoutManager(llm);
                    rv_bulk_list.setHasFixedSize(false);
                    rv_bulk_list.setAdapter(adaptor);

                    if(data_bulk!=null){
                        uuid_bulk_code.setText(data_bulk.optString("uuid_bulk_code"));
                        tanggal_bulk.setText(data_bulk.optString("tanggal"));
                        // Item rows may lack the product name and image; in that case the
                        // top-level fields of the response are used instead.
                        if(!data_bulk.has("nama_barang")){
                            nama_barang_bulk.setText(data.optString("nama_barang"));
                            Picasso.with(this).load(data.optString("url_gambar_barang")).placeholder(R.drawable.progress_image).into(foto_gambar_bulk);
                        }else{
                            nama_barang_bulk.setText(data_bulk.optString("nama_barang"));
                            Picasso.with(this).load(data_bulk.optString("url_gambar_barang")).placeholder(R.drawable.progress_image).into(foto_gambar_bulk);
                        }
                        // Recomputes progress and total, and decides whether the live socket
                        // should run.
                        updateDataBulk();
                    }
                }

            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        else if(method==2){
            // Request code 2: after a successful cancel the whole list is fetched again so every
            // item shows its new status.
            if(GueUtils.cekStatusRespon(response)){
                Toasty.success(this, "Pesanan berhasil dibatalkan", Toast.LENGTH_LONG).show();
                getData();
            }
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and compares it with the
     * current time; toHours truncates, so 23 h 59 min gives 23 and returns false. A future date
     * gives a negative difference and also returns false, as does a string that fails to parse.
     */
    public static boolean hasPassed24Hours(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // Parse the input date/time string
            Date inputDate = sdf.parse(dateTime);

            // Get the current date and time
            Date currentDate = new Date();

            // Calculate the difference in milliseconds
            long diff = currentDate.getTime() - inputDate.getTime();

            // Convert milliseconds to hours
            long hoursPassed = TimeUnit.MILLISECONDS.toHours(diff);

            // Check if 24 hours or more have passed
            return hoursPassed >= 24;

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * The null checks make repeated calls from updateDataBulk harmless: only the first call
     * creates the connection and joins the channel named by uuid.
     */
    private void initializeWebsocket(){
        if(channel==null&&piesocket==null) {
            PieSocketOptions option = new PieSocketOptions();
            option.setClusterId("YOUR_PIESOCKET_CLUSTER_ID");
            option.setApiKey("YOUR_PIESOCKET_API_KEY");

            piesocket = new PieSocket(option);
            piesocket.logger.disableLogs();
            channel = piesocket.join(uuid);


            channel.listen("system:connected", new PieSocketEventListener() {
                @Override
                public void handleEvent(final PieSocketEvent event) {
                    //Whenever a websocket connection has been established
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The 300 ms delay runs on the main thread; the isFinishing check
                            // skips the view changes if the screen is closing by then.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(isFinishing()) return;
                                    // Removing the tint undoes the red colour set when live
                                    // updates were switched off.
                                    ImageViewCompat.setImageTintList(bulk_live_status, null);
                                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(bulk_live_status.getContext(), R.anim.fade_in);
                                    myFadeInAnimation.setFillAfter(true);
                                    bulk_live_status.startAnimation(myFadeInAnimation);
                                    txt_bulk_live_status.setText("Live update : ON");
                                }
                            }, 300);
                        }
                    });
                }
            });

            channel.listen("refresh", new PieSocketEventListener() {
                @Override
                public void handleEvent(final PieSocketEvent event) {
                    //Here is our PieSocketEvent event that is emitted whenever we receive a message
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isDestroyed()) return;
                            // Only JSON-array payloads are handled; any other message is ignored.
                            if(event.getData().startsWith("[")){
                                try{
                                    JSONArray data = new JSONArray(event.getData());
                                    // An empty message or an empty local list cannot be matched by
                                    // id_bulk, so the full list is fetched instead.
                                    if(listBulkData == null || data.length()<=0 || listBulkData.isEmpty()){
                                        //ambil ulang datanya dari server
                                        getData();
                                        return;
                                    }

                                    // Example: counter starts at 0 and grows by one per in-place
                                    // update, so after nine such updates it is 9, and the next
                                    // message takes this branch, resets it and refetches. A
                                    // single-item message always refetches.
                                    if(data.length()==1||counter>8){
                                        //hanya 1 data saja atau sudah lebih dari 8x refresh, hard refresh
                                        counter=0;
                                        getData();
                                        return;
                                    }
                                    counter++;
                                    //Update data
                                    for(int i=0;i<data.length();i++){
                                        JSONObject x = data.optJSONObject(i);
                                        for(int y=0;y<listBulkData.size();y++){
                                            // Items are matched by id_bulk; message entries with
                                            // no matching item are skipped.
                                            if(listBulkData.get(y).getId_bulk().equals(x.optString("id_bulk"))){
                                                //Change the data
                                                listBulkData.get(y).setStatus(x.optString("status"));
                                                listBulkData.get(y).setTotal_bayar(x.optInt("total_bayar"));
                                                // A payment number is copied only when present and
                                                // all digits, so a non-numeric value does not
                                                // overwrite the stored one.
                                                if(x.has("nomor_pembayaran")&&TextUtils.isDigitsOnly(x.optString("nomor_pembayaran"))){
                                                    //Only set when the data is digits only
                                                    listBulkData.get(y).setNomor_pembayaran(x.optString("nomor_pembayaran"));
                                                }
                                                // Rebinds only the changed row; the adapter reads
                                                // the patched object from the shared list.
                                                adaptor.notifyItemChanged(y);
                                            }
                                        }
                                    }
                                    // Progress, total and socket state are recalculated after each
                                    // batch of patches.
                                    updateDataBulk();

                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }
    }
    /**
     * Walks listBulkData once. It counts "Sukses" items and adds up their total_bayar, and marks
     * the bulk unfinished if any item is "Waiting" or "Proses". An empty list therefore counts as
     * finished.
     */
    public void updateDataBulk(){
        //hitung kesuksesan bulk
        Integer count_sukses = null;
        int bulk_sudah_selesai = 1;
        int total_bayar_bulk = 0;
        for(list_bulk_data data : listBulkData){
            if(data.getStatus().equals("Sukses")){
                if(count_sukses==null){
                    count_sukses = 0;
                }
                count_sukses++;
                total_bayar_bulk+=data.getTotal_bayar();
            }
            if(data.getStatus().equals("Waiting") || data.getStatus().equals("Proses")){
                //Check if the order is complete
                bulk_sudah_selesai=0;
            }
        }

        // A finished bulk stops listening and leaves the channel; the red tint and "OFF" text are
        // applied only if a socket had been created.
        if(bulk_sudah_selesai!=0) {
            if(channel!=null) {
                channel.removeAllListeners("refresh");
            }
            if(piesocket!=null) {
                piesocket.leave(uuid);
                //Set Red
                bulk_live_status.setImageTintList(ColorStateList.valueOf(Color.RED));
                txt_bulk_live_status.setText("Live update : OFF");
                bulk_live_status.clearAnimation();
            }
        }
        else{
            //Refresh when has not passed 24 hours when the bulk still running
            if(!hasPassed24Hours(data_bulk.optString("tanggal"))){
                //parse tanggalnya, jika 24 jam lebih, maka tidak perlu dijalankan lagi sistemnya
                initializeWebsocket();
            }
        }

        if(count_sukses!=null) {
            // Example: 3 "Sukses" out of 4 items gives 75.0; 2 out of 3 gives 66.67, which the int
            // cast truncates to 66 before animating the bar over 2000 ms.
            double persentase = ((double) count_sukses / listBulkData.size()) * 100;
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(persentase_transaksi_bulk, "progress", (int) persentase);
            progressAnimator.setDuration(2000);
            progressAnimator.start();
        }
        // Only successful items contribute to the total shown, formatted by
        // GueUtils.getAngkaHarga.
        bulk_total_bayar.setText(GueUtils.getAngkaHarga(total_bayar_bulk));

    }
    /**
     * Returns the live list instead of a copy, so RecycleBulkList always binds the current items.
     */
    public ArrayList<list_bulk_data> getListBulkData(){
        return listBulkData;
    }

    /**
     * Removes the "refresh" listener and leaves the channel so socket messages no longer reach a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(channel!=null) {
            channel.removeAllListeners("refresh");
        }
        if(piesocket!=null) {
            piesocket.leave(uuid);
        }
    }
}
