/*
 * Collects shipping details for one order and submits the seller's delivery request. The
 * constructor seeds the company list with a local entry of expressType 0, the type that needs no
 * tracking number, selects it, and starts loading the real companies from the server. Tapping the
 * header opens ExpressChoosePopup over that list, and the picked company decides whether the
 * tracking-number row is shown. Commit sends the selected company and the typed number and swaps
 * in a committing layout; on success it broadcasts the delivered order, dismisses and records a
 * tracking click. setOrder must be called before commit, since the request reads
 * orderDetail.orderId.
 */
package com.jalnelix.campus.order.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.common.OrderTrackingKeys;
import com.jalnelix.campus.order.vap.api.OrderApi;
import com.jalnelix.campus.order.vap.model.request.ReqDeliverOrderBySeller;
import com.jalnelix.campus.order.vap.model.response.ExpressCompanyInfo;
import com.jalnelix.campus.order.vap.model.response.OrderDetail;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit express dialog
 */
public class EditExpressDialog extends Dialog implements View.OnClickListener {
    private ImageView closeButton;                                                                 // close
    private ImageView loadingIcon;
    private TextView commitButton;                                                                 // commit
    private View committingLayout;                                                                 // commit loading
    private EditText expressNoInput;                                                               // express id
    /**
     * 1 selects the detail tracking key and 0 the list key in reportDeliver; other values record
     * nothing.
     */
    private int type;
    private View idLayout;                                                                         // express id layout
    private TextView tipView;                                                                      // tip
    private TextView headTextView;                                                                 // express selector head
    private View headView;                                                                         // express selector
    private Context context;
    /**
     * Starts as defaultCompany and is replaced only by a non-null pick, so it is never null after
     * construction; onCommitClick and submitDeliver depend on that.
     */
    private ExpressCompanyInfo selectedCompany;                                               // selected express
    /**
     * The list handed to the picker. defaultCompany stays first, and a successful non-empty load
     * appends the server's companies after it.
     */
    private List<ExpressCompanyInfo> companies = new ArrayList();
    private ExpressCompanyInfo defaultCompany = null;
    private OrderDetail orderDetail;
    /**
     * True only after a load returned a non-empty list. A failed load resets it, and while it is
     * false and no load is pending, opening the picker requests the list again.
     */
    private boolean expressLoaded = false;
    /**
     * True from the start of a company-list request until either callback runs; while set, a
     * header tap does not start a second request.
     */
    private boolean expressLoading = false;

    public EditExpressDialog(Context context) {
        super(context, R.style.wdc_order_dialog);
        setContentView(R.layout.wdc_order_dialog_edit_express);
        this.context = context;
        configureWindow();
        bindViews();
        // Must precede loadExpressCompanies so the local entry sits first in the list and
        // selectedCompany is set before any callback or tap.
        addDefaultCompany();
        loadExpressCompanies();
        bindListeners();
    }

    public void setOrder(OrderDetail order, int type) {
        this.type = type;
        orderDetail = order;
    }

