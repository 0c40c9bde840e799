/*
 * Robolectric tests of the image library as the app's start sets it up: WdImageView loading, URL
 * rewriting recorded in ImageConfig's URL map, fetching without a view through
 * FrescoFetchBehavior, and the zoomable drawees' pinch zoom, tile decoding and layout attributes.
 * setUp launches the app, opens a bare Activity marked visible, and uploads two blank PNGs through
 * UploadManager to get URLs served on localhost. Loading runs on background threads, so tests poll
 * with await, which alternates 20 ms of main-looper time with 10 ms sleeps. ReusingBitmapFactory
 * is installed as a shadow, so decodes that pass inBitmap get that bitmap back at the decoded
 * size.
 */
package com.qualator.wdimage.imagelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.FadeDrawable;
import com.facebook.drawee.drawable.ForwardingDrawable;
import com.jalnelix.campus.AppStart;
import com.qualator.upload.UploadCallback;
import com.qualator.upload.UploadManager;
import com.qualator.upload.model.Status;
import com.qualator.upload.model.UploadResult;
import com.qualator.wdimage.imagelib.fetch.FetchRequestBuilder;
import com.qualator.wdimage.imagelib.fetch.FrescoFetchBehavior;
import com.qualator.wdimage.imagelib.load.callback.ImageLoadCallback;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;
import com.qualator.wdimage.imagelib.view.zoomable.TileDecoder;
import com.qualator.wdimage.imagelib.view.zoomable.ZoomableDrawee;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReusingBitmapFactory.class)
public class WdImageTest {

