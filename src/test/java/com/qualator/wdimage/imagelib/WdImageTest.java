package com.qualator.wdimage.imagelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.FadeDrawable;
import com.facebook.drawee.drawable.ForwardingDrawable;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ReusingBitmapFactory.class)
public class WdImageTest {

    private HttpServer server;
    private String base;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] bytes = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/pic.png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) out.write(bytes);
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();

        Application app = RuntimeEnvironment.getApplication();
        // SoLoader (started by Fresco) reads the native library folder, which Robolectric leaves unset
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        // as CampusLauncher.initImageLoader with the default image config (webp 1, client 1)
        ImageLibOptions options = ImageLibOptions.newBuilder().setCacheName("wdcampus").setDebug(false)
                .setImageFormat("webp").setClientTypeEnabled(true).build();
        ImageConfig.getInstance().init(app, options);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the window manager's "app visible", which Robolectric does not send: drawees attach only then
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        idle();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private <T extends WdImageView> T show(T view) {
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 150));
        idle();
        return view;
    }

    private static boolean failureShown(WdImageView view) {
        ForwardingDrawable root = (ForwardingDrawable) view.getHierarchy().getTopLevelDrawable();
        return ((FadeDrawable) root.getCurrent()).isLayerOn(5);
    }

    @Test
    public void wdImageViewShowsAPictureServedOnLocalhost() throws Exception {
        WdImageView view = show(new WdImageView(activity));
        view.loadUrl(base + "/pic.png");
        await(() -> view.getHierarchy().hasImage());

        WdImageView missing = show(new WdImageView(activity));
        missing.setFailureImg(new ColorDrawable(Color.GRAY));
        missing.loadUrl(base + "/none.png");
        await(() -> failureShown(missing));
    }
}
