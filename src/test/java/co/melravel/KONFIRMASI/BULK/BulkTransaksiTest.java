/*
 * Exercises the bulk-order screens against replies that AppTest's server gives per path: the
 * dashboard's bulk list, BulkTransaksiActivity's rows, progress and paid total, the transaction
 * detail, cancelling, and live updates pushed over the WebSocket relay. Each test builds a
 * get_data_bulk reply with bulk() and registers it before the activity starts. It then reads
 * views, or the requests recorded for a path.
 */
package co.melravel.KONFIRMASI.BULK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.melravel.AppTest;
import co.melravel.DASHBOARD.Dashboard_New;
import co.melravel.R;
import co.melravel.TRANSAKSI.DetailTransaksi;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class BulkTransaksiTest extends AppTest {
    /**
     * A timestamp long past. Only the live-update test uses the current time instead, and only
     * that test expects the live status to turn on.
     */
    private static final String OLD = "2020-01-01 00:00:00";

    /**
     * Each row is "id status nomor total" split on single spaces, so no field may hold a space;
     * "-" stands for no payment number, and total goes in unquoted, so it must be a number. For
     * example, "1 Sukses 5551 11500" gives id_bulk 1, catatan 081, status Sukses, nomor_pembayaran
     * 5551 and total_bayar 11500, and every row gets uuid u-1 and the given tanggal.
     */
    private static String bulk(String tanggal, String... rows) {
        StringBuilder data = new StringBuilder();
        for (String row : rows) {
            String[] f = row.split(" ");
            data.append(data.length() > 0 ? "," : "").append("{\"id_bulk\":\"").append(f[0])
                    .append("\",\"uuid_bulk_code\":\"u-1\",\"tanggal\":\"").append(tanggal).append("\",\"catatan\":\"08").append(f[0])
                    .append("\",\"status\":\"").append(f[1]).append("\",\"nomor_pembayaran\":\"").append(f[2])
                    .append("\",\"total_bayar\":").append(f[3]).append("}");
        }
        return "{\"status\":\"ok\",\"nama_barang\":\"Pulsa\",\"url_gambar_barang\":\"http://localhost:8123/gambar/p.png\",\"data\":[" + data + "]}";
    }

    /**
     * Each extra is a boolean set to true, such as "new". The reply is put before buildActivity
     * because setup() already starts the screen. The wait on adaptor covers data that arrives
     * after setup returns.
     */
    private BulkTransaksiActivity openBulk(String reply, String... extras) {
        replies.put("transaksi/bulk/get_data_bulk.php", reply);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BulkTransaksiActivity.class).putExtra("uuid", "u-1");
        for (String extra : extras) intent.putExtra(extra, true);
        BulkTransaksiActivity activity = Robolectric.buildActivity(BulkTransaksiActivity.class, intent).setup().get();
        waitFor(() -> activity.adaptor != null);
        return activity;
    }

    @Test
    public void listsTheBulkOrdersAndOpensOne() {
        replies.put("transaksi/bulk/get_list_bulk.php", "{\"status\":\"ok\",\"data\":[{\"uuid_bulk_code\":\"u-1\",\"nama_barang\":\"Pulsa\","
                + "\"url_gambar_barang\":\"http://localhost:8123/gambar/p.png\",\"tanggal\":\"" + OLD + "\"}]}");
        Dashboard_New dashboard = startApp();
        dashboard.findViewById(R.id.btn_bulk).performClick();
        // Waits for both the tagged dialog and its adapter, because the row lookups below need the
        // list already filled from the reply.
        waitFor(() -> {
            DialogListBulkTransaksi list = (DialogListBulkTransaksi) dashboard.getSupportFragmentManager().findFragmentByTag("list_bulk");
            return list != null && list.adapter != null;
        });
        RecyclerView list = dashboard.getSupportFragmentManager().findFragmentByTag("list_bulk").getView().findViewById(R.id.recycler_list_bulk);
        assertEquals("Pulsa", text(row(list, 0), R.id.nama_antrian));
        assertEquals("u-1", text(row(list, 0), R.id.uuid_antrian));
        row(list, 0).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BulkTransaksiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u-1", next.getStringExtra("uuid"));
    }

    @Test
    public void showsTheRowsTheSuccessProgressAndThePaidTotal() {
        // Two of the four rows are Sukses, so progress is 2 / 4 = 50. The paid total is 11500 +
        // 11500 = 23000, shown as Rp 23.000.
        BulkTransaksiActivity activity = openBulk(bulk(OLD, "1 Sukses 5551 11500", "2 Sukses 5552 11500", "3 Waiting - 0", "4 Gagal - 0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, activity.adaptor.getItemCount());
        assertEquals("Waiting", text(row(activity.rv_bulk_list, 2), R.id.status_bulk));
        assertEquals("5551", text(row(activity.rv_bulk_list, 0), R.id.bulk_nomor_bayar));
        assertEquals("Pulsa", text(activity, R.id.nama_barang_bulk));
        assertEquals(50, ((ProgressBar) activity.findViewById(R.id.persentase_transaksi_bulk)).getProgress());
        assertEquals("Rp 23.000", text(activity, R.id.bulk_total_bayar));
    }

    @Test
    public void aPaidRowOpensTheTransactionDetailAndAnUnpaidOneDoesNothing() {
        BulkTransaksiActivity activity = openBulk(bulk(OLD, "1 Sukses 5551 11500", "2 Waiting - 0"));
        // Row 1 is Waiting and has no payment number, so clicking it must start nothing; row 0 is
        // paid and passes 5551 on.
        row(activity.rv_bulk_list, 1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        row(activity.rv_bulk_list, 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("5551", detail.getStringExtra("nomor_pembayaran"));

        replies.put("transaksi/get_detail_transaksi.php", "{\"status\":\"ok\",\"data\":{\"nomor_pembayaran\":\"5551\","
                + "\"nama_barang\":\"Pulsa\",\"status\":\"Sukses\",\"total_bayar\":11500}}");
        // Feeds the very intent that the row click started into DetailTransaksi, which ties that
        // extra to the detail request it sends.
        DetailTransaksi detailTransaksi = Robolectric.buildActivity(DetailTransaksi.class, detail).setup().get();
        assertEquals("5551", sent("transaksi/get_detail_transaksi.php", 1).get("nomor_pembayaran"));
        waitFor(() -> text(detailTransaksi, R.id.txt_detail_transaksi).endsWith("Total bayar: Rp 11.500"));
    }

    @Test
    public void cancelsTheOrderAndReloadsIt() {
        BulkTransaksiActivity activity = openBulk(bulk(OLD, "1 Waiting - 0"));
        // The cancel item only raises a confirmation alert. The cancel reply is registered before
        // the positive click, and the second get_data_bulk request shows the screen reloading
        // afterwards.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_cancel_bulk));
        replies.put("transaksi/bulk/batalkan_antrian.php", "{\"status\":\"ok\"}");
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("u-1", sent("transaksi/bulk/batalkan_antrian.php", 1).get("uuid"));
        sent("transaksi/bulk/get_data_bulk.php", 2);
        assertEquals("Pesanan berhasil dibatalkan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mergesLiveRefreshEventsReloadsOnASingleRowAndStopsWhenFinished() {
        // Keeps the server-side end of the socket once it opens, so the test can push events to
        // the app.
        WebSocket[] relay = new WebSocket[1];
        socket = new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                relay[0] = webSocket;
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
            }
        });
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        BulkTransaksiActivity activity = openBulk(bulk(now, "1 Waiting - 0", "2 Waiting - 0"));
        // Advances looper time by 100 ms on each poll, so that main-thread work queued from socket
        // callbacks gets to run.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return text(activity, R.id.txt_bulk_live_status).equals("Live update : ON");
        });
        // Exactly one connection is made at v3/u-1, which is the PieSocket stub's base path plus
        // the order's uuid as the channel.
        assertEquals(1, count("v3/u-1"));

        // The data is a JSON array encoded as a string, because the channel stub reads it with
        // optString. This event updates both rows in place: row 1 becomes Proses, and row 2
        // becomes Sukses with payment 5552. The total becomes 11500, and no new get_data_bulk
        // request is made.
        relay[0].send("{\"event\":\"refresh\",\"data\":\"[{\\\"id_bulk\\\":\\\"1\\\",\\\"status\\\":\\\"Proses\\\",\\\"total_bayar\\\":0},"
                + "{\\\"id_bulk\\\":\\\"2\\\",\\\"status\\\":\\\"Sukses\\\",\\\"total_bayar\\\":11500,\\\"nomor_pembayaran\\\":\\\"5552\\\"}]\"}");
        waitFor(() -> activity.getListBulkData().get(1).getStatus().equals("Sukses"));
        assertEquals("5552", activity.getListBulkData().get(1).getNomor_pembayaran());
        assertEquals("Proses", activity.getListBulkData().get(0).getStatus());
        assertEquals("Rp 11.500", text(activity, R.id.bulk_total_bayar));
        assertEquals(1, count("transaksi/bulk/get_data_bulk.php"));

        replies.put("transaksi/bulk/get_data_bulk.php", bulk(now, "1 Sukses 5551 11500", "2 Sukses 5552 11500"));
        // A refresh that names just one row makes the screen fetch the whole order again. With
        // both rows then Sukses, the live status goes OFF and the total is 11500 + 11500 = Rp
        // 23.000.
        relay[0].send("{\"event\":\"refresh\",\"data\":\"[{\\\"id_bulk\\\":\\\"1\\\",\\\"status\\\":\\\"Sukses\\\"}]\"}");
        sent("transaksi/bulk/get_data_bulk.php", 2);
        waitFor(() -> text(activity, R.id.txt_bulk_live_status).equals("Live update : OFF"));
        assertEquals("Rp 23.000", text(activity, R.id.bulk_total_bayar));
    }

    @Test
    public void closesWithoutUuidAndGoesBackToTheDashboardWhenNew() {
        BulkTransaksiActivity none = Robolectric.buildActivity(BulkTransaksiActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(0, count("transaksi/bulk/get_data_bulk.php"));

        // With "new" set, going back starts the dashboard as a fresh task that clears the old one.
        BulkTransaksiActivity activity = openBulk(bulk(OLD, "1 Sukses 5551 11500"), "new");
        activity.onBackPressed();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Dashboard_New.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }
}
