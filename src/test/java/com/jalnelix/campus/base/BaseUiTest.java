package com.jalnelix.campus.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnelix.campus.base.dialog.ConfirmDialog;
import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.ui.WDCampusBaseActivity;
import com.jalnelix.campus.base.ui.WDCampusBaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Covers the shared UI base classes under a plain Application. WDCampusBaseActivity puts the
 * page's content under a toolbar that has a title and a back button, and it decodes URL query
 * parameters. WDCampusBaseFragment fills its own content area with its layout and reports its page
 * name. ConfirmDialog sends its two buttons to separate listeners. UrlRouter resolves wdc routes
 * through intent filters and starts them for a result. Each test builds PageActivity, whose only
 * content is a TextView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseUiTest {

    public static class PageActivity extends WDCampusBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new TextView(this));
        }
    }

    @Test
    public void baseActivityPutsPageUnderToolbarWithTitleAndBack() {
        // The data URL carries name=a%20b, and getUrlParam below returns it decoded as "a b".
        PageActivity activity = Robolectric.buildActivity(PageActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("wdc://wdcampus/x?name=a%20b"))).setup().get();
        ViewGroup titleWrap = (ViewGroup) activity.findViewById(R.id.wdc_base_toolbar_title_wrap);
        TextView title = (TextView) titleWrap.getChildAt(0);
        // Before setToolbarTitle is called, the title shows the app name.
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        activity.setToolbarTitle("订单");
        assertEquals("订单", title.getText().toString());
        assertEquals("a b", activity.getUrlParam("name"));
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.wdc_base_layout_wrap);
        // The TextView given to setContentView lands inside the base layout's content wrapper
        // rather than replacing the layout.
        assertTrue(content.getChildAt(0) instanceof TextView);

        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.wdc_base_toolbar);
        // The back control is found by its type; clicking each ImageButton in the toolbar must
        // finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    public static class ListFragment extends WDCampusBaseFragment {
        @Override
        public int getContentLayoutId() {
            return R.layout.wdc_base_toast;
        }
    }

    @Test
    public void baseFragmentFillsItsContentArea() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        ListFragment fragment = new ListFragment();
        // commitNow adds the fragment synchronously, so its view exists for the lookups below.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.wdc_base_layout_wrap, fragment).commitNow();
        ViewGroup content = (ViewGroup) fragment.getView().findViewById(R.id.wdc_base_fm_layout_content);
        // The first child having the id wdc_base_wording from wdc_base_toast shows that the
        // fragment's layout was inflated into its content area.
        assertEquals(R.id.wdc_base_wording, content.getChildAt(0).getId());
        // The page name is the fragment's simple class name.
        assertEquals("ListFragment", fragment.getPageName());
    }

    @Test
    public void confirmDialogConfirmsAndCancels() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        // Counts confirm calls at index 0 and cancel calls at index 1; an array is used because
        // lambdas can only capture effectively final locals.
        final int[] calls = new int[2];
        ConfirmDialog dialog = new ConfirmDialog(activity).setMessage("确认退出？").setConfirmText("退出")
                .setOnConfirmListener(() -> calls[0]++)
                .setOnExitListener(() -> calls[1]++);
        dialog.show();
        assertEquals("确认退出？", ((TextView) dialog.findViewById(R.id.wdc_base_confirm_dialog_sub_title)).getText().toString());
        TextView submit = (TextView) dialog.findViewById(R.id.wdc_base_confirm_dialog_submit);
        assertEquals("退出", submit.getText().toString());

        submit.performClick();
        assertEquals(1, calls[0]);
        // Confirm runs its listener but leaves the dialog showing, whereas cancel both runs its
        // listener and dismisses the dialog.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.wdc_base_confirm_dialog_cancel).performClick();
        assertEquals(1, calls[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void urlRouterOpensRouteThroughNavForResult() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        ComponentName target = new ComponentName(activity, PageActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("wdc");
        filter.addDataAuthority("wdcampus", null);
        // Pattern type 0 is PatternMatcher.PATTERN_LITERAL, so only the exact path "/shop/create"
        // matches.
        filter.addDataPath("/shop/create", 0);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);

        assertTrue(UrlRouter.openShopSetup(activity, 10001));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, started.requestCode);
        assertEquals("wdc://wdcampus/shop/create", started.intent.getDataString());
        // The router resolved the URL to the registered component and set that component on the
        // intent it started.
        assertEquals(target, started.intent.getComponent());
        // A route with no matching filter makes open return false instead of starting anything.
        assertFalse(UrlRouter.open(activity, UrlRouter.buildUrl("no/such/page")));
        // Runs whatever the failed open posted to the main looper before the test ends.
        ShadowLooper.idleMainLooper();
    }
}
