/*
 * Holds one order's bulk code, item name, image address and date as read-only text set in the
 * constructor. RecycleDaftarAntrian shows all four, and its rows pass the bulk code on as the
 * "uuid" extra.
 */
package co.melravel.KONFIRMASI.BULK;

/** One bulk order in the list of DialogListBulkTransaksi. */
public class list_antrian {
    private final String uuid_bulk_code;
    private final String nama_barang;
    private final String url_gambar_barang;
    private final String tanggal;

    public list_antrian(String uuid_bulk_code, String nama_barang, String url_gambar_barang, String tanggal) {
        this.uuid_bulk_code = uuid_bulk_code;
        this.nama_barang = nama_barang;
        this.url_gambar_barang = url_gambar_barang;
        this.tanggal = tanggal;
    }

    public String getUuid_bulk_code() {
        return uuid_bulk_code;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    public String getTanggal() {
        return tanggal;
    }
}
