/*
 * Lets the user choose categories for a set of items: it loads one page of up to 30 categories,
 * pre-ticks the ones passed in under "cates", and keeps the current choice in checkedCates. A menu
 * action opens a dialog that creates a new category and appends it to the list. On confirm, if
 * item ids came in under "idList", the ids and the chosen category ids are sent to the server, and
 * the screen finishes only on success. Otherwise the checked list is returned to the caller
 * straight away. cateList stays null until the fetch succeeds, and both the create dialog and the
 * check listener do nothing until then.
 */
package com.jalnelix.campus.commodity.getcategorypage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.campus.base.dialog.ConfirmDialog;
import com.jalnelix.campus.base.ui.WDCampusMutiStatusBaseActivity;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.commodity.R;
import com.jalnelix.campus.commodity.getcategorypage.adapter.CategoryAdapter;
import com.jalnelix.campus.commodity.util.ErrorMessageUtil;
import com.jalnelix.campus.commodity.util.ToastUtil;
import com.jalnelix.campus.commodity.vap.addcate.AddCateRequest;
import com.jalnelix.campus.commodity.vap.addcate.AddCateTask;
import com.jalnelix.campus.commodity.vap.base.CommodityVapBase;
import com.jalnelix.campus.commodity.vap.getcate.GetCateRequest;
import com.jalnelix.campus.commodity.vap.getcate.GetCateResponse;
import com.jalnelix.campus.commodity.vap.getcate.GetCateTask;
import com.jalnelix.campus.commodity.vap.setcate.SetCateRequest;
import com.jalnelix.campus.commodity.vap.setcate.SetCateTask;
import com.jalnelix.vap.android.Status;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取商品分类页面
 */
public class GetCategoryActivity extends WDCampusMutiStatusBaseActivity {
    private RecyclerView            categoryRecycler;
    /**
     * Created once in initData and kept across retries, so the RecyclerView keeps the same adapter
     * instance.
     */
    private CategoryAdapter         categoryAdapter;

    private List<String>            itemIds;          // 待分类的商品id集合
    private List<GetCateResponse>   cateList;         // 接口返回分类集合
    private List<GetCateResponse>   initCates;        // 初始化分类集合
    private List<GetCateResponse>   checkedCates;     // 最终选中的分类集合

