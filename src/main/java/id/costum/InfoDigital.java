/*
 * Immutable value holder whose constructor assigns all five fields once.
 */
package id.costum;

/** What a buyer must type in for an item: the caption, the input type and its flags. */
public class InfoDigital {
    private final String caption;
    private final String tipe_input;
    /**
     * wajib_isi, only_one and is_bulk are independent flags, and the constructor checks no
     * combination of them.
     */
    private final boolean wajib_isi;
    private final boolean only_one;
    private final boolean is_bulk;

    public InfoDigital(String caption, String tipe_input, boolean wajib_isi, boolean only_one, boolean is_bulk) {
        this.caption = caption;
        this.tipe_input = tipe_input;
        this.wajib_isi = wajib_isi;
        this.only_one = only_one;
        this.is_bulk = is_bulk;
    }
}
