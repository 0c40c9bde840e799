package com.qualator.configcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnelix.campus.server.StandIn;
import com.qualator.network.vap.core.VapManager;
import com.qualator.network.vap.core.configuration.VapConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigCenterTest {
    /**
     * Null until the listener fires; volatile so the await loop on the test thread sees a write
     * made on the delivering thread.
     */
    private volatile Object changed;

    /**
     * The start fetches the whole config; a key set later on the server comes back through the
     * X-ConfVer header of the next response.
     */
    @Test
    public void keySetOnTheServerReachesListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.start(app);
        ConfigCenter center = ConfigCenter.getInstance();
        center.init(app);
        VapManager.getInstance().init(app, VapConfig.builder().setSignatureEnabled(true)
                .setSignatureCode(201962120).setVerbose(false).build());
        // The cache version is only set once the start-up fetch has stored the whole config, so
        // splash_theme_code can be read right after this wait.
        assertTrue(StandIn.await(() -> center.getCacheVersion() != null));
        assertEquals("0", center.fetch("splash_theme_code", String.class));

        center.addListener("campus_test_key", (key, value) -> changed = value);
        StandIn.setConfig("{\"campus_test_key\":\"on\"}");
        // Waits 600 ms before asking again, the same pause the other config tests use between a
        // server change and the next request.
        Thread.sleep(600);
        // Any VAP call will do: the request and its null callback matter only because the response
        // carries the config version that triggers the key's reload.
        VapManager.getInstance().getService(VapService.class).getConfig(new BaseService.GetConfigRequest(), null);
        assertTrue(StandIn.await(() -> changed != null));
        assertEquals("on", changed);
        assertEquals("on", center.fetch("campus_test_key", String.class));
    }
}
