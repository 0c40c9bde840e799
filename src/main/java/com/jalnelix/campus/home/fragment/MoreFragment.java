/*
 * Runs the settings menu: five route rows and a logout button all send their clicks to one
 * onClick, which branches on the view ID. Branches open internal routes or a web page, start the
 * login module's mobile input, launch feedback, or confirm logout before logging out and straight
 * back in. Views and the context are bound in onViewCreated, so onClick relies on that having run,
 * and onResume reports the seller ID to the tracker as ComSourceFragment does.
 */
package com.jalnelix.campus.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalnelix.android.feedback.FeedbackManager;
import com.jalnelix.campus.base.dialog.ConfirmDialog;
import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.ui.WDCampusBaseActivity;
import com.jalnelix.campus.base.ui.WDCampusMutiStatusBaseFragment;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.base.view.RouteView;
import com.jalnelix.campus.home.R;
import com.jalnelix.login.LoginManager;

/**
 * 更多
 */
public class MoreFragment extends WDCampusMutiStatusBaseFragment implements View.OnClickListener {

    private RouteView setPasswordView;
    private RouteView newsNotificationView;
    private RouteView helpView;
    private RouteView feedbackView;
    private RouteView aboutView;
    private Button logOutButton;
    /**
     * Set from getActivity in onViewCreated and used by the routing, feedback and dialog calls in
     * onClick.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof WDCampusBaseActivity) {
            WDCampusBaseActivity baseActivity = (WDCampusBaseActivity) getActivity();
            baseActivity.initToolbar();
            baseActivity.setToolbarTitle("更多");
        }
        // Captured before any listener is set, so a click always finds a context.
        context = getActivity();
        setPasswordView = (RouteView) view.findViewById(R.id.set_password);
        setPasswordView.setOnClickListener(this);
        newsNotificationView = (RouteView) view.findViewById(R.id.news_notification);
        newsNotificationView.setOnClickListener(this);
        helpView = (RouteView) view.findViewById(R.id.help);
        helpView.setOnClickListener(this);
        feedbackView = (RouteView) view.findViewById(R.id.feedback);
        feedbackView.setOnClickListener(this);
        aboutView = (RouteView) view.findViewById(R.id.about);
        aboutView.setOnClickListener(this);
        logOutButton = (Button) view.findViewById(R.id.log_out);
        logOutButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        reportSellerId();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.wdc_home_fr_more;
    }

    @Override
    public void onClick(View v) {
        // An ID that matches no branch does nothing; the notification branch is the one branch
        // that records no click.
        int id = v.getId();
        if (id == R.id.set_password) {
            LoginManager.getInstance().showInputMobile(getActivity());
            UtTracker.trackClick("GengDuo_Password_Click");
        } else if (id == R.id.news_notification) {
            UrlRouter.open(context, UrlRouter.buildUrl("home/notification"));
        } else if (id == R.id.help) {
            // Opens a fixed absolute web address instead of a route built by UrlRouter.buildUrl.
            UrlRouter.open(context, "https://pages.example/gaia/3213/da426616.html");
            UtTracker.trackClick("GengDuo_Help_Click");
        } else if (id == R.id.feedback) {
            UtTracker.trackClick("GengDuo_Feedback_Click");
            // Colors are set on the shared FeedbackManager before each start.
            FeedbackManager.getInstance().setColors(new int[]{R.color.colorPrimary});
            try {
                // The shop logo from the login response is passed along; if reading it throws, for
                // example with no login response, feedback still starts with null in its place.
                String commonFb = LoginManager.getInstance().getLoginResponse().info.shopLogo;
                FeedbackManager.getInstance().startFeedback(context, commonFb);
            } catch (Exception e) {
                e.printStackTrace();
                FeedbackManager.getInstance().startFeedback(context, null);
            }

        } else if (id == R.id.log_out) {
            UtTracker.trackClick("GengDuo_Exit_Click");
            // Declared final so the confirm callback can dismiss this same dialog; the listener is
            // attached after show.
            final ConfirmDialog confirmDialog = new ConfirmDialog(context);
            confirmDialog.setMessage(getResources().getString(R.string.wdc_home_logout_dialog));
            confirmDialog.show();
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Logs out, immediately opens login again with this context, and only then
                    // closes the dialog.
                    LoginManager.getInstance().logout();
                    LoginManager.getInstance().login(context, 111);
                    confirmDialog.dismiss();
                }
            });
        } else if (id == R.id.about) {
            UtTracker.trackClick("GengDuo_About_Click");
            UrlRouter.open(context, UrlRouter.buildUrl("home/about"));
        }
    }

    @Override
    public String getPageName() {
        return "GengDuo_Page";
    }

    private void reportSellerId() {

        // As in ComSourceFragment, a failure reading the login response is printed and null is
        // reported as the seller ID.
        String sellerId = null;
        try {
            sellerId = LoginManager.getInstance().getLoginResponse().info.sellerId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtTracker.updatePageProperties("SellerID", sellerId);
    }
}
