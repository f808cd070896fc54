// Part of the PieSocket stand-in in stubs/ (see PieSocket.java): one channel's WebSocket. It
// connects when the first listener is added, raises "system:connected" when the socket opens, and
// hands each {"event", "data"} message to the listeners of its event.
package id.PieSocket;

import id.PieSocket.misc.PieSocketEvent;
import id.PieSocket.misc.PieSocketEventListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

public class Channel {
    private final OkHttpClient client;
    private final String url;
    private final Logger logger;
    private final Map<String, List<PieSocketEventListener>> listeners = new ConcurrentHashMap<>();
    private WebSocket socket;

    Channel(OkHttpClient client, String url, Logger logger) {
        this.client = client;
        this.url = url;
        this.logger = logger;
    }

    public synchronized void listen(String event, PieSocketEventListener listener) {
        listeners.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>()).add(listener);
        if (socket == null) {
            socket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    logger.log("connected to " + url);
                    fire("system:connected", "");
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    logger.log("message " + text);
                    try {
                        JSONObject message = new JSONObject(text);
                        fire(message.optString("event"), message.optString("data"));
                    } catch (Exception e) {
                        logger.log("not a PieSocket message: " + e);
                    }
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    logger.log("failed: " + t);
                }
            });
        }
    }

    public void removeAllListeners(String event) {
        listeners.remove(event);
    }

    synchronized void close() {
        if (socket != null) {
            socket.close(1000, "leave");
        }
        listeners.clear();
    }

    private void fire(String event, String data) {
        List<PieSocketEventListener> eventListeners = listeners.get(event);
        if (eventListeners == null) return;
        for (PieSocketEventListener listener : eventListeners) {
            listener.handleEvent(new PieSocketEvent(data));
        }
    }
}
