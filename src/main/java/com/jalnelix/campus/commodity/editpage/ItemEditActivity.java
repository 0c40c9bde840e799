/*
 * Drives the add-and-edit item screen. onCreate fills the shared lists pics, descs and cates from
 * the passed item, or starts with one empty price row, and wires adapters that work on those same
 * lists. The image picker and the category page answer through onActivityResult, which updates
 * pics and cates. save reads the lists back, sums stock and builds SKU entries only in model mode.
 * It then sends an add request, or an edit request with the categories to remove; the screen
 * closes only when the server answers true.
 */
package com.jalnelix.campus.commodity.editpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.ui.WDCampusBaseActivity;
import com.jalnelix.campus.commodity.R;
import com.jalnelix.campus.commodity.editpage.adapter.PicEditAdapter;
import com.jalnelix.campus.commodity.editpage.adapter.ProductDescAdapter;
import com.jalnelix.campus.commodity.editpage.model.ItemDesc;
import com.jalnelix.campus.commodity.util.ErrorMessageUtil;
import com.jalnelix.campus.commodity.util.ToastUtil;
import com.jalnelix.campus.commodity.vap.additem.AddItemRequest;
import com.jalnelix.campus.commodity.vap.additem.AddItemTask;
import com.jalnelix.campus.commodity.vap.base.CommodityVapBase;
import com.jalnelix.campus.commodity.vap.bean.ItemSkuInfoDO;
import com.jalnelix.campus.commodity.vap.edititem.EditItemRequest;
import com.jalnelix.campus.commodity.vap.edititem.EditItemService;
import com.jalnelix.campus.commodity.vap.getcate.GetCateResponse;
import com.jalnelix.campus.commodity.vap.getcatebyitem.GetCateByItemRequest;
import com.jalnelix.campus.commodity.vap.getcatebyitem.GetCateByItemTask;
import com.jalnelix.campus.commodity.vap.getitemlist.GetItemListResponse;
import com.jalnelix.vap.android.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds an item (route good/edit with no extras) or edits one (extra "item", a
 * GetItemListResponse): pictures, title and description, price and stock or models, and the
 * item's categories, picked on good/getcategory. Saving uploads the new pictures and calls
 * item.addItem or item.editItem, then closes.
 */
public class ItemEditActivity extends WDCampusBaseActivity {
    /**
     * Request codes for the picture picker and the category page; RESULT_CATES is the result code
     * the category page must return for its checked list to be read.
     */
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_CATES = 2;
    private static final int RESULT_CATES = 101;

    /**
     * Null when adding; save chooses between add and edit by this field.
     */
    private GetItemListResponse item;
    private final List<String> pics = new ArrayList<>();
    private final List<ItemDesc> descs = new ArrayList<>();
    /**
     * Not final, because showCates replaces the whole list with the one from the server or the
     * category page; save sends the ids of whatever it holds.
     */
    private List<GetCateResponse> cates = new ArrayList<>();
    /**
     * Category ids the item had when loaded; save subtracts the chosen ids from them to build
     * cateRemoveIds.
     */
    private final List<Long> originalCateIds = new ArrayList<>();
    /**
     * Model mode: when true, each row is a model with its own title, price and stock, and save
     * sends the rows as SKUs.
     */
    private boolean isSku;

    private PicEditAdapter picAdapter;
    private ProductDescAdapter descAdapter;
    private EditText titleText;
    private TextView catesText;

