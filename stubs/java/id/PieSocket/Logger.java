// Part of the PieSocket stand-in in stubs/ (see PieSocket.java): prints what a channel does until
// disableLogs() is called.
package id.PieSocket;

public class Logger {
    private volatile boolean enabled = true;

    public void disableLogs() {
        enabled = false;
    }

    void log(String message) {
        if (enabled) {
            System.out.println("PieSocket: " + message);
        }
    }
}
