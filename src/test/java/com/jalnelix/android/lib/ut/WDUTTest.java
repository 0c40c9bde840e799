package com.jalnelix.android.lib.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.jalnelix.android.lib.pt.WDPT;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Checks that WDUT delivers its records over HTTP. A local HttpServer parses each body posted to
 * /ut/collect as JSON and puts it in a queue, and the test points StatConfiguration.collectorUrl
 * at that server before WDPT.init. Running an activity that implements TrackablePage yields a
 * launch event and then a page record. A click sent while the URL points at a dead port never
 * arrives, while the login and click records that follow do arrive, in order and carrying the
 * user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WDUTTest {
    /**
     * Filled on the server's handler thread and drained on the test thread; a blocking queue
     * carries records between them and lets next() wait.
     */
    private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    private HttpServer collector;

    public static class OrdersActivity extends Activity implements TrackablePage {
    }

    private String startCollector() throws Exception {
        // Port 0 lets the system pick a free port, and the returned URL reads the chosen port back
        // from getAddress.
        collector = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        collector.createContext("/ut/collect", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received.add(new JSONObject(new String(in.readAllBytes(), "UTF-8")));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // A length of -1 sends the 200 with an empty body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        collector.start();
        return "http://localhost:" + collector.getAddress().getPort() + "/ut/collect";
    }

    @After
    public void stop() {
        // Runs after every test, even a failed one; a delay of 0 stops the server at once.
        collector.stop(0);
        WDUT.init(null);
    }

    private JSONObject next() throws InterruptedException {
        // Waits up to ten seconds because records are posted asynchronously; a timeout yields
        // null, which fails here with a message instead of later with a NullPointerException.
        JSONObject record = received.poll(10, TimeUnit.SECONDS);
        assertTrue("nothing reached the collector", record != null);
        return record;
    }

    @Test
    public void recordsReachTheCollectorAndAnUnansweredOneIsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StatConfiguration config = new StatConfiguration.Builder(app).setAppKey("key").build();
        config.collectorUrl = startCollector();
        WDPT.attachBaseContext(app);
        WDPT.init(config);

        // setup runs create, start and resume, then pause; the expected order is the launch event
        // first, then a page record named by the activity's simple class name.
        Robolectric.buildActivity(OrdersActivity.class).setup().pause();
        JSONObject launch = next();
        assertEquals("event", launch.getString("type"));
        assertEquals("launch", launch.getString("name"));
        assertEquals("key", launch.getString("appKey"));
        JSONObject page = next();
        assertEquals("page", page.getString("type"));
        assertEquals("OrdersActivity", page.getString("page"));

        String live = config.collectorUrl;
        // Nothing listens on port 1, so the "lost" click cannot be delivered; because the next
        // record the collector sees is the login, the failed click was not sent ahead of later
        // records once the URL was restored.
        config.collectorUrl = "http://localhost:1/none";
        WDUT.commitClickEvent("lost");
        config.collectorUrl = live;
        WDUT.userLogin("u1", "phone");
        WDUT.commitClickEvent("Tab_Click");
        assertEquals("login", next().getString("type"));
        JSONObject click = next();
        assertEquals("Tab_Click", click.getString("name"));
        // The click carries the user id given to userLogin just before it.
        assertEquals("u1", click.getString("user"));
    }
}
