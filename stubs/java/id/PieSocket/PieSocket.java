// Stand-in for the PieSocket client, a hosted service that can't be had here. It is a WebSocket
// client (OkHttp's) of the relay that the stand-in server in stubs/ plays: each channel joined is
// a socket at BASE + channel name, BASE being the system property "piesocket.url", by default
// ws://localhost:8123/v3/. The cluster id and API key are kept and not sent.
package id.PieSocket;

import id.PieSocket.misc.PieSocketOptions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

public class PieSocket {
    public final Logger logger = new Logger();
    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();

    public PieSocket(PieSocketOptions options) {
    }

    public Channel join(String name) {
        String base = System.getProperty("piesocket.url", "ws://localhost:8123/v3/");
        Channel channel = new Channel(client, base + name, logger);
        channels.put(name, channel);
        return channel;
    }

    public void leave(String name) {
        Channel channel = channels.remove(name);
        if (channel != null) {
            channel.close();
        }
    }
}
