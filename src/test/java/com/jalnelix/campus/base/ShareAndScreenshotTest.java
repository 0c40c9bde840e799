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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.campus.base.dialog.ShareDialog;
import com.jalnelix.campus.base.util.ScreenshotHelper;
import com.jalnelix.campus.base.util.ShareContent;
import com.jalnelix.campus.server.StandIn;
import com.qualator.share.util.SocialShareUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareAndScreenshotTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The share channels hand the share to the chosen app, or say it is not installed. */
    @Test
    public void shareReachesTheIntentItBuilds() throws Exception {
        // as CampusLauncher.initShare sets the library up at the start
        SocialShareUtil.init(app, (BitmapDrawable) app.getResources().getDrawable(R.drawable.wdc_base_logo),
                "YOUR_SHARE_APP_ID", "YOUR_WECHAT_APP_ID", "", new int[]{R.layout.share_dialog_wdb,
                        R.layout.share_view_wdb, R.drawable.share_icon_sina, R.drawable.share_icon_weixin,
                        R.drawable.share_icon_weixin_friend, R.drawable.share_qq, R.drawable.share_icon_qzone});
        SocialShareUtil.setBackground(R.drawable.share_transparent);
        // WeChat is installed, QQ is not
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wechat);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wechat, send);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialog dialog = new ShareDialog.ShareDialogBuilder(host).setTitle("小店").setContent("来逛逛")
                .setImageUrl("http://localhost/logo.png").setLink("https://localhost/shop/1").build();
        dialog.show();
        ViewGroup channels = (ViewGroup) dialog.getWindow().getDecorView().findViewWithTag("share_channels");
        assertEquals(5, channels.getChildCount());
        channels.getChildAt(0).performClick();
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.tencent.mm", shared.getPackage());
        assertEquals("小店\n来逛逛\nhttps://localhost/shop/1", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());

        dialog.show();
        channels.getChildAt(2).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());

        new ShareContent.Builder(host).setBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)).build()
                .shareBitmapToFriend();
        Uri picture = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.jalnelix.campus.share/share/bitmap.png", picture.toString());
        assertTrue(new File(app.getCacheDir(), "share/bitmap.png").length() > 0);
    }

    /** A view is saved as a PNG in the app's own external folder, which needs no permission. */
    @Test
    public void screenshotIsSaved() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(host);
        view.setText("QR");
        host.setContentView(view, new ViewGroup.LayoutParams(120, 60));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final File[] saved = new File[1];
        ScreenshotHelper.create().setView(view).shot(new ScreenshotHelper.ShotCallback() {
            @Override
            public void onSuccess(File file) {
                saved[0] = file;
            }

            @Override
            public void onError(String error) {
                fail(error);
            }
        });
        assertTrue(StandIn.await(() -> saved[0] != null));
        assertTrue(saved[0].getPath(), saved[0].getPath().startsWith(app.getExternalCacheDir().getPath() + "/QrCode/"));
        byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(saved[0].toPath()), 4);
        assertEquals("\u0089PNG", new String(head, java.nio.charset.StandardCharsets.ISO_8859_1));
    }
}
