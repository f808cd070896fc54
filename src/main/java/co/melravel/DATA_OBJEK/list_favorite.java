/*
 * Holds one favourite entry: item data fixed in the constructor, plus a cart type that can be
 * changed later. Each setTipeKeranjang overload clears the other's fields, so at any time either
 * listVarian is set or the colour and size lists are. Before either overload is called, all three
 * are null.
 */
package co.melravel.DATA_OBJEK;

import co.melravel.ListVarian;

import id.costum.InfoDigital;

import java.util.ArrayList;

/**
 * One favourite item. It carries either its variants or its colour and size lists, whichever
 * setTipeKeranjang was given last.
 */
public class list_favorite {
    /**
     * All ids and the price are kept as text; only the stock is a number.
     */
    private final String id_favorit;
    private final String id_barang;
    private final String nama_barang;
    private final String harga_barang;
    private final String kondisi_barang;
    private final String url_gambar_barang;
    private final String berat;
    private final int stok_barang;
    private final InfoDigital infoDigital;
    private final String pre_order;
    /**
     * min_beli is an Integer, so it can be null as well as a number.
     */
    private final Integer min_beli;
    private ArrayList<ListVarian> listVarian;
    private ArrayList<String> list_warna;
    private ArrayList<String> list_ukuran;

    public list_favorite(String id_favorit, String id_barang, String nama_barang, String harga_barang,
                         String kondisi_barang, String url_gambar_barang, String berat, int stok_barang,
                         InfoDigital infoDigital, String pre_order, Integer min_beli) {
        this.id_favorit = id_favorit;
        this.id_barang = id_barang;
        this.nama_barang = nama_barang;
        this.harga_barang = harga_barang;
        this.kondisi_barang = kondisi_barang;
        this.url_gambar_barang = url_gambar_barang;
        this.berat = berat;
        this.stok_barang = stok_barang;
        this.infoDigital = infoDigital;
        this.pre_order = pre_order;
        this.min_beli = min_beli;
    }

    /**
     * After this call getList_warna and getList_ukuran return null.
     */
    public void setTipeKeranjang(ArrayList<ListVarian> listVarian) {
        this.listVarian = listVarian;
        this.list_warna = null;
        this.list_ukuran = null;
    }

    /**
     * This clears listVarian and keeps both lists as given, so passing two null lists leaves all
     * three fields null.
     */
    public void setTipeKeranjang(ArrayList<String> list_warna, ArrayList<String> list_ukuran) {
        this.listVarian = null;
        this.list_warna = list_warna;
        this.list_ukuran = list_ukuran;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public String getHarga_barang() {
        return harga_barang;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    /** The variants, or null when the item has colour and size lists instead. */
    public ArrayList<ListVarian> getListVarian() {
        return listVarian;
    }

    public ArrayList<String> getList_warna() {
        return list_warna;
    }

    public ArrayList<String> getList_ukuran() {
        return list_ukuran;
    }
}
