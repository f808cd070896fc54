/*
 * Keeps id_bulk and catatan fixed after construction, while status, total_bayar and
 * nomor_pembayaran have setters. This lets one object be updated in place instead of being
 * replaced.
 */
package co.melravel.KONFIRMASI.BULK;

/** One row of a bulk order. Live refresh events change its status, total and payment number. */
public class list_bulk_data {
    private final String id_bulk;
    private String nomor_pembayaran;
    private final String catatan;
    private String status;
    private int total_bayar;

    /**
     * Every value is stored as given and the texts are not checked, so any of them may be null.
     */
    public list_bulk_data(String id_bulk, String nomor_pembayaran, String catatan, String status, int total_bayar) {
        this.id_bulk = id_bulk;
        this.nomor_pembayaran = nomor_pembayaran;
        this.catatan = catatan;
        this.status = status;
        this.total_bayar = total_bayar;
    }

    public String getId_bulk() {
        return id_bulk;
    }

    public String getNomor_pembayaran() {
        return nomor_pembayaran;
    }

    public void setNomor_pembayaran(String nomor_pembayaran) {
        this.nomor_pembayaran = nomor_pembayaran;
    }

    public String getCatatan() {
        return catatan;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTotal_bayar() {
        return total_bayar;
    }

    /**
     * The new total replaces the old one; nothing is added to it.
     */
    public void setTotal_bayar(int total_bayar) {
        this.total_bayar = total_bayar;
    }
}
