/*
 * Shows a list of product categories in a RecyclerView, with each row showing its item count in
 * normal mode, or edit and delete controls in edit mode. Categories enter the shared cateList
 * through addCates or addCate, and bindItem fills each row from that list. The edit and delete
 * dialogs check input, call the category services, and change cateList only when the service
 * reports success, then refresh every row. Reordering is handed off: a long press on a row's move
 * handle calls the registered OnSortListener, whose owner can reach the same list through
 * getCateList.
 */
package com.jalnelix.campus.commodity.classifypage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.campus.base.dialog.ConfirmDialog;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.commodity.R;
import com.jalnelix.campus.commodity.util.ErrorMessageUtil;
import com.jalnelix.campus.commodity.util.ToastUtil;
import com.jalnelix.campus.commodity.vap.base.CommodityVapBase;
import com.jalnelix.campus.commodity.vap.deletecate.DeleteCateRequest;
import com.jalnelix.campus.commodity.vap.deletecate.DeleteCateService;
import com.jalnelix.campus.commodity.vap.editcate.EditCateRequest;
import com.jalnelix.campus.commodity.vap.editcate.EditCateService;
import com.jalnelix.campus.commodity.vap.getcate.GetCateResponse;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.List;

public class ClassifyAdapter extends RecyclerView.Adapter {
    /**
     * Created lazily by the first add, so it stays null until then; getItemCount treats null as
     * zero rows.
     */
    private List<GetCateResponse> cateList;
    /**
     * Read only when a row is bound, so changing it alters rows already on screen only after they
     * are rebound.
     */
    private boolean editMode;
    private OnSortListener sortListener;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ClassifyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * The constructor is private, so this is the only way for other classes to create the adapter.
     */
    public static ClassifyAdapter newInstance(Context context) {
        synchronized (ClassifyAdapter.class) {
            return new ClassifyAdapter(context);
        }
    }

    private ClassifyAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends to any categories already held rather than replacing them; call clearCates first to
     * reload the list from scratch.
     */
    public void addCates(List<GetCateResponse> cate) {
        if (cateList == null) {
            cateList = new ArrayList<>();
        }

        cateList.addAll(cate);
        notifyDataSetChanged();
    }

    /**
     * Does nothing if no category was ever added, because the list is created only by an add.
     */
    public void clearCates() {
        if (cateList != null) {
            cateList.clear();
            notifyDataSetChanged();
        }
    }

    public void addCate(GetCateResponse cate) {
        if (cateList == null) {
            cateList = new ArrayList<>();
        }

        cateList.add(cate);
        notifyDataSetChanged();
    }

