/*
 * Robolectric tests that drive the address screen end to end against the mock server: listing, the
 * empty state, adding through TambahAlamat, deleting and choosing a main address. Each test sets
 * replies by path before the action that sends the request. It then checks the form fields posted
 * and how often the list was reloaded, since every reload shows up as one more get_alamat.php
 * request.
 */
package co.melravel.AKUN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.melravel.AppTest;
import co.melravel.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AlamatSayaTest extends AppTest {
    /**
     * Two addresses with ids 1 and 7 in that order, so row 0 maps to id 1 and row 1 maps to id 7
     * in the assertions below.
     */
    private static final String DUA_ALAMAT = "{\"status\":\"ok\",\"data\":["
            + "{\"id_alamat\":1,\"nama_penerima\":\"Budi\",\"nomor_telepon\":\"0812\",\"alamat_lengkap\":\"Jl. Merdeka 10\","
            + "\"kecamatan\":\"Coblong\",\"kota\":\"Bandung\",\"provinsi\":\"Jawa Barat\",\"kode_pos\":\"40132\"},"
            + "{\"id_alamat\":7,\"nama_penerima\":\"Sari\",\"nomor_telepon\":\"0813\",\"alamat_lengkap\":\"Jl. Pahlawan 5\","
            + "\"kecamatan\":\"Genteng\",\"kota\":\"Surabaya\",\"provinsi\":\"Jawa Timur\",\"kode_pos\":\"60275\"}]}";

    /**
     * The list reply is set before opening because the screen requests it as soon as it starts.
     * Waiting for an adapter means the reply has been parsed.
     */
    private AlamatSaya openList() {
        replies.put("akun/get_alamat.php", DUA_ALAMAT);
        AlamatSaya alamatSaya = open(startApp(), R.id.btn_alamat, AlamatSaya.class);
        waitFor(() -> ((RecyclerView) alamatSaya.findViewById(R.id.rv_alamat_saya)).getAdapter() != null);
        return alamatSaya;
    }

    private View row(AlamatSaya alamatSaya, int i) {
        return row((RecyclerView) alamatSaya.findViewById(R.id.rv_alamat_saya), i);
    }

    @Test
    public void listsTheAddressesFromTheServer() {
        AlamatSaya alamatSaya = openList();
        assertEquals(2, ((RecyclerView) alamatSaya.findViewById(R.id.rv_alamat_saya)).getAdapter().getItemCount());
        View second = row(alamatSaya, 1);
        assertEquals("Sari (0813)", text(second, R.id.txt_penerima));
        assertEquals("Jl. Pahlawan 5", text(second, R.id.txt_detail));
        // The location line joins kecamatan, kota, provinsi and kode_pos with fixed words between
        // them.
        assertEquals("Genteng, Surabaya, Provinsi Jawa Timur, pos 60275", text(second, R.id.txt_lokasi));
        assertEquals(View.GONE, alamatSaya.findViewById(R.id.alamat_nodata).getVisibility());
    }

    @Test
    public void showsTheEmptyViewWhenThereIsNoAddress() {
        // A kosong status with no data array must end with the no-data view visible.
        replies.put("akun/get_alamat.php", "{\"status\":\"kosong\"}");
        AlamatSaya alamatSaya = open(startApp(), R.id.btn_alamat, AlamatSaya.class);
        waitFor(() -> alamatSaya.findViewById(R.id.alamat_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void addsAnAddressAndReloadsTheList() {
        AlamatSaya alamatSaya = openList();
        alamatSaya.findViewById(R.id.fab_add_alamat).performClick();
        ShadowActivity.IntentForResult request = shadowOf(alamatSaya).getNextStartedActivityForResult();
        // The add screen is started for a result with request code 400, and that result is how the
        // list learns to reload.
        assertEquals(400, request.requestCode);
        TambahAlamat tambah = Robolectric.buildActivity(TambahAlamat.class, request.intent).setup().get();
        replies.put("akun/tambah_alamat.php", "{\"status\":\"ok\"}");

        // Every field is filled except the postal code, which is left empty to trigger the
        // validation message.
        String[] values = {"Ani", "0814", "Jl. Baru 1", "Kiaracondong", "Bandung", "Jawa Barat", ""};
        int[] ids = {R.id.nama_penerima, R.id.nomor_telepon, R.id.alamat_lengkap, R.id.kecamatan, R.id.kota, R.id.provinsi, R.id.kode_pos};
        for (int i = 0; i < ids.length; i++) ((EditText) tambah.findViewById(ids[i])).setText(values[i]);
        tambah.findViewById(R.id.btn_simpan_alamat).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Silahkan isi Kode pos", ShadowToast.getTextOfLatestToast());
        // Validation must stop the request, so the endpoint is not called until all seven fields
        // are set.
        assertEquals(0, count("akun/tambah_alamat.php"));

        ((EditText) tambah.findViewById(R.id.kode_pos)).setText("40282");
        tambah.findViewById(R.id.btn_simpan_alamat).performClick();
        Map<String, String> form = sent("akun/tambah_alamat.php", 1);
        assertEquals("Ani", form.get("nama_penerima"));
        assertEquals("40282", form.get("kode_pos"));
        waitFor(tambah::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tambah).getResultCode());

        // Delivering RESULT_OK back to the list must trigger a second get_alamat.php request.
        shadowOf(alamatSaya).receiveResult(request.intent, Activity.RESULT_OK, null);
        sent("akun/get_alamat.php", 2);
    }

    @Test
    public void deletesAnAddressOrSaysItIsInUse() {
        AlamatSaya alamatSaya = openList();
        // A duplikat status means the address is in use. The screen must explain that and not
        // reload, so get_alamat.php is still called only once.
        replies.put("akun/hapus_alamat.php", "{\"status\":\"duplikat\"}");
        row(alamatSaya, 1).findViewById(R.id.btn_hapus_alamat).performClick();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Row 1 holds the address with id 7, so that is the id that must be posted.
        assertEquals("7", sent("akun/hapus_alamat.php", 1).get("id_alamat"));
        waitFor(() -> message(alert()).startsWith("Alamat ini sedang digunakan"));
        assertEquals(1, count("akun/get_alamat.php"));

        replies.put("akun/hapus_alamat.php", "{\"status\":\"ok\"}");
        row(alamatSaya, 0).findViewById(R.id.btn_hapus_alamat).performClick();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A successful delete of id 1 reloads the list and shows a toast.
        assertEquals("1", sent("akun/hapus_alamat.php", 2).get("id_alamat"));
        sent("akun/get_alamat.php", 2);
        assertEquals("Alamat telah dihapus", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsTheMainAddressAndReloads() {
        AlamatSaya alamatSaya = openList();
        replies.put("akun/set_alamat_utama.php", "{\"status\":\"ok\"}");
        row(alamatSaya, 1).findViewById(R.id.btn_alamat_utama).performClick();
        assertEquals("7", sent("akun/set_alamat_utama.php", 1).get("id_alamat"));
        sent("akun/get_alamat.php", 2);
        // Opened from the dashboard, setting the main address reloads the list in place and leaves
        // the screen open.
        assertTrue(!alamatSaya.isFinishing());
    }

    @Test
    public void setsTheMainAddressAndClosesWhenOpenedFromConfirmation() {
        replies.put("akun/get_alamat.php", DUA_ALAMAT);
        replies.put("akun/set_alamat_utama.php", "{\"status\":\"ok\"}");
        // With the extra dari=konfirmasi, the screen instead returns RESULT_OK and finishes
        // without reloading, so get_alamat.php is called only once.
        Intent intent = new Intent(startApp(), AlamatSaya.class).putExtra("dari", "konfirmasi");
        AlamatSaya alamatSaya = Robolectric.buildActivity(AlamatSaya.class, intent).setup().get();
        waitFor(() -> ((RecyclerView) alamatSaya.findViewById(R.id.rv_alamat_saya)).getAdapter() != null);
        row(alamatSaya, 0).findViewById(R.id.btn_alamat_utama).performClick();
        waitFor(alamatSaya::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(alamatSaya).getResultCode());
        assertEquals(1, count("akun/get_alamat.php"));
    }
}
