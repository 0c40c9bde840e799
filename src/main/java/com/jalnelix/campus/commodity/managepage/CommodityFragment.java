/*
 * Shows one tab of a paged item list, where the "fragment_position" argument picks the itemStatus
 * sent (0→1, 1→3, 2→2) and cateId optionally filters by category. A RefreshView drives loading:
 * pull-down runs reload(true) to fetch page 1 and replace the rows, and load-more runs
 * reload(false) to fetch the next page and append it. Results go through onItemsLoaded or
 * onLoadError, which set the status view, finish the refresh state and notify CommodityCallback. A
 * hosting screen can switch the list into a folded management mode with row selection and read or
 * clear that selection through the public methods. Every onResume triggers a fresh page-1 load.
 */
package com.jalnelix.campus.commodity.managepage;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.campus.base.ui.WDCampusMutiStatusBaseFragment;
import com.jalnelix.campus.base.ui.widget.RefreshTopView;
import com.jalnelix.campus.commodity.R;
import com.jalnelix.campus.commodity.managepage.view.LoadingDialogFragment;
import com.jalnelix.campus.commodity.refresh.RefreshAutoView;
import com.jalnelix.campus.commodity.util.ErrorMessageUtil;
import com.jalnelix.campus.commodity.util.ToastUtil;
import com.jalnelix.campus.commodity.vap.base.CommodityVapBase;
import com.jalnelix.campus.commodity.vap.getitemlist.GetItemListRequest;
import com.jalnelix.campus.commodity.vap.getitemlist.GetItemListResponse;
import com.jalnelix.campus.commodity.vap.getitemlist.GetItemListTask;
import com.jalnelix.ui.view.extend.refresh.RefreshView;
import com.jalnelix.ui.wrapper.recycler.HeaderFooterAdapter;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.List;

public class CommodityFragment extends WDCampusMutiStatusBaseFragment{
    private RecyclerView        recyclerView;
    private ItemAdapter         adapter;
    private RefreshView         refreshView;
    private int                 pageSize = 20; // 默认单页条目数为20
    /**
     * One-based page of the last request; it is incremented before a load-more and decremented
     * again when that load fails.
     */
    private int                 page = 1;
    private long                cateId = -2; // 为 -1 或 -2 时请求不按分类筛选
    private Context             context;
    private int                 position; // 区分是哪个Fragment
    private boolean             isFolded; // 判断是否是管理界面
    private boolean             isAllSelected; // 判断是否是全选，应用于切换分类数据更新
    /**
     * Created with setCancelable(false), so row actions block the screen until onActionEnd
     * dismisses it.
     */
    private LoadingDialogFragment loadingDialog;

    private CommodityCallback      callback;

    public void setCallback(CommodityCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Needs refreshView, which is only assigned in onContentLayoutCreated; each resume reloads
        // page 1, so the list is fresh after returning from another screen.
        refreshView.triggerRefresh(true);
        showLoading();
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before creation; a missing key reads as 0, the first tab.
        position = getArguments().getInt("fragment_position");
        context = getActivity();
    }

