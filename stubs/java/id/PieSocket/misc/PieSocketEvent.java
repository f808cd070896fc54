// Part of the PieSocket stand-in in stubs/ (see id/PieSocket/PieSocket.java): one event and its
// data text.
package id.PieSocket.misc;

public class PieSocketEvent {
    private final String data;

    public PieSocketEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
