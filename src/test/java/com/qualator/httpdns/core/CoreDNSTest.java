package com.qualator.httpdns.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnelix.campus.server.StandIn;
import com.qualator.httpdns.model.Domain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreDNSTest {

    @Test
    public void whiteListedHostIsResolvedThroughTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.start(app);
        CoreDNS dns = CoreDNS.getInstance();
        dns.init(app, false);
        dns.setEnableHttpDns(true);
        dns.preLoadAll();
        // The answer for the HTTP DNS host itself is kept as the server's address for next time.
        assertTrue(StandIn.await(() -> dns.getCachedHttpDnsUrl() != null));

        Domain domain = dns.getDomain("https://localhost/shop");
        String ip = InetAddress.getByName("localhost").getHostAddress();
        assertEquals(ip, domain.ips.get(0).ip);
        assertEquals("https://localhost/shop".replace("localhost", ip), dns.getReplacedUrl("https://localhost/shop"));
    }
}
