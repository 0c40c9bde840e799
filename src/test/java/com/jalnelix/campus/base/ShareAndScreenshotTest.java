/*
 * Checks the share dialog, the bitmap share and the screenshot helper against the launched app.
 * setUp launches the app and clears the recorded activity starts, so each getNextStartedActivity
 * in a test sees only intents its own clicks produced. The share test registers one target
 * activity in the package manager, clicks channels in the dialog and reads the started intents and
 * toasts. The screenshot test lays a view out, saves it through the shot helper and waits for its
 * asynchronous callback, once with the storage permission and once without.
 */
package com.jalnelix.campus.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.campus.AppStart;
import com.jalnelix.campus.base.dialog.ShareDialog;
import com.jalnelix.campus.base.util.ScreenshotHelper;
import com.jalnelix.campus.base.util.ShareContent;
import com.jalnelix.campus.server.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareAndScreenshotTest {
    /**
     * The launched application; its shadow records started activities, granted permissions and
     * toasts.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // the app as started: the share setup is part of its delayed work (CampusLauncher.initShare)
        AppStart.launch();
        app = AppStart.app();
        // Drops intents started during launch, so the first getNextStartedActivity in a test
        // returns that test's own intent.
        shadowOf(app).clearNextStartedActivities();
    }

    /** The share channels hand the share to the chosen app, or say it is not installed. */
    @Test
    public void shareReachesTheIntentItBuilds() throws Exception {
        // WeChat is installed, QQ is not
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wechat);
        // The target activity only answers a send intent if it has a filter for ACTION_SEND with
        // the default category and any data type, as built here.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wechat, send);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialog dialog = new ShareDialog.ShareDialogBuilder(host).setTitle("小店").setContent("来逛逛")
                .setImageUrl("http://localhost/logo.png").setLink("https://localhost/shop/1").build();
        dialog.show();
        ViewGroup channels = (ViewGroup) dialog.getWindow().getDecorView().findViewWithTag("share_channels");
        // The dialog lists five channels; index 0 is the installed app, index 2 the one that is
        // not installed.
        assertEquals(5, channels.getChildCount());
        channels.getChildAt(0).performClick();
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.tencent.mm", shared.getPackage());
        // The text extra joins title, content and link with newlines, in that order.
        assertEquals("小店\n来逛逛\nhttps://localhost/shop/1", shared.getStringExtra(Intent.EXTRA_TEXT));
        // A handled channel click dismisses the dialog, which is why it is shown again before the
        // next click.
        assertFalse(dialog.isShowing());

        dialog.show();
        channels.getChildAt(2).performClick();
        // For the missing app nothing is started; the only effect is a toast.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());

        // The bitmap share writes the image under the cache folder's share directory and sends it
        // as a content URI under the app's share authority.
        new ShareContent.Builder(host).setBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)).build()
                .shareBitmapToFriend();
        Uri picture = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.jalnelix.campus.share/share/bitmap.png", picture.toString());
        assertTrue(new File(app.getCacheDir(), "share/bitmap.png").length() > 0);
    }

    /**
     * A view is saved as a PNG: under <external>/wdcampus with the storage permission the start
     * asked for, else (SDK 29 on, where it is never granted) in the app's own external folder.
     */
    @Test
    public void screenshotIsSaved() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(host);
        view.setText("QR");
        host.setContentView(view, new ViewGroup.LayoutParams(120, 60));
        // Idling the main looper lets the 120 by 60 view lay out, so it has a size to draw.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With the permission in place the file lands in the wdcampus QrCode folder.
        assertTrue(shot(view).getPath().contains("/wdcampus/QrCode/"));

        // Denying the permission makes the helper fall back to the QrCode folder under the app's
        // external cache directory.
        shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File saved = shot(view);
        assertTrue(saved.getPath(), saved.getPath().startsWith(app.getExternalCacheDir().getPath() + "/QrCode/"));
        // Only the first four bytes are read and compared with the header the next assertion
        // expects.
        byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(saved.toPath()), 4);
        assertEquals("\u0089PNG", new String(head, java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    private static File shot(TextView view) throws Exception {
        // One-slot array, so the anonymous callback can hand back the file it receives.
        final File[] saved = new File[1];
        ScreenshotHelper.create().setView(view).shot(new ScreenshotHelper.ShotCallback() {
            @Override
            public void onSuccess(File file) {
                saved[0] = file;
            }

            @Override
            public void onError(String error) {
                // An error callback fails the test at once with the helper's message.
                fail(error);
            }
        });
        // The file arrives asynchronously, so the condition polled here holds only once the
        // callback has stored it; if it never does, the assertion fails.
        assertTrue(StandIn.await(() -> saved[0] != null));
        return saved[0];
    }
}