    private TextView                ensureButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdc_commodity_ac_add_category);

        // Must run before initViews, because initViews hands categoryAdapter to the RecyclerView
        // and the adapter is only created here.
        initData();

        initViews();
    }

    @Override
    protected String getTitleText() {
        return "分类到";
    }

    // 填充新建分类的actionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_category, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.wdc_commodity_add_category) {
            UtTracker.trackClick("Goods_FL_New_Click");
            // Declared final so the confirm listener can read its input and dismiss it; this code
            // dismisses it only after a successful create.
            final ConfirmDialog dialog = new ConfirmDialog(this);

            dialog.setTitle("新建分类名称");
            dialog.setInputHint("分类名称不超过20字");
            dialog.show();

            dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // 限制分类目数
                    if (cateList == null) {
                        return;
                    }
                    // Caps the list at 30 entries, the same size as the single page requested in
                    // initData; for example, with 30 loaded the toast shows and no request is
                    // sent.
                    if (cateList.size() >= 30) {
                        ToastUtil.showToast(GetCategoryActivity.this, "分类条目已达上限~");
                    }
                    else {
                        // 添加商品分类
                        AddCateRequest request = new AddCateRequest();
                        request.cateName = dialog.getInputText();
                        AddCateTask task = new AddCateTask(GetCategoryActivity.this);
                        task.submit(request, new CommodityVapBase.Callback<GetCateResponse>() {
                            @Override
                            public void onSuccess(GetCateResponse response) {
                                ToastUtil.showToast(GetCategoryActivity.this, "新建分类成功");
                                // The new entry is appended to cateList and the whole list is set
                                // into the adapter again, so row positions keep matching cateList
                                // indexes, which the check listener depends on.
                                cateList.add(response);
                                categoryAdapter.setCates(cateList);
                                dialog.dismiss();
                            }

                            @Override
                            public void onFailure(Status status) {
                                ToastUtil.showToast(GetCategoryActivity.this, ErrorMessageUtil.getErrorMessage(status.getDescription()));
                            }
                        });
                    }
                }
            });
        }

        // The super result is returned even when the add item was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the checked categories back under "checkedList" with result code 101; the Serializable
     * cast holds because initData always assigns an ArrayList to checkedCates.
     */
    private void finishWithCheckedCates() {
        // 更新已选择的分类列表
        Intent result = new Intent();
        result.putExtra("checkedList", (Serializable) checkedCates);
        setResult(101, result);

        finish();
    }

    /**
     * The starting intent must carry extras, though "cates" and "idList" may each be absent.
     * Because onRetryClick calls this again, each retry resets checkedCates to the passed-in
     * selection and fetches again.
     */
    private void initData() {
        showLoading();

        // 构建adapter
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter();
        }

        // 获取之前选中的分类
        initCates = (List<GetCateResponse>) getIntent().getExtras().getSerializable("cates");

        // 获取待分类的商品id集合
        itemIds = (List<String>) getIntent().getExtras().getSerializable("idList");

        // A separate list, so ticking and unticking rows never changes initCates itself.
        checkedCates = new ArrayList<>();

        if (initCates != null) {
            checkedCates.addAll(initCates);
        }

        // 获取商品的分类列表
        GetCateRequest request = new GetCateRequest();
        // One page holds every category the server allows (30).
        request.pageSize = 30;
        request.page = 1;

        GetCateTask task = new GetCateTask(this);
        task.fetchCates(request, new CommodityVapBase.Callback<List<GetCateResponse>>() {
            @Override
            public void onSuccess(List<GetCateResponse> cates) {
                // 填充已选中的商品分类结果，及与接口返回的进行比对
                // 注意：此处填充的是cateIds，而不是itemIds
                if (initCates != null && initCates.size() > 0) {
                    for (GetCateResponse c1 : initCates) {
                        for (GetCateResponse c2 : cates) {
                            // Sets the flag on the fetched objects whose cateId matches a
                            // preselected one, so those rows show ticked. checkedCates still holds
                            // the initCates objects, not these.
                            if (c1.cateId == c2.cateId) {
                                c2.isChecked = true;
                            }
                        }
                    }
                }

                // The adapter is still empty at this point, so appending simply fills it.
                categoryAdapter.addCates(cates);
                // The adapter copied the elements, not the list, so isChecked changes made in the
                // adapter are visible through cateList.
                cateList = cates;

                showContent();
            }

            @Override
            public void onFailure(Status status) {
                // Swaps to an error view; a tap on retry goes through onRetryClick back into
                // initData.
                switchStatus(status.getCode());
            }
        });

        // 记录(取消)分类选中结果
        categoryAdapter.setItemCheckListener(new CategoryAdapter.ItemCheckListener() {
            @Override
            public void onItemChecked(int position, boolean checked) {
                if (checked) {
                    if (cateList != null && cateList.size() > 0) {
                        // The position indexes cateList, so ticking row 2 adds cateList.get(2).
                        checkedCates.add(cateList.get(position));
                    }
                }
                else {
                    if (cateList != null && cateList.size() > 0) {
                        // 找到id相同的分类
                        for (int i = 0, len = checkedCates.size(); i < len; i++) {
                            GetCateResponse temp = checkedCates.get(i);
                            if (temp.cateId == cateList.get(position).cateId) {
                                checkedCates.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    private void switchStatus(int errorCode){
        // Error code -100000 gets the network error view; every other code gets the system error
        // view.
        if(errorCode == -100000){
            showNetworkError();
        }else{
            showSystemError();
        }
    }

    @Override
    public void onRetryClick(View view, int status) {
        super.onRetryClick(view, status);

        // 重新获取分类列表
        initData();
    }

    private void initViews() {
        categoryRecycler = (RecyclerView) findViewById(R.id.wdc_commodity_add_category_list);
        categoryRecycler.setVerticalScrollBarEnabled(true);
        categoryRecycler.setAdapter(categoryAdapter);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this));

        ensureButton = (TextView) findViewById(R.id.wdc_commodity_add_category_ensure);
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty choice is refused here, so both finish paths always return at least one
                // category.
                if(checkedCates == null || checkedCates.size() == 0){
                    ToastUtil.showToast(GetCategoryActivity.this, "请至少选择一个分类");
                }
                else {
                    // With no item ids, nothing is sent to the server and the choice is only
                    // returned to the caller.
                    if (itemIds != null && itemIds.size() > 0) {
                        submitCates();
                    }
                    else {
                        finishWithCheckedCates();
                    }
                }
            }
        });
    }

    private void submitCates() {
        showLoadingDialog();

        SetCateRequest request = new SetCateRequest();
        request.itemIds = itemIds; // 商品id集合
        request.cateIds = new ArrayList<>(); // 商品分类id集合

        for (GetCateResponse cate : checkedCates) {
            // Each cateId is converted to a Long for the request, keeping the order of
            // checkedCates.
            request.cateIds.add(Long.valueOf(cate.cateId));
        }

        // 设置商品分类
        SetCateTask task = new SetCateTask(this);
        task.setCates(request, new CommodityVapBase.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                dismissLoadingDialog();
                // Finishes only when the server reports true; false or a failure leaves the screen
                // open with the current choice intact.
                if (data) {
                    ToastUtil.showToast(GetCategoryActivity.this, "商品分类成功!");
                    finishWithCheckedCates();
                }
                else {
                    ToastUtil.showToast(GetCategoryActivity.this, "商品分类失败!");
                }
            }

            @Override
            public void onFailure(Status status) {
                dismissLoadingDialog();
                ToastUtil.showToast(GetCategoryActivity.this, ErrorMessageUtil.getErrorMessage(status.getDescription()));
            }
        });
    }
}