    @Override
    protected String getTitleText() {
        // Decided by the presence of the extra, before onCreate reads it.
        return getString(getIntent().hasExtra("item") ? R.string.wdc_commodity_edit_title : R.string.wdc_commodity_add_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdc_commodity_ac_edit_item);
        item = (GetItemListResponse) getIntent().getSerializableExtra("item");

        titleText = (EditText) findViewById(R.id.wdc_commodity_edit_item_title);
        catesText = (TextView) findViewById(R.id.wdc_commodity_edit_cates);
        if (item != null) {
            titleText.setText(item.itemTitle);
            if (item.itemImgs != null) {
                pics.addAll(item.itemImgs);
            }
            // Model mode needs both the item's flag and at least one model; a flagged item with no
            // models is shown as a single price-and-stock row.
            isSku = item.itemIsSku && item.itemSkuInfoDOs != null && !item.itemSkuInfoDOs.isEmpty();
            if (isSku) {
                for (GetItemListResponse.ItemSkuInfoDOsBean sku : item.itemSkuInfoDOs) {
                    descs.add(desc(sku.skuId, sku.skuTitle, sku.skuPrice, sku.skuStock));
                }
            } else {
                // A plain item becomes one row with no skuId or title.
                descs.add(desc(null, null, item.itemPrice, item.itemStock));
            }
            // Categories are fetched only for an existing item; a new one starts with none.
            loadCates();
        } else {
            // A new item starts with one empty row so that save can read descs.get(0).
            descs.add(new ItemDesc());
        }

        picAdapter = new PicEditAdapter();
        picAdapter.setPics(pics);
        picAdapter.setListener(new PicEditAdapter.PicActionListener() {
            @Override
            public void onAddPic() {
                // Any image provider may answer; its content URI comes back to onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
            }

            @Override
            public void onPicClick(int position) {
            }

            @Override
            public void onPicDelete(int position) {
                pics.remove(position);
            }
        });
        RecyclerView picList = (RecyclerView) findViewById(R.id.wdc_commodity_edit_pics);
        picList.setLayoutManager(new GridLayoutManager(this, 4));
        picList.setAdapter(picAdapter);

        descAdapter = new ProductDescAdapter(this, descs);
        descAdapter.setEditMode(isSku);
        descAdapter.setListener(new ProductDescAdapter.DescActionListener() {
            @Override
            public void onPriceDelete(int position) {
                // Keeps descs from going empty: deleting the last row puts back a blank one, since
                // save reads the first row's price.
                descs.remove(position);
                if (descs.isEmpty()) {
                    descs.add(new ItemDesc());
                }
                descAdapter.setItems(descs);
            }
        });
        RecyclerView descList = (RecyclerView) findViewById(R.id.wdc_commodity_edit_descs);
        descList.setLayoutManager(new LinearLayoutManager(this));
        descList.setAdapter(descAdapter);

        findViewById(R.id.wdc_commodity_edit_add_sku).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press only switches a plain item into model mode, turning its one row
                // into the first model; later presses add a blank model. Example: a plain item
                // with one row, pressed twice, ends with two rows in model mode.
                if (isSku) {
                    descs.add(new ItemDesc());
                }
                isSku = true;
                descAdapter.setItems(descs);
                descAdapter.setEditMode(true);
            }
        });
        catesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // A copy of the current choice goes in the bundle so the category page can start
                // from it.
                bundle.putSerializable("cates", new ArrayList<>(cates));
                UrlRouter.openUrlFull(ItemEditActivity.this, UrlRouter.buildUrl("good/getcategory"), null,
                        null, null, bundle, REQUEST_CATES);
            }
        });
        findViewById(R.id.wdc_commodity_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Builds one price row; rows hold text, so the stock becomes its decimal form, e.g. 12 becomes
     * "12".
     */
    private static ItemDesc desc(Long skuId, String type, String price, long stock) {
        ItemDesc desc = new ItemDesc();
        desc.skuId = skuId;
        desc.type = type;
        desc.price = price;
        desc.stock = String.valueOf(stock);
        return desc;
    }

    private void loadCates() {
        GetCateByItemRequest request = new GetCateByItemRequest();
        request.itemId = item.itemId;
        // On success the server's ids become originalCateIds and the list becomes cates; a null
        // list leaves both empty.
        new GetCateByItemTask(this).fetchCatesByItem(request, new CommodityVapBase.Callback<List<GetCateResponse>>() {
            @Override
            public void onSuccess(List<GetCateResponse> list) {
                if (list != null) {
                    for (GetCateResponse cate : list) {
                        originalCateIds.add(cate.cateId);
                    }
                    showCates(list);
                }
            }

            @Override
            public void onFailure(Status status) {
                ToastUtil.showToast(ItemEditActivity.this, ErrorMessageUtil.getErrorMessage(status.getDescription()));
            }
        });
    }

    private void showCates(List<GetCateResponse> list) {
        cates = list;
        StringBuilder names = new StringBuilder();
        for (GetCateResponse cate : list) {
            // Joins names with "、", so categories A and B show as "A、B".
            names.append(names.length() > 0 ? "、" : "").append(cate.cateName);
        }
        catesText.setText(names);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The tasks upload file:// entries, so a picked picture is copied into a local file.
            File file = new File(getCacheDir(), "pick_" + System.nanoTime() + ".png");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies until read returns -1, writing only the n bytes each read filled.
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                // The entry joins pics only after the copy succeeded; any failure in opening or
                // copying shows a generic error instead.
                pics.add("file://" + file.getAbsolutePath());
                picAdapter.setPics(pics);
            } catch (Exception e) {
                ToastUtil.showToast(this, ErrorMessageUtil.getErrorMessage(null));
            }
        } else if (requestCode == REQUEST_CATES && resultCode == RESULT_CATES && data != null) {
            // Only a result of RESULT_CATES carries the checked list; any other result leaves the
            // current categories.
            showCates((List<GetCateResponse>) data.getSerializableExtra("checkedList"));
        }
    }

    private void save() {
        // The item's price is the first row's price; descs is never empty because onCreate and
        // onPriceDelete always keep a row.
        String price = descs.get(0).price;
        long stock = 0;
        List<ItemSkuInfoDO> skus = new ArrayList<>();
        for (ItemDesc desc : descs) {
            long skuStock;
            try {
                // An empty stock counts as 0; text that Long.parseLong refuses stops the save with
                // a toast and sends nothing.
                skuStock = TextUtils.isEmpty(desc.stock) ? 0 : Long.parseLong(desc.stock);
            } catch (NumberFormatException tooLong) {
                ToastUtil.showToast(this, getString(R.string.wdc_commodity_edit_stock_error));
                return;
            }
            // Item stock is the sum over all rows: models with stock 3 and 5 give 8.
            stock += skuStock;
            // SKU entries are built only in model mode, so a plain item sends an empty list.
            if (isSku) {
                ItemSkuInfoDO sku = new ItemSkuInfoDO();
                sku.skuId = desc.skuId;
                sku.skuTitle = desc.type;
                sku.skuPrice = desc.price;
                sku.skuStock = skuStock;
                sku.skuStatus = desc.skuStatus;
                skus.add(sku);
            }
        }
        List<Long> cateIds = new ArrayList<>();
        for (GetCateResponse cate : cates) {
            cateIds.add(cate.cateId);
        }
        CommodityVapBase.Callback<Boolean> callback = new CommodityVapBase.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean done) {
                // A null or false answer keeps the screen open with an error, so the user can save
                // again.
                if (Boolean.TRUE.equals(done)) {
                    ToastUtil.showToast(ItemEditActivity.this, getString(R.string.wdc_commodity_manage_succuss_tip));
                    finish();
                } else {
                    ToastUtil.showToast(ItemEditActivity.this, getString(R.string.wdc_commodity_system_error));
                }
            }

            @Override
            public void onFailure(Status status) {
                ToastUtil.showToast(ItemEditActivity.this, ErrorMessageUtil.getErrorMessage(status.getDescription()));
            }
        };
        // Both branches pass a copy of pics, so the task gets the pictures as they were at this
        // press.
        if (item == null) {
            AddItemRequest request = new AddItemRequest();
            request.itemTitle = titleText.getText().toString();
            request.itemPrice = price;
            request.itemStock = stock;
            request.itemIsSku = isSku;
            request.itemSkuInfoDOs = skus;
            request.cateIds = cateIds;
            new AddItemTask(this).submitWithImages(new ArrayList<>(pics), request, callback);
        } else {
            EditItemRequest request = new EditItemRequest();
            request.itemId = item.itemId;
            request.itemTitle = titleText.getText().toString();
            request.itemPrice = price;
            request.itemStock = stock;
            request.itemIsSku = isSku;
            request.itemSkuInfoDOs = skus;
            request.cateIds = cateIds;
            // The categories to remove are the original ones minus the chosen ones: originally 1,
            // 2, 3 and now 2, 4 gives 1 and 3.
            request.cateRemoveIds = new ArrayList<>(originalCateIds);
            request.cateRemoveIds.removeAll(cateIds);
            new EditItemService(this).uploadImages(new ArrayList<>(pics), request, callback);
        }
    }
}
