/*
 * Offers a fixed list of order types or order states in a drop-down, chosen by the action passed
 * to the constructor, and forwards the seller's pick to a callback. CHOOSE_TYPE shows the four
 * type labels, and any other action shows the three state labels. A pick is forwarded when
 * non-null, and then the popup dismisses itself; the dismiss listener sends onTypeDismissed for
 * CHOOSE_TYPE or onStateDismissed for CHOOSE_STATE, so the chosen callback arrives first and the
 * dismissed one second. An action other than these two gets state labels but no dismissed
 * callback.
 */
package com.jalnelix.campus.order.view.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalnelix.campus.order.R;
import com.jalnelix.campus.order.adapter.OrderChooseAdapter;
import com.jalnelix.campus.order.common.OrderConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Popup that lets the seller choose order type or state.
 */
public class OrderChoosePopup extends PopupWindow {
    /**
     * Shared static label lists; each popup copies the one it uses into its own list before
     * handing it to the adapter.
     */
    private static List<String> typeOptions = Arrays.asList("所有订单", "自营订单", "货到付款",
                                                            "分销订单");
    private static List<String> stateOptions = Arrays.asList("已完成", "退款中", "已关闭");
    private OrderConstants.OrderChooseAction action;
    private OrderChooseAdapter adapter;
    private OrderChooseCallback callback;
    private Context context;
    private View pickerLayout;
    private View rootView;
    private List<String> stateItems;
    private List<String> typeItems;
    private ListView listView;

    public OrderChoosePopup(Context context, View view, OrderConstants.OrderChooseAction action, OrderChooseCallback callback) {
        // -2 is WRAP_CONTENT for both width and height, and true makes the popup focusable.
        super(view, -2, -2, true);
        // init must run first, because setupItems needs listView, context and action already set.
        init(context, view, action, callback);
        // Only CHOOSE_TYPE gets the type labels; every other action, including null, falls through
        // to the state labels.
        if (OrderConstants.OrderChooseAction.CHOOSE_TYPE == action) {
            setupItems(action, typeOptions);
        } else {
            setupItems(action, stateOptions);
        }
        configurePopup();
    }

    private void configurePopup() {
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                if (callback != null) {
                    // Picks the dismissed callback by the stored action, so both a pick and an
                    // outside touch end with the matching dismissed call.
                    if (action == OrderConstants.OrderChooseAction.CHOOSE_TYPE) {
                        callback.onTypeDismissed();
                    } else if (action == OrderConstants.OrderChooseAction.CHOOSE_STATE) {
                        callback.onStateDismissed();
                    }
                }
            }
        });
    }

    public void init(Context context, View root, OrderConstants.OrderChooseAction action, OrderChooseCallback callback) {
        this.context = context;
        this.action = action;
        rootView = root;
        this.callback = callback;
        pickerLayout = root.findViewById(R.id.layout_popwindow_select);
        listView = (ListView) root.findViewById(R.id.lv_order_choose);
    }

    /**
     * Repeats the constructor's CHOOSE_TYPE test, so the type labels always reach bindTypeItems
     * and everything else reaches bindStateItems.
     */
    private void setupItems(OrderConstants.OrderChooseAction action, List<String> items) {
        if (OrderConstants.OrderChooseAction.CHOOSE_TYPE == action) {
            bindTypeItems(items);
        } else {
            bindStateItems(items);
        }
    }

    private void bindTypeItems(List<String> items) {
        typeItems = new ArrayList();
        typeItems.addAll(items);
        adapter = new OrderChooseAdapter(context, typeItems, action, createAdapterListener());
        listView.setAdapter(adapter);
    }

    private void bindStateItems(List<String> items) {
        stateItems = new ArrayList();
        stateItems.addAll(items);
        adapter = new OrderChooseAdapter(context, stateItems, action, createAdapterListener());
        listView.setAdapter(adapter);
    }

    /**
     * One listener serves both modes; OrderChooseAdapter receives the action and decides which
     * method it calls.
     */
    private OrderChooseAdapter.OnChooseListener createAdapterListener() {
        return new OrderChooseAdapter.OnChooseListener() {
            @Override
            public void onTypeChosen(OrderConstants.OrderType type) {
                onTypePicked(type);
            }

            @Override
            public void onStateChosen(OrderConstants.OrderState state) {
                onStatePicked(state);
            }
        };
    }

    private void onTypePicked(OrderConstants.OrderType type) {
        if (callback != null && type != null) {
            callback.onTypeChosen(type);
        }
        // Dismisses after the callback, the reverse of ExpressChoosePopup; a null pick still
        // dismisses, and only the dismissed callback fires.
        dismiss();
    }

    private void onStatePicked(OrderConstants.OrderState state) {
        if (callback != null && state != null) {
            callback.onStateChosen(state);
        }
        dismiss();
    }

    public interface OrderChooseCallback {
        void onTypeDismissed();                                                            //  type dismissed

        void onStateChosen(OrderConstants.OrderState state);                                                            //  state selected

        void onTypeChosen(OrderConstants.OrderType type);                                                            //  type selected

        void onStateDismissed();                                                            //  state dismissed
    }
}
