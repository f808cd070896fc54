// Part of the PieSocket stand-in in stubs/ (see id/PieSocket/PieSocket.java): called on the
// socket's thread for each event that it listens to.
package id.PieSocket.misc;

public abstract class PieSocketEventListener {
    public abstract void handleEvent(PieSocketEvent event);
}
