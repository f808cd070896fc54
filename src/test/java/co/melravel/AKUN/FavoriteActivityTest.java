/*
 * Robolectric tests for the favourites screen, fed JSON built by small helpers so each case varies
 * only status, colours, variants and settings. They check which items are listed, the formatted
 * price and the option line, and when the empty view shows.
 */
package co.melravel.AKUN;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.melravel.AppTest;
import co.melravel.R;

import org.junit.Test;

public class FavoriteActivityTest extends AppTest {
    /**
     * Every item has the price 150000 and the sizes M and L. warna, ukuran and setting_barang are
     * JSON strings embedded inside string fields, hence the triple escaping, while varian is
     * spliced in as raw JSON.
     */
    private static String item(String id, String nama, String status, String warna, String varian, String setting) {
        return "{\"id_favorit\":\"" + id + "\",\"nama_barang\":\"" + nama + "\",\"harga_barang\":\"150000\","
                + "\"url_gambar_barang\":\"http://localhost:8123/gambar/" + id + ".png\",\"status\":\"" + status + "\","
                + "\"warna\":\"" + warna + "\",\"ukuran\":\"[\\\"M\\\",\\\"L\\\"]\",\"varian\":" + varian
                + ",\"setting_barang\":\"" + setting + "\"}";
    }

    private static String varian(String judul, String opsi) {
        return "{\"id_varian\":\"1\",\"judul_varian\":\"" + judul + "\",\"opsi_varian\":\"" + opsi + "\",\"tipe_varian\":\"utama\"}";
    }

    private FavoriteActivity open(String reply) {
        replies.put("akun/favorite/get_favorite.php", reply);
        FavoriteActivity favorite = open(startApp(), R.id.btn_favorit, FavoriteActivity.class);
        // The screen hides this progress view once the reply is handled, so waiting for GONE means
        // the list is ready.
        waitFor(() -> favorite.findViewById(R.id.vafpg).getVisibility() == View.GONE);
        return favorite;
    }

    @Test
    public void listsFavouritesWithVariantsOrColoursAndSizes() {
        String ok = "[\\\"Hitam\\\"]";
        FavoriteActivity favorite = open("{\"status\":\"ok\",\"data\":["
                + item("1", "Sepatu", "ok", "", "[" + varian("Hitam 42", ok) + "," + varian("Putih 43", ok) + "]",
                "{\\\"preorder\\\":\\\"7\\\",\\\"digital\\\":{\\\"caption\\\":\\\"ID\\\"}}") + ","
                + item("2", "Kaos", "ok", "[\\\"Merah\\\",\\\"Biru\\\"]", "[" + varian("Rusak", "bukan json") + "]", "") + ","
                + item("3", "Dihapus", "none", "", "[]", "") + "]}");
        RecyclerView list = favorite.findViewById(R.id.rv_fav);
        // Item 3, with status none, is not listed, so two rows remain. Item 2's unparsable variant
        // leaves that row showing colours and sizes instead.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sepatu", text(row(list, 0), R.id.txt_nama_favorit));
        assertEquals("Rp 150.000", text(row(list, 0), R.id.txt_harga_favorit));
        assertEquals("Varian: Hitam 42, Putih 43", text(row(list, 0), R.id.txt_opsi_favorit));
        assertEquals("Warna: Merah, Biru | Ukuran: M, L", text(row(list, 1), R.id.txt_opsi_favorit));
        assertEquals(View.GONE, favorite.findViewById(R.id.no_fav).getVisibility());
    }

    @Test
    public void showsTheEmptyViewWhenNothingIsLeftOrTheStatusIsNotOk() {
        // An ok reply whose only item has status none, and a gagal reply, must both end with the
        // empty view visible.
        FavoriteActivity favorite = open("{\"status\":\"ok\",\"data\":[" + item("3", "Dihapus", "none", "", "[]", "") + "]}");
        assertEquals(View.VISIBLE, favorite.findViewById(R.id.no_fav).getVisibility());
        favorite = open("{\"status\":\"gagal\"}");
        assertEquals(View.VISIBLE, favorite.findViewById(R.id.no_fav).getVisibility());
    }
}
