/*
 * Base class for the app's Robolectric tests. Before each test it starts a MockWebServer on the
 * host and port of the endpoint resource, and after the test it shuts the server down. Subclasses
 * fill replies keyed by path without the leading slash and drive the UI. They then use waitFor,
 * count and sent to keep in step with the HTTP calls, which the server answers on its own thread
 * while main-thread work runs only when waitFor idles the looper.
 */
package co.melravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;


import co.melravel.DASHBOARD.Dashboard_New;

import java.net.InetAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app against a MockWebServer at R.string.endpoint: each path answers with the reply
 * that the test set, and every request is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Account reply that every test gets, because startApp waits for the balance to be shown. Its
     * email is the one the PIN reset prompt quotes.
     */
    protected static final String AKUN = "{\"status\":\"ok\",\"email\":\"pembeli@example.com\",\"saldo\":150000,"
            + "\"status_verified\":4,\"pengaturan_lanjutan\":{\"nominal\":[\"25000\",\"75000\"],\"min_topup\":10000,\"max_topup\":2000000}}";
    protected final MockWebServer server = new MockWebServer();
    /**
     * Concurrent collections, because the server thread writes to them while the test thread
     * reads.
     */
    protected final Map<String, String> replies = new ConcurrentHashMap<>();
    protected final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /** The answer to a WebSocket request under /v3/, when a test sets one. */
    protected volatile MockResponse socket;

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // The socket reply is checked before the replies map, so it takes precedence for
                // any /v3/ path.
                if (request.getPath().startsWith("/v3/") && socket != null) return socket;
                // A request to /akun/get_akun.php looks up akun/get_akun.php, and any path with no
                // entry gets a 404.
                String reply = replies.get(request.getPath().substring(1));
                return reply == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(reply);
            }
        });
        URI endpoint = URI.create(RuntimeEnvironment.getApplication().getString(R.string.endpoint));
        // Binding to the endpoint's own host and port lets the app reach the mock server
        // unchanged, but that port must be free.
        server.start(InetAddress.getByName(endpoint.getHost()), endpoint.getPort());
        replies.put("akun/get_akun.php", AKUN);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Idles the main looper until the condition holds, for 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        // Each pass runs the queued main-thread work, then sleeps 10 ms so that replies can arrive
        // on other threads.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws, so callers never continue past a timeout.
        fail("timed out");
    }

    protected int count(String path) {
        int n = 0;
        for (RecordedRequest r : requests) if (r.getPath().equals("/" + path)) n++;
        return n;
    }

    /** Waits for the next request to the path and gives its form fields. */
    protected Map<String, String> sent(String path, int number) {
        // number is a running count across the whole test, not an offset from the previous call.
        // sent(p, 2) waits for the second request and returns the latest one.
        waitFor(() -> count(path) >= number);
        RecordedRequest last = null;
        for (RecordedRequest r : requests) if (r.getPath().equals("/" + path)) last = r;
        Map<String, String> form = new HashMap<>();
        // The body is cloned so that reading it leaves the recorded buffer intact for later calls.
        // The ? prefix lets Uri parse the url-encoded form as a query string, and a repeated field
        // keeps only its first value.
        Uri body = Uri.parse("?" + last.getBody().clone().readUtf8());
        for (String name : body.getQueryParameterNames()) form.put(name, body.getQueryParameter(name));
        return form;
    }

    /** The app as it starts: the manifest's launcher activity, with the account loaded. */
    protected Dashboard_New startApp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("co.melravel");
        Dashboard_New dashboard = (Dashboard_New) Robolectric.buildActivity(Dashboard_New.class, launch).setup().get();
        // Waiting until the balance text is no longer - means the account reply has been applied.
        waitFor(() -> !text(dashboard, R.id.txt_saldo).equals("-"));
        return dashboard;
    }

    /** Clicks the view and starts the activity that it asked for. */
    protected <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails the test if the click started a different activity from the one expected.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Row i of the list, laid out. */
    protected static View row(RecyclerView list, int i) {
        // Lays the list out at a fixed 1080 by 4000 size so RecyclerView creates its child views.
        // getChildAt counts attached children, which match adapter positions only while the list
        // is unscrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(i);
    }

    protected static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
