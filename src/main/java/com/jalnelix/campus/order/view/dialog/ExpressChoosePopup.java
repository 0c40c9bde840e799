/*
 * Shows the shipping companies in a focusable drop-down and reports the tapped one to its owner.
 * The constructor finds the list in the given root view, copies the companies into an
 * ExpressCompanyAdapter with the current selection passed along, and sets up dismissal. When the
 * adapter reports a pick, the popup dismisses itself, which fires onDismissed through the dismiss
 * listener, and then calls onCompanyChosen for a non-null company.
 */
package com.jalnelix.campus.order.view.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.adapter.ExpressCompanyAdapter;
import com.jalnelix.campus.order.vap.model.response.ExpressCompanyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup that lets the seller select a shipping company.
 */
public class ExpressChoosePopup extends PopupWindow {

    private ListView listView;
    private ExpressCompanyAdapter adapter;
    private Context context;
    private View rootView;
    private List<ExpressCompanyInfo> companies;
    private ExpressChooseCallback callback;
    private View pickerLayout;
    private ExpressCompanyInfo selected;

    public ExpressChoosePopup(Context context, View view, ExpressChooseCallback callback,
                              List<ExpressCompanyInfo> companies, ExpressCompanyInfo selected) {
        // -2 is WRAP_CONTENT for both width and height, and true makes the popup focusable.
        super(view, -2, -2, true);
        init(context, view, callback);
        setupList(companies, selected);
        configurePopup();
    }

    private void configurePopup() {
        setFocusable(true);
        setOutsideTouchable(true);
        // Setting a background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
    }

    /**
     * Public, but the constructor calls it before setupList, which needs listView and context
     * already set.
     */
    public void init(Context context, View root, ExpressChooseCallback callback) {
        this.context = context;
        rootView = root;
        this.callback = callback;
        pickerLayout = root.findViewById(R.id.layout_popwindow_select);
        listView = (ListView) root.findViewById(R.id.lv_express_choose);
    }

    private void setupList(List<ExpressCompanyInfo> companies, ExpressCompanyInfo selected) {
        bindAdapter(companies, selected);
    }

    private void bindAdapter(List<ExpressCompanyInfo> companies, ExpressCompanyInfo selected) {
        this.companies = new ArrayList();
        this.selected = new ExpressCompanyInfo();
        // The list is copied, so later changes to the caller's list do not reach the adapter; the
        // selected item is handed to the adapter as the same object.
        this.companies.addAll(companies);
        this.selected = selected;
        adapter = new ExpressCompanyAdapter(this.context, this.companies, createAdapterListener());
        adapter.setSelectedExpress(this.selected);
        listView.setAdapter(adapter);
    }

    private ExpressCompanyAdapter.OnExpressSelectListener createAdapterListener() {
        return new ExpressCompanyAdapter.OnExpressSelectListener() {
            @Override
            public void onExpressSelected(ExpressCompanyInfo company) {
                onCompanyPicked(company);
            }
        };
    }

    private void onCompanyPicked(ExpressCompanyInfo company) {
        // dismiss runs the dismiss listener, so the owner receives onDismissed before
        // onCompanyChosen; a null company yields only the dismissal.
        dismiss();
        if (callback != null && company != null) {
            callback.onCompanyChosen(company);
        }
    }

    public interface ExpressChooseCallback {
        void onDismissed();                                                         // dismissed

        void onCompanyChosen(ExpressCompanyInfo company);                                                    // company selected
    }
}