    /** The campus stand-in's image service; pictures uploaded there and one it does not hold. */
    private String base;
    /**
     * A 400x300 picture.
     */
    private String pic;
    /**
     * A 1600x1200 picture, large enough for the deep-zoom tile test.
     */
    private String big;
    private String none;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // the app's start sets the library up (CampusLauncher.initImageLoader, default image config)
        AppStart.launchUntilGranted();
        // setup() takes the activity through create, start and resume, so it has a window for
        // content views.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the window manager's "app visible", which Robolectric does not send: drawees attach only then
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        idle();
        pic = upload(png(400, 300));
        big = upload(png(1600, 1200));
        base = pic.substring(0, pic.indexOf("/img/"));
        none = base + "/img/none";
    }

    /** Through the app's upload library: the URL the stand-in serves the picture at. */
    private String upload(byte[] png) throws Exception {
        File file = File.createTempFile("pic", ".png");
        Files.write(file.toPath(), png);
        // A one-element array lets the anonymous callback hand the URL out. If the upload fails,
        // url stays null and await's assertion fails.
        String[] url = new String[1];
        UploadManager.getInstance(activity).upload(file, new UploadCallback<UploadResult>() {
            public void onProgress(long current, long total, boolean done) {}
            public void onSuccess(UploadResult result) { url[0] = result.schemeUrl; }
            public void onFailure(Status status, Throwable throwable) {}
        });
        await(() -> url[0] != null);
        return url[0];
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank RGB image; only its width and height matter to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    private static void idle() {
        // Advances the main looper's clock by 20 ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds, about 5 s of real time and 10 s of looper time; if the condition is
        // still false afterwards, the assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private <T extends WdImageView> T show(T view) {
        // Replacing the content view detaches the previously shown view and lays this one out at
        // 200x150.
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 150));
        idle();
        return view;
    }

    private static boolean layerShown(WdImageView view, int layer) {
        // The top-level drawable is expected to wrap a FadeDrawable whose layer index selects
        // placeholder, image, failure, retry and so on.
        ForwardingDrawable root = (ForwardingDrawable) view.getHierarchy().getTopLevelDrawable();
        return ((FadeDrawable) root.getCurrent()).isLayerOn(layer);
    }

    private static boolean utLogged(String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WDUT")) {
            boolean all = true;
            for (String part : parts) all &= item.msg.replace("\\/", "/").contains(part);
            if (all) return true;
        }
        return false;
    }

    /** Through the start's Fresco, its OkHttp fetcher and cache stats reporter. */
    @Test
    public void wdImageViewShowsAPictureServedOnLocalhost() throws Exception {
        String url = pic;
        WdImageView view = show(new WdImageView(activity));
        view.loadUrl(url);
        await(() -> view.getHierarchy().hasImage());
        // OkHttpFetcher reports size and time of the download under the url asked for
        assertTrue(utLogged("\"original_url\":\"" + url, "\"result\":\"1\"", "\"cacheType\":\"0\""));
        WdImageView second = show(new WdImageView(activity));
        second.loadUrl(url);
        await(() -> second.getHierarchy().hasImage());
        // CacheStatsReporter reports the bitmap cache hit
        assertTrue(utLogged("\"final_url\":\"" + url, "\"cacheType\":\"1\""));

        WdImageView local = show(new WdImageView(activity));
        // A framework drawable resource, loaded without any network fetch.
        local.loadResource(android.R.drawable.ic_delete);
        await(() -> local.getHierarchy().hasImage());

        WdImageView missing = show(new WdImageView(activity));
        missing.setFailureImg(new ColorDrawable(Color.GRAY));
        missing.loadUrl(none);
        await(() -> layerShown(missing, 5)); // the failure image

        WdImageView retry = show(new WdImageView(activity));
        retry.setTapToRetry(true);
        retry.getHierarchy().setRetryImage(new ColorDrawable(Color.BLUE));
        retry.loadUrl(none);
        await(() -> layerShown(retry, 4)); // the retry image, which a tap answers
    }

    @Test
    public void imageHostUrlsAreRewrittenAndOthersKept() {
        // not on a window: the request is built but nothing is fetched
        WdImageView view = new WdImageView(activity);
        // The URL map goes from the rewritten URL to the one asked for: a 350x120 request on this
        // host becomes ".webp?h=300&w=300".
        view.loadUrl("http://wd.picstore.example/a/b.jpg", 350, 120);
        assertEquals("http://wd.picstore.example/a/b.jpg",
                ImageConfig.getInstance().getUrlMap().get("http://wd.picstore.example/a/b.jpg.webp?h=300&w=300"));
        // Here the key keeps 350x120, drops the query ?w=10 and ends with cp=1.
        view.loadUrlWithOptions("http://img1.picstore.example/c.png?w=10", "webp", 350, 120, true, null, null, null, null);
        assertEquals("http://img1.picstore.example/c.png?w=10",
                ImageConfig.getInstance().getUrlMap().get("http://img1.picstore.example/c.png.webp?h=120&w=350&cp=1"));
        // A URL on the local server is not rewritten and maps to itself.
        view.loadUrl(base + "/a.jpg", 100, 100);
        assertEquals(base + "/a.jpg", ImageConfig.getInstance().getUrlMap().get(base + "/a.jpg"));

        ImageConfig.getInstance().setClientEnabled(false); // the config centre's "client" switch off
        view.loadUrl("http://wd.picstore.example/d.jpg", 350, 120);
        // With the switch off, even the rewriting host maps to itself.
        assertEquals("http://wd.picstore.example/d.jpg",
                ImageConfig.getInstance().getUrlMap().get("http://wd.picstore.example/d.jpg"));
    }

    @Test
    public void frescoFetchBehaviorDecodesWithoutAView() throws Exception {
        List<String> results = new ArrayList<>();
        ImageLoadCallback callback = new ImageLoadCallback() {
            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                results.add(url + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }

            @Override
            public void onFailure(String url) {
                results.add(url + " failed");
            }

            @Override
            public void onCancel(String url) {
                results.add(url + " cancelled");
            }
        };
        // One URL that decodes and one the server does not hold; the results are checked with
        // contains, because the callbacks may arrive in either order.
        for (String url : new String[]{pic, none}) {
            FetchRequestBuilder.fromUri(Uri.parse(url)).setBehavior(new FrescoFetchBehavior())
                    .setCallBack(callback).build().execute();
        }
        await(() -> results.size() == 2);
        // The bitmap must have the uploaded size. With inBitmap set, that depends on
        // ReusingBitmapFactory reconfiguring the reused bitmap.
        assertTrue(results.contains(pic + " 400x300"));
        assertTrue(results.contains(none + " failed"));
    }

    @Test
    public void zoomableViewZoomsOnAPinch() throws Exception {
        RegionDecodeZoomableDrawee view = new RegionDecodeZoomableDrawee(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 300));
        idle();
        view.loadUri(Uri.parse(pic));
        // Also waits until the view knows the picture's full 400 px width, not only that an image
        // is shown.
        await(() -> view.getHierarchy().hasImage() && view.getOriginImageWidth() == 400);

        pinch(view);

        float[] values = new float[9];
        view.getZoomMatrix().getValues(values);
        // The pinch spreads the fingers from 200 to 380 px, a 1.9 ratio; only a scale above 1.3 is
        // required.
        assertTrue(values[Matrix.MSCALE_X] > 1.3f);
        RectF bounds = view.applyScaleTransform(new RectF());
        // The 400x300 picture fits the 300x300 view at 300 px wide, so the transformed bounds must
        // be 300 times the scale, within 1 px.
        assertEquals(300 * values[Matrix.MSCALE_X], bounds.width(), 1f);
    }

    @Test
    public void deepZoomDrawsDecodedTiles() throws Exception {
        RegionDecodeZoomableDrawee view = new RegionDecodeZoomableDrawee(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 300));
        idle();
        view.loadUri(Uri.parse(big));
        await(() -> view.getHierarchy().hasImage() && view.getOriginImageWidth() == 1600);
        // Three pinches in a row push the zoom far enough for the view to ask for tiles.
        for (int i = 0; i < 3; i++) pinch(view);

        // The tile cache is a private field, read by reflection.
        TileDecoder tiles = ReflectionHelpers.getField(view, "tileDecoder");
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        view.draw(canvas); // asks for the visible tiles of level 1 (300 image px, sampled by 2)
        // Passes once any of the first 36 tile indexes of level 1 has a decoded tile.
        await(() -> IntStream.range(0, 36).anyMatch(i -> tiles.getTile(tiles.getTileKey(1, i)) != null));
    }

    private static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        // One finger at x 50, then a second at 250 (span 200). Ten moves 10 ms apart widen the
        // span by 18 px each, up to 380. The fingers then lift at x -40 and 340.
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 1, 200));
        // The pointer index 1 goes into the action's index bits: ACTION_POINTER_DOWN (5) with 1 <<
        // 8 gives 0x105.
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(touch(t + 10 * i, MotionEvent.ACTION_MOVE, 2, 200 + 18 * i));
        }
        view.dispatchTouchEvent(touch(t + 110, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 380));
        view.dispatchTouchEvent(touch(t + 110, MotionEvent.ACTION_UP, 1, 380));
    }

    /** Fingers on a horizontal line through the view's centre, span apart. */
    private static MotionEvent touch(long time, int action, int count, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 goes left and pointer 1 right of x 150, e.g. span 200 puts them at 50 and
            // 250, both at y 150, the centre of a 300x300 view.
            coords[i].x = 150 + (i == 0 ? -span : span) / 2;
            coords[i].y = 150;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Meta state 0, button state 0, x and y precision 1, device id 0, edge flags 0,
        // touchscreen source, flags 0.
        return MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void layoutAttributesReachTheViews() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.zoomable_drawee_focus_crop, "true")
                .addAttribute(com.facebook.drawee.R.attr.placeholderImage, "@android:color/black")
                .build();
        ZoomableDrawee view = new ZoomableDrawee(activity, attrs);
        // The placeholder comes from the attribute alone, before any load.
        assertTrue(view.getHierarchy().hasPlaceholderImage());
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 200));
        idle();
        view.loadUrl(pic);
        await(() -> view.getHierarchy().hasImage());
        // focus crop fills the square view with the 4:3 picture
        RectF bounds = view.applyScaleTransform(new RectF());
        // Crop scale is max(200/400, 200/300) = 0.667, so the 400x300 picture becomes 267x200 and
        // fills the view's height.
        assertEquals(200, bounds.height(), 1f);
        assertEquals(267, bounds.width(), 1f);
    }
}
