/*
 * Shows goods items in a RecyclerView and runs the per-item actions: preview, edit, share, status
 * change and delete. The mode fixed at construction picks the overlay image and decides whether
 * the status button sends status 1 or 2. Binding reads flags stored on each item (isfold,
 * isOperationHide, isSelect), so the expanded toolbar, the select box and the selection survive
 * view recycling. Status and delete requests bracket their work with the listener's onActionStart
 * and onActionEnd. On server success, removeItemsById drops the affected items and calls
 * onActionEmpty when none are left.
 */
package com.jalnelix.campus.commodity.managepage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koudai.lib.util.DensityUtils;
import com.jalnelix.campus.base.dialog.ConfirmDialog;
import com.jalnelix.campus.base.dialog.ShareDialog;
import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.commodity.R;
import com.jalnelix.campus.commodity.util.ErrorMessageUtil;
import com.jalnelix.campus.commodity.util.ToastUtil;
import com.jalnelix.campus.commodity.vap.base.CommodityVapBase;
import com.jalnelix.campus.commodity.vap.changeitemstatus.ChangeItemStatusRequest;
import com.jalnelix.campus.commodity.vap.changeitemstatus.ChangeItemStatusService;
import com.jalnelix.campus.commodity.vap.deleteitem.DeleteItemRequest;
import com.jalnelix.campus.commodity.vap.deleteitem.DeleteItemService;
import com.jalnelix.campus.commodity.vap.getitemlist.GetItemListResponse;
import com.jalnelix.vap.android.Status;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类功能描述
 * 1.管理页面Adapter
 */

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    private Context context;
    /**
     * Mode 0 shows only the main image, 1 adds the sellout overlay, and 2 adds the undercarriage
     * overlay and turns the status button into the carriage action. Any other value loads no main
     * image in the switch of bindItemViewHolder.
     */
    private int mode = 0;
    private List<GetItemListResponse> items;

    private ItemActionListener actionListener;


    private ItemAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public void setActionListener(ItemActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Each call returns a new adapter whose mode stays fixed for its whole life.
     */
    public static ItemAdapter newInstance(Context context, int mode) {
        synchronized (ItemAdapter.class) {
            return new ItemAdapter(context, mode);
        }
    }

    /**
     * The list is created on the first call; later calls append after the existing items and
     * redraw.
     */
    public void addItems(List<GetItemListResponse> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Notifies only when a list exists, so before any addItems this call does nothing.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null before any items were added; once the list exists, an out-of-range position
     * throws IndexOutOfBoundsException.
     */
    public GetItemListResponse getItem(int position) {
        return (items != null ? items.get(position) : null);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wdc_commodity_manage_itemview, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Ids are matched in list order. With list [A, X, B] and ids [A, B], A is removed at index 0,
     * and the search for B resumes at index 0, where B is found at index 1 after the shift.
     */
    private void removeItemsById(List<String> itemIds) {
        //查找位置不回到开头，下一个id从上次删除的位置继续查找
        int j = 0;
        if (items != null) {
            for (int i = 0; i < itemIds.size(); i++) {
                // The size is read again for each id because every removal shortens the list.
                int ite = items.size();
                for (; j < ite; j++) {
                    if (TextUtils.equals(items.get(j).itemId, itemIds.get(i))) {
                        items.remove(items.get(j));
                        break;
                    }
                }
            }
            // onActionEmpty fires only when removals leave the list empty, and it fires before the
            // redraw.
            if (items.size() == 0 && actionListener != null) {
                actionListener.onActionEmpty();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 修改商品状态网络请求
     */
    public void changeItemsStatus(boolean isAvail, final List<String> itemIds) {
        if (actionListener != null) {
            actionListener.onActionStart();
        }
        ChangeItemStatusRequest request = new ChangeItemStatusRequest();
        ChangeItemStatusService service = new ChangeItemStatusService(context);
        request.itemIds = itemIds;
        if (isAvail) {
            request.changeItemStatus = 1;
        } else {
            request.changeItemStatus = 2;
        }
        service.changeItemStatus(request, new CommodityVapBase.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                // When the server answers false, a system-error toast is shown and the list stays
                // unchanged.
                if (isSuccess) {
                    ToastUtil.showToast(context, context.getString(R.string.wdc_commodity_manage_succuss_tip));
                    // The changed items are taken out of this adapter's list, which may trigger
                    // onActionEmpty.
                    removeItemsById(itemIds);
                } else {
                    ToastUtil.showToast(context, context.getString(R.string.wdc_commodity_system_error));
                }
                if (actionListener != null) {
                    actionListener.onActionEnd();
                }
            }

            @Override
            public void onFailure(Status status) {
                // The failure toast text comes from the status description passed through
                // ErrorMessageUtil, and the list is left as it was.
                ToastUtil.showToast(context, ErrorMessageUtil.getErrorMessage(status.getDescription()));
                if (actionListener != null) {
                    actionListener.onActionEnd();
                }
            }
        });
    }

    /**
     * 商品删除
     */
    public void deleteItem(final String itemId) {
        if (actionListener != null) {
            actionListener.onActionStart();
        }
        DeleteItemRequest request = new DeleteItemRequest();
        request.itemId = itemId;
        new DeleteItemService(context).deleteItem(request, new CommodityVapBase.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                if (isSuccess) {
                    ToastUtil.showToast(context, context.getString(R.string.wdc_commodity_manage_succuss_tip));
                    removeItemsById(Collections.singletonList(itemId));
                } else {
                    ToastUtil.showToast(context, context.getString(R.string.wdc_commodity_system_error));
                }
                if (actionListener != null) {
                    actionListener.onActionEnd();
                }
            }

            @Override
            public void onFailure(Status status) {
                ToastUtil.showToast(context, ErrorMessageUtil.getErrorMessage(status.getDescription()));
                if (actionListener != null) {
                    actionListener.onActionEnd();
                }
            }
        });
    }

    /**
     * Returns the first non-empty line of a possibly multi-line title, so "\n\nShoes\nred" gives
     * "Shoes". Null or empty input is returned as is. Input made only of newlines, such as "\n\n",
     * splits into no parts and is also returned unchanged.
     */
    private String firstNonEmptyLine(String input) {
        if (!TextUtils.isEmpty(input)) {
            String str[] = input.split("\n");
            for (String string : str) {
                if (!TextUtils.isEmpty(string)) {
                    return string;
                }
            }
        }
        return input;
    }

    /**
     * 具体的绑定操作
     */
    public void bindItemViewHolder(final ItemViewHolder holder, final int position) {
        if (items != null) {
            final GetItemListResponse item = items.get(position);
            // Every known mode loads the main image. Modes 1 and 2 also make the overlay visible
            // with their own drawable.
            switch (mode) {
                case 0:
                    holder.mainImage.loadUrl(item.itemMainImg);
                    break;
                case 1:
                    holder.mainImage.loadUrl(item.itemMainImg);
                    holder.transparentBg.setVisibility(View.VISIBLE);
                    holder.transparentBg.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_commodity_manage_sellout_bg));
                    break;
                case 2:
                    holder.mainImage.loadUrl(item.itemMainImg);
                    holder.transparentBg.setVisibility(View.VISIBLE);
                    holder.transparentBg.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_commodity_manage_undercarriage_bg));
                    break;
            }
            // Only the first non-empty title line is shown in the row, while sharing uses the full
            // title.
            holder.descriptText.setText(firstNonEmptyLine(item.itemTitle));
            holder.priceText.setText(item.itemPrice);
            holder.salesText.setText(String.valueOf(item.itemSold));
            holder.stockText.setText(String.valueOf(item.itemStock));

            // itemIsFx picks the distribution icon over the shop icon. The same flag later blocks
            // both edit and status change with a tip toast.
            if (item.itemIsFx) {
                holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_commodity_manage_distribution));
            } else {
                holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_commodity_manage_shop));
            }

            // isfold lives on the item, so a rebound row shows the toolbar the way the user last
            // left it. A folded row shows the more icon and hides foldLayout.
            if (item.isfold) {  //操作栏所处状态
                holder.operationImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_commodity_manage_item_more));
                holder.foldLayout.setVisibility(View.GONE);
            } else {
                holder.operationImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_commodity_manage_item_fold));
                holder.foldLayout.setVisibility(View.VISIBLE);
            }

            // In select mode the operation area becomes INVISIBLE, so it keeps its space, and the
            // select box appears while the image loses its left margin. Otherwise the margin is 15
            // dp converted to pixels.
            if (item.isOperationHide) {
                holder.operationWrap.setVisibility(View.INVISIBLE);
                holder.singleSelectWrap.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mainImageWrap.getLayoutParams();
                layoutParams.leftMargin = 0;
                holder.mainImageWrap.setLayoutParams(layoutParams);
            } else {
                holder.operationWrap.setVisibility(View.VISIBLE);
                holder.singleSelectWrap.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mainImageWrap.getLayoutParams();
                layoutParams.leftMargin = DensityUtils.dpToPx(context, 15f);
                holder.mainImageWrap.setLayoutParams(layoutParams);
            }

            if (item.isSelect) {
                holder.selectImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_commodity_selector_cate_item_selected));
            } else {
                holder.selectImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_commodity_selector_cate_item_un_selected));
            }

            // In mode 2 the button offers carriage, otherwise undercarriage, matching the status
            // chosen in onConfirm below.
            if (mode != 2) {
                holder.undercarriageText.setText(context.getString(R.string.wdc_commodity_manage_undercarriage));
                holder.undercarriageImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_commodity_manage_undercarriage));
            } else {
                holder.undercarriageText.setText(context.getString(R.string.wdc_commodity_manage_carriage));
                holder.undercarriageImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_commodity_manage_carriage));
            }
            //预览
            holder.previewWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtTracker.trackClick("Goods_MoreToPreview_Click");
                    UrlRouter.openUrl(context, item.itemPreviewAddr);
                }
            });
            //编辑
            holder.editWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtTracker.trackClick("Goods_MoreToEdit_Click");
                    // Distribution items cannot be edited here; the handler shows a tip and stops.
                    if (item.itemIsFx) {
                        ToastUtil.showToast(context, context.getString(R.string.wdc_commodity_manage_fx_operation_tip));
                        return;
                    }
                    // The whole item is passed as a Serializable under the key "item" to the route
                    // built for good/edit.
                    String url = UrlRouter.buildRouteUrl("good/edit");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item", item);
                    UrlRouter.navigate(context, url, bundle);
                }
            });
            //分享
            holder.shareWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtTracker.trackClick("Goods_MoreToShare_Click");
                    new ShareDialog.ShareDialogBuilder(context)
                            .setTitle(item.itemTitle)
                            .setContent(context.getString(R.string.wdc_commodity_manage_share_tip))
                            .setImageUrl(item.itemMainImg)
                            .setLink(item.itemPreviewAddr)
                            .build()
                            .show();
                }
            });
            //上下架
            holder.undercarriageWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Distribution items cannot change status; the handler shows the same tip as
                    // for editing.
                    if (item.itemIsFx) {
                        ToastUtil.showToast(context, context.getString(R.string.wdc_commodity_manage_fx_operation_tip));
                        return;
                    }

                    // The confirm text and the tracked click name both depend on whether mode 2
                    // relists or the other modes delist.
                    final ConfirmDialog confirmDialog = new ConfirmDialog(context);
                    if (mode == 2) {
                        UtTracker.trackClick("Goods_MoreToSJ_Click");
                        confirmDialog.setMessage(context.getString(R.string.wdc_commodity_manage_carriage_tip));
                    } else {
                        UtTracker.trackClick("Goods_MoreToXJ_Click");
                        confirmDialog.setMessage(context.getString(R.string.wdc_commodity_manage_undercarriage_tip));
                    }

                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            confirmDialog.dismiss();
                            // An item without an id cannot be sent, so a tip is shown and no
                            // request is made.
                            if (item.itemId == null) {
                                ToastUtil.showToast(context, context.getString(R.string.wdc_commodity_classify_item_null_id_tip));
                                return;
                            }
                            // Mode 2 sends isAvail true, which becomes status 1; every other mode
                            // sends false, which becomes status 2.
                            if (mode == 2) {
                                List<String> ids = new ArrayList<>();
                                ids.add(item.itemId);
                                changeItemsStatus(true, ids);
                            } else {
                                List<String> ids = new ArrayList<>();
                                ids.add(item.itemId);
                                changeItemsStatus(false, ids);
                            }
                        }
                    });

                    confirmDialog.show();
                }
            });

            //删除
            holder.deleteWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtTracker.trackClick("Goods_MoreToDelete_Click");
                    final ConfirmDialog confirmDialog = new ConfirmDialog(context);
                    confirmDialog.setMessage(context.getString(R.string.wdc_commodity_manage_delete_tip));
                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Sends the delete request, then dismisses the dialog. The result
                            // arrives later through deleteItem's callback.
                            deleteItem(item.itemId);
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                }
            });

            //操作栏按钮
            holder.operationWrap.setOnClickListener(new View.OnClickListener() {
                // Toggles the action toolbar with a 300 ms height animation and stores the new
                // state on the item for later binds. The context is cast to Activity, so the
                // adapter must be created with an Activity context.
                @Override
                public void onClick(View v) {
                    if (item.isfold) {
                        UtTracker.trackClick("Goods_More_Click");
                        holder.operationImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_commodity_manage_item_fold));
                        AnimationHelper.toggleExpand((Activity) context, holder.foldLayout, true, 300);
                        item.isfold = false;
                    } else {
                        holder.operationImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_commodity_manage_item_more));
                        AnimationHelper.toggleExpand((Activity) context, holder.foldLayout, false, 300);
                        item.isfold = true;
                    }
                }
            });

            //选中事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection toggles only while the select box is visible, which binding sets
                    // from item.isOperationHide. The icon is updated in place without notifying
                    // the adapter.
                    if (holder.singleSelectWrap != null && holder.singleSelectWrap.getVisibility() == View.VISIBLE) {
                        if (item.isSelect) {
                            holder.selectImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_commodity_selector_cate_item_un_selected));
                            item.isSelect = false;
                        } else {
                            holder.selectImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wdc_commodity_selector_cate_item_selected));
                            item.isSelect = true;
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    /**
     * Holds one row's views, looked up once by id when the row view is inflated.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView selectImage = null;

        public WdImageView mainImage = null;

        public ImageView transparentBg = null;

        public ImageView undercarriageImage = null;

        public ImageView typeImage = null;

        public TextView descriptText = null;

        public TextView priceText = null;

        public TextView stockText = null;

        public TextView salesText = null;

        public TextView undercarriageText = null;

        public LinearLayout operationWrap = null;

        public ImageView operationImage = null;

        public RelativeLayout mainImageWrap;

        public LinearLayout foldLayout;

        public LinearLayout previewWrap;

        public LinearLayout editWrap;

        public LinearLayout shareWrap;

        public LinearLayout undercarriageWrap;

        public LinearLayout deleteWrap;

        public LinearLayout singleSelectWrap;


        public ItemViewHolder(View itemView) {
            super(itemView);
            selectImage = (ImageView) itemView.findViewById(R.id.wdc_commodity_single_select_img);
            mainImage = (WdImageView) itemView.findViewById(R.id.wdc_commodity_manage_main_img);
            mainImageWrap = (RelativeLayout) itemView.findViewById(R.id.wdc_commodity_manage_main_img_wrap);
            transparentBg = (ImageView) itemView.findViewById(R.id.wdc_commodity_manage_transparent_bg);
            typeImage = (ImageView) itemView.findViewById(R.id.wdc_commodity_manage_type);
            descriptText = (TextView) itemView.findViewById(R.id.wdc_commodity_manage_descript);
            priceText = (TextView) itemView.findViewById(R.id.wdc_commodity_manage_price);
            stockText = (TextView) itemView.findViewById(R.id.wdc_commodity_manage_stock);
            salesText = (TextView) itemView.findViewById(R.id.wdc_commodity_manage_sales);
            operationWrap = (LinearLayout) itemView.findViewById(R.id.wdc_commodity_manage_operation_wrap);
            undercarriageImage = (ImageView) itemView.findViewById(R.id.wdc_commodity_manage_undercarriage_img);
            undercarriageText = (TextView) itemView.findViewById(R.id.wdc_commodity_manage_undercarriage_tv);
            operationImage = (ImageView) itemView.findViewById(R.id.wdc_commodity_manage_operation);
            foldLayout = (LinearLayout) itemView.findViewById(R.id.wdc_commodity_item_fold_layout);
            previewWrap = (LinearLayout) itemView.findViewById(R.id.wdc_commodity_manage_preview_wrap);
            editWrap = (LinearLayout) itemView.findViewById(R.id.wdc_commodity_manage_edit_wrap);
            shareWrap = (LinearLayout) itemView.findViewById(R.id.wdc_commodity_manage_share_wrap);
            undercarriageWrap = (LinearLayout) itemView.findViewById(R.id.wdc_commodity_manage_undercarriage_wrap);
            deleteWrap = (LinearLayout) itemView.findViewById(R.id.wdc_commodity_manage_delete_wrap);
            singleSelectWrap = (LinearLayout) itemView.findViewById(R.id.wdc_commodity_single_select_img_wrap);
        }
    }


    /**
     * onActionStart and onActionEnd bracket each status or delete request. onActionEmpty fires
     * when successful removals leave no items in the list.
     */
    public interface ItemActionListener {

        void onActionStart();

        void onActionEnd();

        void onActionEmpty();

    }
}