    private void setupRefresh() {
        // Sets the RefreshView edge flags, then wires its listeners into reload.
        refreshView.setLockPosition(0);
        refreshView.setEdgeEnabled(true, false);
        recyclerView.setItemAnimator(null);
        RefreshTopView topView = new RefreshTopView(getActivity());
        topView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshView.addView(topView);

        RefreshAutoView refreshAutoView = new RefreshAutoView(getActivity()) {
            @Override
            protected View createContentView() {
                super.createContentView();
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RefreshView) getParent()).triggerRefresh(false);
                    }
                });
                return null;
            }
        };
        refreshAutoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshView.addView(refreshAutoView);

        TextView placeHolderView = new TextView(getActivity());
        placeHolderView.setWidth(1);
        placeHolderView.setHeight(1);
        placeHolderView.setBackgroundColor(Color.RED);

        // Wraps the item adapter so that the load-more view and a 1×1 view follow the last item as
        // footers.
        recyclerView.setAdapter(
                new HeaderFooterAdapter(adapter)
                        .addFooterView(refreshAutoView.getView())
                        .addFooterView(placeHolderView));


        refreshView.setListeners(new RefreshView.RefreshListener() {
            @Override
            public void onRefresh() {
                reload(true);
            }
        }, new RefreshView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                reload(false);
            }
        });
    }

    /**
     * For example, after page 3 a load-more requests 4, while a pull-down always restarts at 1.
     */
    private void reload(boolean refresh) {
        if (refresh) {
            page = 1;
        }else{
            page++;
        }
        requestPage(page, refresh, cateId);
    }

    /**
     * A null list counts as an error through onLoadEmpty, while an empty list on pull-down shows
     * the empty view. In management mode, new rows are folded, and when select-all is on they are
     * also selected, so paging keeps the mode consistent.
     */
    private void onItemsLoaded(boolean refresh, final List<GetItemListResponse> list) {
        // 获取列表为空
        if (list == null) {
            onLoadEmpty(refresh);
        } else {
            int size = list.size();
            // 是否是管理界面
            if (isFolded) {
                for (int i = 0; i < size; i++) {
                    GetItemListResponse r = list.get(i);
                    if (!r.isfold || !r.isOperationHide) {
                        r.isfold = true;
                        r.isOperationHide = true;
                    }

                    if (isAllSelected) {
                        r.isSelect = true;
                    }
                }
            }

            // 下拉刷新
            if (refresh) {
                if (size == 0) {
                    showEmpty();
                    if (callback != null) {
                        callback.onContentEmpty();
                    }
                } else {
                    showContent();
                }

                // The load state is finished before the rows are replaced, then the view scrolls
                // to the top so the new page 1 is visible.
                updateLoadState(refresh, size);
                adapter.clearItems();
                adapter.addItems(list);
                recyclerView.scrollToPosition(0);
                if (callback != null) {
                    callback.onContentLoaded();
                }

            // 上拉加载
            } else {
                updateLoadState(refresh, size);
                adapter.addItems(list);
            }
        }
    }

    private void updateLoadState(boolean refresh, int size) {
        // A page shorter than pageSize, such as 12 of 20, passes state 2; a full page of 20 passes
        // state 1.
        if (size < pageSize) {
            refreshView.onStateFinished(refresh, 2);
        } else {
            refreshView.onStateFinished(refresh, 1);
        }
    }

    /**
     * 获取商品列表为空处理
     */
    private void onLoadEmpty(boolean isPullDownToRefresh) {
        // A null list shows the system error view rather than the empty view.
        showSystemError();

        if (callback != null) {
            callback.onContentEmpty();
        }

        refreshView.onStateFinished(isPullDownToRefresh, 2);
    }

    private void onLoadError(boolean isPullDownToRefresh, Status status) {
        if (isPullDownToRefresh) {
            switchStatus(status.getCode());

            if (callback != null) {
                callback.onContentEmpty();
            }

            refreshView.onStateFinished(true, 3);
        } else {
            // Rolling back means the next load-more asks for the same page again; for example, a
            // failure on page 4 returns page to 3, and the next load requests 4.
            page--;
            refreshView.onStateFinished(false, 3);
            ToastUtil.showToast(context, ErrorMessageUtil.getErrorMessage(status.getDescription()));
        }
    }

    // 设置CateId用于切换商品分类
    public void setCateId(long cateId) {
        this.cateId = cateId;
    }

    public void refreshWithLoading() {
        refreshView.triggerRefresh(true);
        showLoading();
    }

    /**
     * The cateId parameter shadows the field. Values -1 and -2 leave request.cateId unset, and any
     * position other than 0, 1 or 2 sends no request.
     */
    private void requestPage(final int newpage, final boolean isPullDown, long cateId) {
        GetItemListRequest request = new GetItemListRequest();
        GetItemListTask task = new GetItemListTask(context);

        request.page = newpage;
        request.pageSize = pageSize;

        if (cateId != -1 && cateId != -2) {
            request.cateId = cateId;
        }

        if (position == 0) {
            request.itemStatus = 1;
            task.fetchItemList(request, new CommodityVapBase.Callback<List<GetItemListResponse>>(){
                @Override
                public void onSuccess(List<GetItemListResponse> data) {
                    onItemsLoaded(isPullDown, data);
                }

                @Override
                public void onFailure(Status status) {
                    onLoadError(isPullDown, status);
                }
            });

        } else if (position == 1) {
            request.itemStatus = 3;
            task.fetchItemList(request, new CommodityVapBase.Callback<List<GetItemListResponse>>(){
                @Override
                public void onSuccess(List<GetItemListResponse> data) {
                    onItemsLoaded(isPullDown, data);
                }

                @Override
                public void onFailure(Status status) {
                    onLoadError(isPullDown, status);
                }
            });

        }  else if (position == 2) {
            request.itemStatus = 2;
            task.fetchItemList(request, new CommodityVapBase.Callback<List<GetItemListResponse>>() {
                @Override
                public void onSuccess(List<GetItemListResponse> data) {
                    onItemsLoaded(isPullDown, data);
                }

                @Override
                public void onFailure(Status status) {
                    onLoadError(isPullDown, status);
                }
            });

        }
    }

    public interface CommodityCallback {
        public void onContentLoaded();
        public void onContentEmpty();
    }

    public void switchStatus(int errorCode){
        if(errorCode == -100000){
            showNetworkError();
        }else{
            showSystemError();
        }
    }

    /**
     * Counts only item rows, because the footers live in HeaderFooterAdapter; it returns 0 before
     * the views are built.
     */
    public int getItemCount() {
        int number = 0;

        if (adapter != null) {
            number = adapter.getItemCount();
        }

        return number;
    }

    // 改变商品状态
    public void setSelectedIds(boolean isSelected, List<String> selectedIds) {
        if (selectedIds != null && adapter != null) {
            adapter.changeItemsStatus(isSelected, selectedIds);
        }
    }

    /**
     * The flag is kept so pages loaded later are folded too, not just the rows shown now.
     */
    public void foldAll() {
        isFolded = true;

        if (adapter != null) {
            int number = adapter.getItemCount();

            for (int i = 0; i < number; i++) {
                GetItemListResponse response = adapter.getItem(i);
                if (!response.isfold || !response.isOperationHide) {
                    response.isfold = true;
                    response.isOperationHide = true;
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the selected ids and clears every selection as it goes, also turning off select-all.
     * With needFilter, rows with itemIsFx are deselected but left out; for example, selected A and
     * selected fx B give [A], and both are cleared.
     */
    public List<String> collectSelectedIds(boolean needFilter) {
        List<String> ids = new ArrayList<>();

        if (adapter != null) {
            int number = adapter.getItemCount();

            for (int i = 0; i < number; i++) {
                GetItemListResponse response = adapter.getItem(i);
                if (response.isSelect) {
                    response.isSelect = false;
                    if (isAllSelected) {
                        isAllSelected = false;
                    }

                    if (!needFilter || !response.itemIsFx) {
                        ids.add(response.itemId);
                    }
                }
            }
           adapter.notifyDataSetChanged();
        }

        return ids;
    }

    /**
     * Outside management mode this always returns false.
     */
    public boolean hasFxSelected() {
        boolean hasFx = false;

        if (adapter != null && isFolded) {
            int number = adapter.getItemCount();

            for (int i = 0; i < number; i++) {
                GetItemListResponse response = adapter.getItem(i);
                if (response.isSelect && response.itemIsFx) {
                    hasFx = true;
                    break;
                }
            }
        }

        return hasFx;
    }

    public boolean hasSelected() {
        boolean isSelected = false;

        if (adapter != null && isFolded) {
            int number = adapter.getItemCount();
            int i;

            // Stops at the first selected row, so i != number means one was found; for example,
            // with 5 rows and row 2 selected, i ends at 2.
            for (i = 0; i < number; i++) {
                GetItemListResponse response = adapter.getItem(i);
                if (response.isSelect) {
                    break;
                }
            }

            if (i != number) {
                isSelected = true;
            }
        }

        return isSelected;
    }

    public void selectAll(boolean isSelected) {
        // Stored even when the change isn't applied here, so onItemsLoaded can select later pages
        // while the list is folded.
        isAllSelected = isSelected;
        if (adapter != null && isFolded) {
            int number = adapter.getItemCount();

            if (isSelected) {
                for (int i = 0; i < number; i++) {
                    GetItemListResponse response = adapter.getItem(i);

                    response.isSelect = true;
                }
            } else {
                for (int i = 0; i < number; i++) {
                    GetItemListResponse response = adapter.getItem(i);

                    response.isSelect = false;
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only rows with isOperationHide set are reset; each of them loses its selection and keeps
     * isfold true.
     */
    public void unfoldAll() {
        isFolded = false;

        if (adapter != null) {
            int number = adapter.getItemCount();

            for (int i = 0; i < number; i++) {
                GetItemListResponse response = adapter.getItem(i);

                if (response.isOperationHide) {
                    response.isOperationHide = false;
                    response.isSelect = false;
                    response.isfold = true;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.wdc_commodity_fm_commodity;
    }

    @Override
    protected void onContentLayoutCreated(FrameLayout layout) {
        super.onContentLayoutCreated(layout);

        recyclerView = (RecyclerView) layout.findViewById(R.id.wdc_commodity_manage_list);
        recyclerView.setVerticalScrollBarEnabled(true);

        loadingDialog = new LoadingDialogFragment();
        loadingDialog.setCancelable(false);
        // Needs position from onCreate; recyclerView and adapter must exist before setupRefresh
        // runs below.
        adapter = ItemAdapter.newInstance(context, position);
        adapter.setActionListener(new LoadingCallback());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        refreshView = (RefreshView) layout.findViewById(R.id.wdc_commodity_manage_refresh_view);
        setupRefresh();
    }

    @Override
    protected void onRetryClick(View v, int status) {
        super.onRetryClick(v, status);

        // 下拉刷新
        refreshView.triggerRefresh(true);
        showLoading();
    }

    /**
     * Item 的响应回调
     */
    class LoadingCallback implements ItemAdapter.ItemActionListener{
        @Override
        public void onActionStart() {
            loadingDialog.show(getFragmentManager(), "LoadingDialogFragment");
        }

        @Override
        public void onActionEnd() {
            loadingDialog.dismiss();
        }

        @Override
        public void onActionEmpty() {
            refreshView.triggerRefresh(true);
        }
    }
}