    private void configureWindow() {
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.width = -1;
        // Width and height are both -1 (MATCH_PARENT), so this dialog fills the window, where the
        // close and contact dialogs set only the width.
        attrs.height = -1;
        getWindow().setAttributes(attrs);
        getWindow().setBackgroundDrawableResource(R.color.wdc_order_dialog_trans);
    }

    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.img_order_edit_express_close);
        expressNoInput = (EditText) findViewById(R.id.et_order_edit_express_id);
        commitButton = (TextView) findViewById(R.id.tv_order_edit_express_commit);
        idLayout = findViewById(R.id.view_order_edit_express_id);
        tipView = (TextView) findViewById(R.id.tv_order_edit_express_tip);
        headView = findViewById(R.id.view_order_edit_express_head);
        headTextView = (TextView) findViewById(R.id.tv_order_edit_express_head_text);
        committingLayout = findViewById(R.id.layout_order_edit_express_committing);
        loadingIcon = (ImageView) findViewById(R.id.img_order_edit_express_committing);
        Animation rotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        // The rotation starts at construction, not at submit time.
        loadingIcon.startAnimation(rotateAnim);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        expressNoInput.setOnClickListener(this);
        // Only ASCII letters and digits can be typed: for example SF123 is accepted, but the dash
        // in SF-123 is rejected.
        expressNoInput.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        headView.setOnClickListener(this);
    }

    private void loadExpressCompanies() {
        expressLoading = true;
        VapManager.getInstance().getService(OrderApi.class).queryExpressCompanyList(OrderApi.LOCK,
                                                                                    new SafeApiCallback<List<ExpressCompanyInfo>>((Activity) context) {
                                                                                        @Override
                                                                                        public void onSuccess(List<ExpressCompanyInfo> result) {
                                                                                            expressLoading = false;
                                                                                            // A null result or an empty list leaves
                                                                                            // expressLoaded false without showing the tip, so
                                                                                            // the next header tap requests the list again.
                                                                                            if (result == null) {
                                                                                                Log.e("EditExpressDialog", "OrderExpressInfoLists = null");
                                                                                            } else {
                                                                                                Log.e("EditExpressDialog", "OrderExpressInfoLists = " + result.toString());
                                                                                                if (result != null && result.size() > 0) {
                                                                                                    expressLoaded = true;
                                                                                                    addCompanies(result);
                                                                                                }
                                                                                            }
                                                                                        }

                                                                                        @Override
                                                                                        public void onFailure(Status status, VapException exception) {
                                                                                            expressLoading = false;
                                                                                            Log.e("EditExpressDialog", "OrderExpressInfoLists vapResponse= " + exception.toString());
                                                                                            // Failure shows the server's description in the tip
                                                                                            // line and clears expressLoaded, so a later header
                                                                                            // tap retries the load.
                                                                                            showLoadError(status);
                                                                                        }
                                                                                    });
    }

    private void showLoadError(Status status) {
        expressLoaded = false;
        tipView.setVisibility(View.VISIBLE);
        // Only a null description falls back to the fixed text; an empty one sets empty text.
        if (status.getDescription() != null) {
            tipView.setText(status.getDescription());
        } else {
            tipView.setText("发货失败");
        }
    }

    @Override
    public void onClick(View v) {
        // All four views registered in bindListeners share this listener and are told apart by id;
        // any other id does nothing.
        int id = v.getId();

        if (id == R.id.img_order_edit_express_close) {
            dismiss();

        } else if (id == R.id.et_order_edit_express_id) {
            onExpressNoClick();

        } else if (id == R.id.view_order_edit_express_head) {
            showCompanyPicker();

        } else if (id == R.id.tv_order_edit_express_commit) {                      // commit
            onCommitClick();
        }
    }

    private void addCompanies(List<ExpressCompanyInfo> companyList) {
        companies.addAll(companyList);
    }

    private void addDefaultCompany() {
        defaultCompany = new ExpressCompanyInfo();
        defaultCompany.expressCode = 3;
        defaultCompany.defaultExpress = "";
        defaultCompany.expressTypeDesc = "无需物流";
        // expressType 0 is the value onCommitClick, submitDeliver and updateIdVisibility treat as
        // needing no tracking number.
        defaultCompany.expressType = 0;
        companies.add(defaultCompany);
        // Selected from the start, so a seller who never opens the picker commits with this entry
        // and no number check.
        selectedCompany = defaultCompany;
    }

    private void showCompanyPicker() {
        // The picker opens only if expressLoaded is true at the second check. Otherwise this tap
        // only requests the list, unless a request is already pending.
        if (!expressLoaded && !expressLoading) {
            loadExpressCompanies();
        }
        if (expressLoaded) {
            View popupView = LayoutInflater.from(context).inflate(R.layout.wdc_order_dialog_select_express, null);
            // Each tap builds a new popup from the current list and selection, and the popup
            // copies the list into its own.
            ExpressChoosePopup picker = new ExpressChoosePopup(context, popupView, createPickerCallback(), companies, selectedCompany);
            // Passed as the y offset of showAsDropDown: the negated dimension moves the popup up
            // from headView's bottom edge by that many pixels.
            int xPad = -context.getResources().getDimensionPixelSize(R.dimen.wdc_order_choose_state_dialog_yoffset);
            picker.showAsDropDown(headView, 0, xPad);
        }
    }

    /**
     * Acts only when the hint currently holds the empty-number message set by showIdError. It then
     * clears the field, restores the normal hint and colors, and shows the standard tip again;
     * otherwise a tap on the field changes nothing.
     */
    private void onExpressNoClick() {
        Resources res = context.getResources();
        if (res.getString(R.string.wdc_order_edit_express_id_null_tip).equals(expressNoInput.getHint().toString())) {
            expressNoInput.setText("");
            expressNoInput.setHint(R.string.wdc_order_edit_express_id_hint);
            expressNoInput.setHintTextColor(res.getColor(R.color.wdc_order_edit_express_id_hint));
            expressNoInput.setHighlightColor(res.getColor(R.color.wdc_order_edit_express_id));
            expressNoInput.setTextColor(res.getColor(R.color.wdc_order_edit_express_id));
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(res.getString(R.string.wdc_order_edit_express_tip));
        }
    }

    private void onCommitClick() {                                                          // commit click
        // expressType 0 submits without looking at the field; any other type needs non-empty text,
        // or the error hint is shown and nothing is sent.
        if (selectedCompany.expressType == 0) {                                      // need no express
            submitDeliver();
        } else if (TextUtils.isEmpty(expressNoInput.getText().toString())) {                 // express id is null
            showIdError();
        } else {
            submitDeliver();
        }
    }

    /**
     * The error appears only through the hint and its color, which show because this runs only
     * when the field is empty.
     */
    private void showIdError() {
        Resources res = context.getResources();
        expressNoInput.setHint(res.getString(R.string.wdc_order_edit_express_id_null_tip));
        expressNoInput.setHintTextColor(res.getColor(R.color.wdc_order_edit_express_id_null_tip));
        expressNoInput.setHighlightColor(res.getColor(R.color.wdc_order_edit_express_id));
    }

    private void submitDeliver() {
        // Swaps the commit button for the committing layout and disables it, so no repeat submit
        // can start before a callback answers; failure swaps them back.
        committingLayout.setVisibility(View.VISIBLE);
        commitButton.setVisibility(View.GONE);
        commitButton.setClickable(false);
        ReqDeliverOrderBySeller request = new ReqDeliverOrderBySeller();
        // Requires setOrder to have supplied the order; without it orderDetail is null here.
        request.orderId = orderDetail.orderId;
        // expressTypeDesc is sent only for a real company. expressType, the typed number and
        // expressCode are sent in every case, so an expressType 0 commit also carries whatever
        // text the field holds.
        if (selectedCompany.expressType != 0) {
            request.expressTypeDesc = selectedCompany.expressTypeDesc;
        }
        request.expressType = selectedCompany.expressType;
        request.expressNo = expressNoInput.getText().toString();
        request.expressCode = selectedCompany.expressCode;
        VapManager.getInstance().getService(OrderApi.class).deliverOrderBySeller(request,
                                                                                 new SafeApiCallback<Boolean>((Activity) context) {
                                                                                     @Override
                                                                                     public void onSuccess(Boolean result) {
                                                                                         Log.e("EditExpressDialog", "DeliverRequest Successa Boolean = " + result.toString());
                                                                                         onDeliverSuccess();
                                                                                         commitButton.setClickable(true);
                                                                                     }

                                                                                     @Override
                                                                                     public void onFailure(Status status, VapException exception) {
                                                                                         Log.e("EditExpressDialog", "DeliverRequest Fail vapResponse = " + exception.toString());
                                                                                         // Failure keeps the dialog open and restores the
                                                                                         // commit button, so the seller can correct the input
                                                                                         // and commit again.
                                                                                         showSubmitError(status);
                                                                                         commitButton.setClickable(true);
                                                                                         commitButton.setVisibility(View.VISIBLE);
                                                                                         committingLayout.setVisibility(View.GONE);
                                                                                     }
                                                                                 });
    }


    /**
     * Same sequence as the close dialog: broadcast first, then dismiss, then the tracking click.
     */
    private void onDeliverSuccess() {
        broadcastDeliver();
        dismiss();
        reportDeliver();
    }

    private void broadcastDeliver() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers listen for this action and read the order from the orderDetail extra.
        intent.setAction("intent.action.deliveryOrder");
        intent.putExtra("orderDetail", orderDetail);
        context.sendBroadcast(intent);
    }

    private void reportDeliver() {
        if (type == 1) {
            UtTracker.trackClick(OrderTrackingKeys.detailDeliveredClick);
        } else if (type == 0) {
            UtTracker.trackClick(OrderTrackingKeys.listDeliveredClick);
        }
    }

    private void showSubmitError(Status status) {
        // A null or empty description leaves the tip as it was, so such a failure shows no new
        // message.
        if (!TextUtils.isEmpty(status.getDescription())) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(status.getDescription());
        }
    }

    /**
     * The picker reports through this object; closing the picker without a choice changes nothing
     * here.
     */
    private ExpressChoosePopup.ExpressChooseCallback createPickerCallback() {
        return new ExpressChoosePopup.ExpressChooseCallback() {
            @Override
            public void onCompanyChosen(ExpressCompanyInfo company) {
                onCompanySelected(company);
            }

            @Override
            public void onDismissed() {
            }
        };
    }

    /**
     * The header text is updated before selectedCompany changes, and both steps ignore a null
     * company.
     */
    private void onCompanySelected(ExpressCompanyInfo company) {
        applyCompanyName(company);
        setSelectedCompany(company);
    }

    private void applyCompanyName(ExpressCompanyInfo company) {
        if (company != null) {
            setCompanyName(company);
        }
    }

    private void setSelectedCompany(ExpressCompanyInfo company) {
        if (company != null) {
            selectedCompany = company;
            updateIdVisibility(selectedCompany);
        }
    }

    private void setCompanyName(ExpressCompanyInfo company) {
        headTextView.setText(company.expressTypeDesc);
    }

    /**
     * Decides from selectedCompany, which setSelectedCompany has just set to the picked company.
     * Type 0 hides the number row and tip; any other type shows them.
     */
    private void updateIdVisibility(ExpressCompanyInfo company) {
        Resources res = context.getResources();
        if (selectedCompany.expressType == 0) {  // none
            idLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        } else {                                                                    // default or real express
            idLayout.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            // Resetting the tip text here replaces any load or submit error that was showing.
            tipView.setText(res.getString(R.string.wdc_order_edit_express_tip));
        }
    }
}
