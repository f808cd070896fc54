/*
 * Holds one address as read-only values set once in the constructor, with no setters.
 */
package co.melravel.DATA_OBJEK;

/** One saved address as AlamatSaya shows it. */
public class list_alamat {
    private final int id_alamat;
    private final String lokasi;
    private final String detail;
    private final String penerima;
    private final int id_ekspedisi;

    /**
     * The arguments are kept exactly as given, so null texts stay null and come back that way from
     * the getters.
     */
    public list_alamat(int id_alamat, String lokasi, String detail, String penerima, int id_ekspedisi) {
        this.id_alamat = id_alamat;
        this.lokasi = lokasi;
        this.detail = detail;
        this.penerima = penerima;
        this.id_ekspedisi = id_ekspedisi;
    }

    public int getId_alamat() {
        return id_alamat;
    }

    public String getLokasi() {
        return lokasi;
    }

    public String getDetail() {
        return detail;
    }

    public String getPenerima() {
        return penerima;
    }
}
