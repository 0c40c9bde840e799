/*
 * An activity that lists product categories, adds new ones and, in edit mode, reorders them by
 * dragging before saving the order to the server. Categories load into a ClassifyAdapter. The
 * options menu item switches edit mode, and entering it copies the list into originalCates so
 * isOrderChanged can compare against it. Leaving edit mode with a changed order always goes
 * through a confirm dialog. From the menu, confirming sends the new order with SortCateTask. From
 * back or navigation, confirming restores the saved copy. Dragging uses an ItemTouchHelper whose
 * DragCallback only allows a move after the adapter's sort listener sets canDrag. Row 0 is never
 * sent in the sort request and never becomes a drop target.
 */
package com.jalnelix.campus.commodity.classifypage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.koudai.lib.util.DensityUtils;
import com.jalnelix.campus.base.dialog.ConfirmDialog;
import com.jalnelix.campus.base.ui.WDCampusMutiStatusBaseActivity;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.commodity.R;
import com.jalnelix.campus.commodity.managepage.view.DividerItemDecoration;
import com.jalnelix.campus.commodity.util.ErrorMessageUtil;
import com.jalnelix.campus.commodity.util.ToastUtil;
import com.jalnelix.campus.commodity.vap.addcate.AddCateRequest;
import com.jalnelix.campus.commodity.vap.addcate.AddCateTask;
import com.jalnelix.campus.commodity.vap.base.CommodityVapBase;
import com.jalnelix.campus.commodity.vap.bean.ItemCateBean;
import com.jalnelix.campus.commodity.vap.getcate.GetCateRequest;
import com.jalnelix.campus.commodity.vap.getcate.GetCateResponse;
import com.jalnelix.campus.commodity.vap.getcate.GetCateTask;
import com.jalnelix.campus.commodity.vap.sortcate.SortCateRequest;
import com.jalnelix.campus.commodity.vap.sortcate.SortCateTask;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 商品分类页
 */
