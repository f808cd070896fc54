// Part of the PieSocket stand-in in stubs/ (see id/PieSocket/PieSocket.java): the options that
// the app sets. The stand-in relay needs neither value.
package id.PieSocket.misc;

public class PieSocketOptions {
    private String clusterId;
    private String apiKey;

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
