/*
 * Drives a multi-status activity through its states under Robolectric, with no server involved.
 * The image library is initialised, then a small subclass with a plain content view is set up. The
 * test switches it from content to loading, then to a network error whose retry button brings the
 * content back, and ends with a loading dialog. The retry step depends on the subclass's
 * onRetryClick override, which counts calls and shows the content again.
 */
package com.jalnelix.campus.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.campus.base.dialog.LoadingDialog;
import com.jalnelix.campus.base.ui.WDCampusMutiStatusBaseActivity;
import com.qualator.wdimage.imagelib.ImageConfig;
import com.qualator.wdimage.imagelib.ImageLibOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MultiStatusTest {

    /**
     * Minimal subclass: it gives the base a content view and answers retry by counting and showing
     * content, so the test can tell that the retry button reached this override.
     */
    public static class ListActivity extends WDCampusMutiStatusBaseActivity {
        /**
         * Number of onRetryClick calls; the test expects exactly one after its single click.
         */
        int retries;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Any view will do here; the test only looks at the base's content wrap and tip
            // container, not at this view.
            setContentView(new TextView(this));
        }

        @Override
        public void onRetryClick(View view, int type) {
            retries++;
            // This call is what makes the content wrap visible and the tip container gone after
            // the retry click.
            showContent();
        }
    }

    @Test
    public void multiStatusActivitySwitchesLoadingErrorRetryAndContent() {
        Application app = RuntimeEnvironment.getApplication();
        // SoLoader (started by Fresco) reads the native library folder, which Robolectric leaves unset
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        // The native folder set just above has to be in place before this call, and both come
        // before the activity is built.
        ImageConfig.getInstance().init(app, ImageLibOptions.newBuilder().setCacheName("wdcampus").build());
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        View content = activity.findViewById(R.id.wdc_base_layout_wrap);
        ViewGroup tip = (ViewGroup) activity.findViewById(R.id.wdc_base_layout_wrap_tip);
        assertEquals(View.VISIBLE, content.getVisibility());

        // Loading hides the content wrap and puts the loading image into the tip container.
        activity.showLoading();
        assertEquals(View.GONE, content.getVisibility());
        assertNotNull(tip.findViewById(R.id.loading_img));

        activity.showNetworkError();
        // The error view replaces the loading view instead of adding to it, so the tip container
        // holds one child.
        assertEquals(1, tip.getChildCount());
        tip.findViewById(R.id.wdc_base_refresh).performClick();
        assertEquals(1, activity.retries);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, tip.getVisibility());

        // The dialog is read from Robolectric's record of the most recently shown dialog.
        activity.showLoadingDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
    }
}
