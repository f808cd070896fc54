/*
 * Holds one variant's values, all fixed in the constructor; only judul_varian has a getter.
 */
package co.melravel;

import java.util.ArrayList;

/** One variant of an item: its id, title, price, stock, options and flags. */
public class ListVarian {
    private final String id_varian;
    private final String judul_varian;
    private final int harga_varian;
    private final int stok_varian;
    private final ArrayList<String> opsi_varian;
    /**
     * multi_varian is a Boolean object, so unlike varian_utama it can be null as well as true or
     * false.
     */
    private final Boolean multi_varian;
    private final boolean varian_utama;

    public ListVarian(String id_varian, String judul_varian, int harga_varian, int stok_varian,
                      ArrayList<String> opsi_varian, Boolean multi_varian, boolean varian_utama) {
        this.id_varian = id_varian;
        this.judul_varian = judul_varian;
        this.harga_varian = harga_varian;
        this.stok_varian = stok_varian;
        // opsi_varian keeps the list that was passed in, so later changes to that list show here
        // too.
        this.opsi_varian = opsi_varian;
        this.multi_varian = multi_varian;
        this.varian_utama = varian_utama;
    }

    public String getJudul_varian() {
        return judul_varian;
    }
}