    /**
     * Compares names exactly, so case and spacing count, and it walks every row, including the one
     * being edited. That is why showEditDialog tests for an unchanged name before it calls this.
     */
    private boolean hasCateName(String name) {
        if (cateList != null) {
            int size = cateList.size();
            for (int i = 0; i < size; i++) {
                if (cateList.get(i).cateName.equals(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Runs four checks in order, and the first one that fails shows a toast and leaves the dialog
     * open so the user can correct the text. For example, " Books " on a category already named
     * "Books" trims to "Books" and gets the no-change toast, not the duplicate toast.
     */
    private void showEditDialog(final GetCateResponse cate) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(context.getString(R.string.wdc_commodity_classify_edit_dialog_title));
        dialog.setInputText(cate.cateName);
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                final String text = dialog.getInputText().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.showToast(context, context.getString(R.string.wdc_commodity_empty_name));
                } else if (text.length() > 20) {
                    ToastUtil.showToast(context, context.getString(R.string.wdc_commodity_over_count_name));
                } else if (text.equals(cate.cateName)) {
                    ToastUtil.showToast(context, context.getString(R.string.wdc_commodity_no_name_change));
                } else if (hasCateName(text)) {
                    ToastUtil.showToast(context, context.getString(R.string.wdc_commodity_has_same_name));
                }
                else {
                    // The request repeats the category's id and sortNum unchanged, so only the
                    // name is meant to change.
                    EditCateService editCateService = new EditCateService(context);
                    EditCateRequest request = new EditCateRequest();
                    request.cateId = cate.cateId;
                    request.cateName = text;
                    request.sortNum = cate.sortNum;
                    editCateService.editCate(request, new CommodityVapBase.Callback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            // The local name is updated only after the server returns true, so a
                            // rejected edit leaves the row showing the old name.
                            if (result) {
                                ToastUtil.showToast(context, context.getString(R.string.wdc_commodity_manage_succuss_tip));
                                cate.cateName = text;
                                notifyDataSetChanged();
                            } else {
                                ToastUtil.showToast(context, context.getString(R.string.wdc_commodity_system_error));
                            }
                        }

                        @Override
                        public void onFailure(Status status) {
                            ToastUtil.showToast(context, ErrorMessageUtil.getErrorMessage(status.getDescription()));
                        }
                    });

                    // Closes the dialog as soon as the request is sent, without waiting for the
                    // result; the outcome is reported only by toast.
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * The confirm step sends the delete request, and the row is removed only if the server answers
     * true.
     */
    private void showDeleteDialog(final long cateId, final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(context.getString(R.string.wdc_commodity_classify_delete_dialog_title));
        dialog.setMessage(context.getString(R.string.wdc_commodity_manage_delete));
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                DeleteCateRequest request = new DeleteCateRequest();
                DeleteCateService deleteCateService = new DeleteCateService(context);
                request.cateId = cateId;
                deleteCateService.deleteCate(request, new CommodityVapBase.Callback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        if (result) {
                            ToastUtil.showToast(context, context.getString(R.string.wdc_commodity_manage_succuss_tip));
                            // Removes the deleted category itself: a drag since the row was
                            // bound leaves the captured index on another row. It then refreshes
                            // every row so that rebinding gives the listeners the shifted indexes.
                            cateList.removeIf(c -> c.cateId == cateId);
                            notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(context, context.getString(R.string.wdc_commodity_system_error));
                        }
                    }

                    @Override
                    public void onFailure(Status status) {
                        ToastUtil.showToast(context, ErrorMessageUtil.getErrorMessage(status.getDescription()));
                    }
                });

                // As with editing, the dialog closes right after the request is sent, and failures
                // appear only as a toast.
                dialog.dismiss();
            }
        });
    }

    public ClassifyViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Passes false for attachToRoot because the RecyclerView attaches the row itself. The
        // parent is still given so the layout params from the item layout are kept.
        View v = LayoutInflater.from(context).inflate(R.layout.wdc_commodity_classify_itemview, parent, false);
        return new ClassifyViewHolder(v);
    }

    public void bindItem(ClassifyViewHolder holder, int position) {
        if (cateList != null) {
            // Uses the position argument, which matches the data being bound. The
            // delete listener below captures this same index.
            final int index = position;
            // The captured cate object, not the index, is what the edit click works on, so an edit
            // still reaches the right category after rows are reordered.
            final GetCateResponse cate = cateList.get(index);
            holder.titleView.setText(cate.cateName);
            // The format string fills in the category's itemNum, giving the count text shown
            // outside edit mode.
            String text = String.format(context.getResources().getString(R.string.wdc_commodity_classify_commodity_count), cate.itemNum);
            holder.countView.setText(text);

            if (editMode) {
                // The first category offers no edit or delete actions
                if (index == 0) {
                    holder.operateLayout.setVisibility(View.GONE);
                    // The count is hidden in every edit-mode row, and the first row also hides its
                    // actions, so it shows only its title.
                    holder.countView.setVisibility(View.GONE);
                } else {
                    holder.operateLayout.setVisibility(View.VISIBLE);
                    holder.countView.setVisibility(View.GONE);
                    // The listeners are replaced on each bind, because a recycled holder may still
                    // carry listeners bound to another category.
                    holder.editView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UtTracker.trackClick("Goods_FL_Edit_Click");
                            showEditDialog(cate);
                        }
                    });

                    holder.deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UtTracker.trackClick("Goods_FL_Delete_Click");
                            showDeleteDialog(cate.cateId, index);
                        }
                    });
                }
            } else {
                holder.operateLayout.setVisibility(View.GONE);
                holder.countView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero rather than failing when no list exists yet.
        return cateList != null ? cateList.size() : 0;
    }

    /**
     * Returns the adapter's own list, not a copy, so a caller that reorders it, for example after
     * a drag, changes what the adapter binds next. It may be null before the first add.
     */
    public List<GetCateResponse> getCateList() {
        return cateList;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Only stores the flag; the caller must trigger a refresh, such as notifyDataSetChanged, for
     * visible rows to switch mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setSortListener(OnSortListener sortListener) {
        this.sortListener = sortListener;
    }

    /**
     * Looks up the row's views once, when the holder is created, and registers itself as the
     * long-press handler on the move handle.
     */
    class ClassifyViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public TextView titleView = null;
        public TextView countView = null;
        public LinearLayout operateLayout = null;
        public ImageView editView = null;
        public ImageView deleteView = null;
        public ImageView moveView = null;

        public ClassifyViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.wdc_commodity_classify_type);
            countView = (TextView) itemView.findViewById(R.id.wdc_commodity_classify_type_num);
            operateLayout = (LinearLayout) itemView.findViewById(R.id.wdc_commodity_classify_operate_layout);
            editView = (ImageView) itemView.findViewById(R.id.wdc_commodity_classify_edit_img);
            deleteView = (ImageView) itemView.findViewById(R.id.wdc_commodity_classify_delete_img);
            moveView = (ImageView) itemView.findViewById(R.id.wdc_commodity_classify_move_img);
            // Only the move handle starts a sort, so a long press elsewhere on the row does
            // nothing here.
            moveView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            UtTracker.trackClick("Goods_FL_Sort_Click");
            if (sortListener != null) {
                sortListener.onSortStart(v);
            }

            return false;
        }
    }

    /**
     * Set through setSortListener; while it is null, a long press is only tracked and no sort
     * starts.
     */
    public interface OnSortListener {
        void onSortStart(View v);
    }
}