public class ClassifyActivity extends WDCampusMutiStatusBaseActivity {
    /**
     * 分类列表
     */
    private RecyclerView cateList;
    /**
     * 分类列表适配器
     */
    private ClassifyAdapter cateAdapter;
    /**
     * 新建分类
     */
    private TextView newCateTextView;
    /**
     * 存放进入编辑前的分类集合
     */
    private List<GetCateResponse> originalCates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdc_commodity_ac_classify);

        // The views must exist before loading starts, because the load callback writes into
        // cateAdapter.
        initViews();
        // 首次加载
        loadCategories();
    }

    /**
     * 加载主菜单文件
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.category, menu);
        return true;
    }

    /**
     * 修改主菜单选择项的title
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Until the adapter exists, the item keeps the title it was inflated with.
        if (cateAdapter != null) {
            if (cateAdapter.isEditMode()) {
                menu.findItem(R.id.wdc_commodity_category_select_item).setTitle(getResources().getString(R.string.wdc_commodity_classify_menu_title_two));
            } else {
                menu.findItem(R.id.wdc_commodity_category_select_item).setTitle(getResources().getString(R.string.wdc_commodity_classify_menu_title_one));
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The same menu item means "finish" in edit mode and "edit" otherwise. Its title is
        // swapped by onPrepareOptionsMenu after invalidateOptionsMenu.
        if (item.getItemId() == R.id.wdc_commodity_category_select_item && cateAdapter != null) {
            if (cateAdapter.isEditMode()) {
                // 点击已完成的处理
                if (isOrderChanged()) {
                    // 如果顺序在操作中改变了顺序，则进行提示
                    showSaveOrderDialog();
                } else {
                    // The order did not change, so edit mode ends directly and the snapshot is
                    // dropped.
                    cateAdapter.setEditMode(false);
                    cateAdapter.notifyDataSetChanged();
                    originalCates = null;
                }
            } else {
                // 点击编辑时如果列表没有数据不能进入编辑
                if (cateAdapter.getCateList() == null || cateAdapter.getCateList().size() == 0) {
                    ToastUtil.showToast(ClassifyActivity.this, getString(R.string.wdc_commodity_has_no_data_enter_edit));
                    // This returns early, so invalidateOptionsMenu is skipped and the title keeps
                    // its non-edit text.
                    return super.onOptionsItemSelected(item);
                }

                cateAdapter.setEditMode(true);
                cateAdapter.notifyDataSetChanged();

                // 在编辑的时候将分类的集合复制一份到临时集合保存起来
                if (originalCates == null) {
                    originalCates = new ArrayList<>();
                }
                // The snapshot is a separate list that holds the same category objects. Drags that
                // swap entries in the adapter's list therefore do not reorder it.
                originalCates.clear();
                originalCates.addAll(cateAdapter.getCateList());
            }

            invalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean onNavigationClick(View v) {
        // In edit mode, the navigation press is consumed by returning true, so the screen stays
        // open and only edit mode ends.
        if (cateAdapter != null && cateAdapter.isEditMode()) {
            if (isOrderChanged()) {
                showExitEditDialog();
            } else {
                cateAdapter.setEditMode(false);
                cateAdapter.notifyDataSetChanged();
                originalCates = null;
                invalidateOptionsMenu();
            }
            return true;
        }
        return super.onNavigationClick(v);
    }

    @Override
    public void onBackPressed() {
        // Back works like the navigation button: in edit mode it never closes the screen.
        if (cateAdapter != null && cateAdapter.isEditMode()) {
            if (isOrderChanged()) {
                showExitEditDialog();
            } else {
                cateAdapter.setEditMode(false);
                cateAdapter.notifyDataSetChanged();
                originalCates = null;
                invalidateOptionsMenu();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.wdc_commodity_classify_title);
    }

    /**
     * 弹出退出编辑提示框，确认后恢复编辑前的分类顺序
     */
    private void showExitEditDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getResources().getString(R.string.wdc_commodity_classify_order_exit_dialog_title));
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // confirm按钮的点击事件
                cateAdapter.clearCates();
                // The adapter gets back the snapshot's order, which undoes every drag made in this
                // session.
                cateAdapter.addCates(originalCates);

                cateAdapter.setEditMode(false);
                cateAdapter.notifyDataSetChanged();
                invalidateOptionsMenu();
                // The snapshot is cleared only after addCates has read it.
                originalCates = null;
                dialog.dismiss();
            }
        });
    }

    /**
     * 弹出保存顺序提醒对话框
     */
    private void showSaveOrderDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getResources().getString(R.string.wdc_commodity_classify_order_dialog_title));
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // confirm按钮的点击事件
                showLoadingDialog();
                SortCateTask sortCateTask = new SortCateTask(ClassifyActivity.this);
                SortCateRequest request = new SortCateRequest();
                // The loop starts at 1, so row 0 is left out of the request. For example, rows [X,
                // A, B] send only [A, B].
                int itemCount = cateAdapter.getItemCount();
                List<GetCateResponse> cateDatas = cateAdapter.getCateList();
                request.cates = new ArrayList<>();
                for (int i = 1; i < itemCount; i++) {
                    ItemCateBean itemCateBean = new ItemCateBean(cateDatas.get(i).cateName,
                            cateDatas.get(i).cateId);
                    request.cates.add(itemCateBean);
                }
                sortCateTask.sortCates(request, new CommodityVapBase.Callback<Boolean>() {

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        dismissLoadingDialog();
                        // A false result keeps edit mode and the snapshot, so the user can press
                        // finish again and retry.
                        if (aBoolean) {
                            ToastUtil.showToast(ClassifyActivity.this, getString(R.string.wdc_commodity_manage_succuss_tip));
                            cateAdapter.setEditMode(false);
                            cateAdapter.notifyDataSetChanged();
                            originalCates = null;
                            invalidateOptionsMenu();
                        } else {
                            ToastUtil.showToast(ClassifyActivity.this, getString(R.string.wdc_commodity_system_error));
                        }
                    }

                    @Override
                    public void onFailure(Status status) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(ClassifyActivity.this, ErrorMessageUtil.getErrorMessage(status.getDescription()));
                    }
                });
                // The dialog closes as soon as the request is sent; the result is shown later by
                // toast.
                dialog.dismiss();
            }
        });
    }

    /**
     * Checks whether the current list, read in order, can be found as a subsequence of the
     * snapshot. j never moves backwards, so any reordering runs j off the end. For example,
     * original [A, B, C] and current [A, C, B]: A matches at j=0, C moves j to 2, then B is not
     * found from 2 onward, j reaches 3 and the method returns true. With no snapshot or no list,
     * it returns false.
     */
    private boolean isOrderChanged() {
        if (originalCates != null) {
            List<GetCateResponse> cateDatas = cateAdapter.getCateList();
            if (cateDatas == null) {
                return false;
            }
            int listSize1 = cateDatas.size();
            int listSize2 = originalCates.size();
            for (int i = 0, j = 0; i < listSize1; i++) {
                while (j < listSize2) {
                    if (originalCates.get(j).cateId == cateDatas.get(i).cateId) {
                        break;
                    }
                    j++;
                }
                if (j == listSize2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 加载商品分类
     */
    private void loadCategories() {
        // The empty state shows while the request runs. It is replaced by the content on success,
        // or by an error page on failure.
        showEmpty();
        GetCateRequest request = new GetCateRequest();
        // One page holds every category the server allows (30).
        request.pageSize = 30;
        request.page = 1;
        GetCateTask getCateTask = new GetCateTask(this);
        getCateTask.fetchCates(request, new CommodityVapBase.Callback<List<GetCateResponse>>() {
            @Override
            public void onSuccess(List<GetCateResponse> data) {
                // Results are added to the adapter's list, and retries only happen after a
                // failure.
                cateAdapter.addCates(data);
                showContent();
            }

            @Override
            public void onFailure(Status status) {
                switchStatus(status.getCode());
            }
        });
    }

    private void switchStatus(int code) {
        // Only the code -100000 leads to the network error page; every other code shows the system
        // error page.
        if (code == -100000) {
            showNetworkError();
        } else {
            showSystemError();
        }
    }

    private void initViews() {
        newCateTextView = (TextView) findViewById(R.id.wdc_commodity_classify_new_cate_tv);
        cateList = (RecyclerView) findViewById(R.id.wdc_commodity_classify_list);
        cateList.setVerticalScrollBarEnabled(true);

        // 分类列表及其适配器
        cateAdapter = ClassifyAdapter.newInstance(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        cateList.setLayoutManager(layoutManager);
        cateList.setAdapter(cateAdapter);
        cateList.addItemDecoration(new DividerItemDecoration(this,
                1, DensityUtils.dip2px(this, 1.0F)));
        cateAdapter.setSortListener(new ClassifyAdapter.OnSortListener() {
            @Override
            public void onSortStart(View view) {
                // onMove clears this, so each sort start allows a single move. The drag starts
                // at once, on the row of the pressed handle.
                canDrag = true;
                // findContainingViewHolder walks up from the pressed view to the row it belongs
                // to.
                itemTouchHelper.startDrag(cateList.findContainingViewHolder(view));
            }
        });
        // Attached up front, so the helper has seen the press that the handle's long-press ends.
        itemTouchHelper = new ItemTouchHelper(new DragCallback());
        itemTouchHelper.attachToRecyclerView(cateList);
        // 为新建元素添加监听
        newCateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtTracker.trackClick("Goods_FL_New_Click");
                // The row count includes row 0. At 31 rows, the tap only shows a toast and opens
                // no dialog.
                if (cateAdapter.getItemCount() >= 31) {
                    ToastUtil.showToast(ClassifyActivity.this, getString(R.string.wdc_commodity_classify_category_over_count_tip));
                } else {
                    showAddCateDialog();
                }
            }
        });
    }

    @Override
    public void onRetryClick(View view, int status) {
        super.onRetryClick(view, status);
        loadCategories();
    }

    private void showAddCateDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        // 添加分类对话框
        dialog.setTitle(getResources().getString(R.string.wdc_commodity_classify_add_dialog_title));
        // 设置 hintText
        dialog.setInputHint(getResources().getString(R.string.wdc_commodity_classify_add_dialog_tip));
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Surrounding spaces are removed before any check, so a name of only spaces counts
                // as empty.
                String string = dialog.getInputText().trim();
                if (TextUtils.isEmpty(string)) {
                    ToastUtil.showToast(ClassifyActivity.this, "名字不能为空!");
                } else {
                    // The limit applies to the trimmed length. A 21-character name skips this
                    // block and reaches the length toast below.
                    if (string.length() <= 20) {
                        // 判断名字是否已存在
                        int itemCount = cateAdapter.getItemCount();
                        // The comparison is exact and case-sensitive against every row, row 0
                        // included, and the first match stops the add.
                        for (int i = 0; i < itemCount; i++) {
                            if (cateAdapter.getCateList().get(i).cateName.equals(string)) {
                                ToastUtil.showToast(ClassifyActivity.this, "该名字已存在!");
                                return;
                            }
                        }
                        showLoadingDialog();
                        AddCateRequest addCateRequest = new AddCateRequest();
                        AddCateTask addCateTask = new AddCateTask(ClassifyActivity.this);
                        addCateRequest.cateName = string;
                        addCateTask.submit(addCateRequest, new CommodityVapBase.Callback<GetCateResponse>() {
                            @Override
                            public void onSuccess(GetCateResponse data) {
                                dismissLoadingDialog();
                                ToastUtil.showToast(ClassifyActivity.this, getString(R.string.wdc_commodity_manage_succuss_tip));
                                cateAdapter.addCate(data);
                                // Adding the new category to the snapshot matters. Otherwise
                                // isOrderChanged would not find it there and would report a
                                // reorder when nothing was moved.
                                if (cateAdapter.isEditMode()) {
                                    // 如果当前处于编辑状态则将新建分类加入缓存集合
                                    originalCates.add(data);
                                }
                            }

                            @Override
                            public void onFailure(Status status) {
                                dismissLoadingDialog();
                                ToastUtil.showToast(ClassifyActivity.this, ErrorMessageUtil.getErrorMessage(status.getDescription()));
                            }
                        });
                        // The dialog closes once the request is sent. The return skips the length
                        // toast below.
                        dialog.dismiss();
                        return;
                    }
                    ToastUtil.showToast(ClassifyActivity.this, "名字长度不能超过20!");
                }
            }
        });
        // The dialog is shown after its listener is set, so a confirm can never happen without a
        // handler.
        dialog.show();
    }

    /**
     * Set by the sort listener and cleared by onMove. getMovementFlags reads it to allow or block
     * a drag.
     */
    private boolean canDrag;
    /**
     * Created in initViews and used by the sort listener to start a drag by hand.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * Limits dragging to vertical moves in edit mode, keeps row 0 fixed, and highlights the row
     * being dragged.
     */
    private class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            int dragFlags = 0;

            // Outside edit mode, or without a handle press, the flags are 0, so the helper starts
            // no drag even on a long press.
            if (cateAdapter.isEditMode() && canDrag) {
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
                // The swipe flags are 0, so rows can never be swiped away.
                return makeMovementFlags(dragFlags, 0);
            }

            return dragFlags;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder srcViewHolder, ViewHolder targetViewHolder) {
            int fromPosition = srcViewHolder.getAdapterPosition();
            int targetPosition = targetViewHolder.getAdapterPosition();

            List<GetCateResponse> cateDatas = cateAdapter.getCateList();

            // A drop onto row 0 is moved to row 1, so row 0 keeps its place. For example, dragging
            // row 2 onto row 0 swaps only rows 2 and 1.
            if (targetPosition == 0) targetPosition++;

            // Adjacent swaps shift every row in between by one. For example, a move from 1 to 3
            // swaps (1,2) and then (2,3), which puts the dragged item at 3.
            if (fromPosition < targetPosition) {
                for (int i = fromPosition; i < targetPosition; i++) {
                    Collections.swap(cateDatas, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > targetPosition; i--) {
                    Collections.swap(cateDatas, i, i - 1);
                }
            }
            // Reports the adjusted target, so the animation matches the list after the swaps.
            cateAdapter.notifyItemMoved(fromPosition, targetPosition);
            canDrag = false;
            return true;
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {

        }


        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
            // ItemTouchHelper passes a null holder for the idle state, so only the start of a drag
            // paints the gray highlight.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            // Color 0 is fully transparent. It removes the drag highlight after the helper's own
            // cleanup.
            viewHolder.itemView.setBackgroundColor(0);
        }
    }

}
