/*
 * Runs the commodity management screen: three list tabs, each shown by a CommodityFragment that is
 * created on first use and swapped into the content frame, plus a fourth tab that opens a category
 * dropdown to filter the shown list. The toolbar's add button opens a popup menu of shortcuts to
 * other pages. A batch mode adds a bottom bar for select-all, classify and (un)shelving the
 * selected items. The fields currentPosition, isBulkMode, isAllSelected and currentCateId are
 * shared by the click handlers, the back handling and the fragment callback, and refreshBulkBar
 * keeps the batch controls in step with the current fragment's item count. onCreate reads the
 * starting tab before building the views, because initViews selects that tab and creates its
 * fragment.
 */
package com.jalnelix.campus.commodity.managepage;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koudai.lib.util.DensityUtils;
import com.jalnelix.campus.base.dialog.ConfirmDialog;
import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.ui.WDCampusBaseActivity;
import com.jalnelix.campus.base.util.UtTracker;
import com.jalnelix.campus.base.view.MultiStatusRecyclerView;
import com.jalnelix.campus.commodity.R;
import com.jalnelix.campus.commodity.managepage.view.CommodityTab;
import com.jalnelix.campus.commodity.util.ToastUtil;
import com.jalnelix.campus.commodity.vap.base.CommodityVapBase;
import com.jalnelix.campus.commodity.vap.getcate.GetCateRequest;
import com.jalnelix.campus.commodity.vap.getcate.GetCateResponse;
import com.jalnelix.campus.commodity.vap.getcate.GetCateTask;
import com.jalnelix.vap.android.Status;

import java.io.Serializable;
import java.util.List;

/**
 * Implements OnClickListener so that one onClick, branching on view id, serves the tabs, the batch
 * controls and the items of the add popup menu.
 */
public class CommodityManageActivity extends WDCampusBaseActivity implements View.OnClickListener {

    /**
     * Data holder and UI supporting attributes.
     */

    // About the tabs and the fragments.
    private CommodityTab[] tabs = new CommodityTab[4];
    /**
     * Three slots for tabs 0 to 2, indexed by currentPosition; tab 3 is the category filter and
     * has no fragment. A slot stays null until its tab is first shown, and after that the same
     * instance is reused on later visits.
     */
    private CommodityFragment[] fragments = new CommodityFragment[3];
    /**
     * Four titles, one per tab, filled in initViews in tab order.
     */
    private String[] tabTitles;
    /**
     * Always in 0..2: parseFragmentId and the tab handlers set only those values, and it indexes
     * both tabs and fragments.
     */
    private int currentPosition;
    /**
     * Category filter handed to a fragment each time a tab is switched to. A category pick sets it
     * to -1 for the "all" entry and to the picked id otherwise; it holds -2 until the first pick.
     */
    private long currentCateId = -2;

    // Marks whether we are currently in the batch operation mode.
    private boolean isBulkMode = false;
    // Marks whether "all-select" is clicked.
    private boolean isAllSelected = false;

    // Some popup windows and the corresponding views.
    private View addMenuAnchor, dropDownView;
    /**
     * Both popups are built on first show and then reused, so null means the popup has never been
     * shown.
     */
    private PopupWindow categoryPopup, menuPopup;
    /**
     * Built together with categoryList inside showCategoryDropdown; loadCategories uses both and
     * is only reached after that method has created them.
     */
    private CateAdapter cateAdapter;
    /**
     * Doubles as the "dropdown views already built" flag checked at the start of
     * showCategoryDropdown.
     */
    private MultiStatusRecyclerView categoryList;

    // Some members for pop window animation.
    private int popupOffset;

    /**
     * UI attributes.
     */

    // The bulk operation bar.
    private ImageView allSelectImage;
    private RelativeLayout bulkOperationBar;
    private Button undercarriageButton, classifyButton, batchButton;
    // And other views.
    private FrameLayout contentLayout;
    private View tabLine;
    private TextView addGoodTitle, carriageTitle, selfStockTitle, categoryTitle;


    @Override
    protected String getTitleText() {
        return getString(R.string.wdc_commodity_manage_title);
    }

    /**
     * The order matters: parseFragmentId must set currentPosition before initViews uses it to
     * select the tab and create the first fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.wdc_commodity_ac_manage);
        parseFragmentId();
        initViews();
    }

    /**
     * When use click system back button, we have to think about several cases.
     */
    @Override
    public void onBackPressed() {
        // Only the first matching case is undone on each press, from the innermost layer outward:
        // add menu, then category dropdown, then batch mode, and only then normal back. For
        // example, with the dropdown open during batch mode, the first press closes only the
        // dropdown.
        if (menuPopup != null && menuPopup.isShowing()) {
            // 1. If 'manage' pop window is showing, dismiss it.
            menuPopup.dismiss();
        } else if (categoryPopup != null && categoryPopup.isShowing()) {
            // 2. If 'category' pop window is showing, hide it.
            tabs[3].setIsArrowUp(true);
            // These three calls appear wherever the dropdown is closed, and they keep tab 3's
            // arrow and selected state in step with the popup.
            tabs[3].updateSelected(true);
            hideCategoryDropdown();
        } else if (isBulkMode) {
            // 3. If in bulk operation mode, back to the normal mode.
            batchButton.setVisibility(View.VISIBLE);
            bulkOperationBar.setVisibility(View.GONE);
            // Undoes the foldAll done when batch mode was entered. Resetting isAllSelected and its
            // image below means the next batch session starts with select-all off.
            fragments[currentPosition].unfoldAll();
            setToolbarTitle(getString(R.string.wdc_commodity_manage_title));
            isBulkMode = false;
            isAllSelected = false;
            allSelectImage.setImageDrawable(getResources().getDrawable(R.drawable.wdc_commodity_selector_cate_item_un_selected));
        } else {
            // 4. Otherwise, call super method.
            super.onBackPressed();
        }
    }

    /**
     * When use click toolbar back button, we have to think about several cases.
     */
    @Override
    protected boolean onNavigationClick(View view) {
        // Stays true whenever the click was spent closing a popup or leaving batch mode. Only the
        // last case returns the base class's own result. The four cases mirror onBackPressed.
        boolean ret = true;
        if (menuPopup != null && menuPopup.isShowing()) {
            // 1. If 'manage' pop window is showing, dismiss it.
            menuPopup.dismiss();
        } else if (categoryPopup != null && categoryPopup.isShowing()) {
            // 2. If 'category' pop window is showing, hide it.
            tabs[3].setIsArrowUp(true);
            tabs[3].updateSelected(true);
            hideCategoryDropdown();
        } else if (isBulkMode) {
            // 3. If in bulk operation mode, back to the normal mode.
            batchButton.setVisibility(View.VISIBLE);
            bulkOperationBar.setVisibility(View.GONE);
            fragments[currentPosition].unfoldAll();
            setToolbarTitle(getString(R.string.wdc_commodity_manage_title));
            isBulkMode = false;
            isAllSelected = false;
            allSelectImage.setImageDrawable(getResources().getDrawable(R.drawable.wdc_commodity_selector_cate_item_un_selected));
        } else {
            // 4. Otherwise, call super method.
            ret = super.onNavigationClick(view);
        }
        return ret;
    }

    /**
     * Inflate your menu and add it into the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        toolbar = (Toolbar) findViewById(R.id.wdc_base_toolbar);
        // Takes the toolbar's last child, the view of the just-inflated menu, as the anchor that
        // the add popup drops below. addMenuAnchor stays null until the options menu has been
        // created.
        addMenuAnchor = toolbar.getChildAt(toolbar.getChildCount() - 1);
        return true;
    }

    @Override
    /**
     * When use click 'add' button, showing it's pop menu.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the select item opens the popup, but every item is still passed to super and its
        // result is returned.
        if (item.getItemId() == R.id.wdc_commodity_manage_select_item) {
            UtTracker.trackClick("Goods_Add_Click");
            showMenuPopup(addMenuAnchor);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method used to catch intent parameters and args.
     *
     */
    private void parseFragmentId(){
        // Starts at 0, so a missing or unknown fragmentId opens the first tab. For example,
        // "commodityUnderCarriage" gives 2 and "foo" leaves 0.
        currentPosition = 0;
        String id = getUrlParam("fragmentId");
        if (id != null) {
            if (id.equals("commodityOnSale")) {
                currentPosition = 0;
            } else if (id.equals("commodityOutSale")) {
                currentPosition = 1;
            } else if (id.equals("commodityUnderCarriage")) {
                currentPosition = 2;
            }
        }
    }

    /**
     * When click the 'select' menu button, we have to display a pop window
     * whose contents are some other buttons.
     *
     * @param view  The anchor view you are going to display around.
     */
    private void showMenuPopup(View view) {
        // A fresh content view is inflated and its four items are wired up on every call, while
        // the PopupWindow itself is created only the first time.
        View contentView = LayoutInflater.from(this).inflate(R.layout.wdc_commodity_ver_popupwindow, null);
        bindMenuItems(contentView);
        if (menuPopup == null) {
            // Passing true makes the window focusable. Together with setOutsideTouchable and a
            // non-null transparent background, this lets a touch outside the window dismiss it.
            menuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            menuPopup.setTouchable(true);
            menuPopup.setFocusable(true);
            menuPopup.setBackgroundDrawable(new ColorDrawable(0));
            menuPopup.setOutsideTouchable(true);
        }
        // Both dimensions are negated, so the menu is shifted left and up from the anchor's
        // bottom-left corner.
        int xoff = -getResources().getDimensionPixelSize(R.dimen.wdc_commodity_manage_popwindow_xoffset);
        int yoff = -getResources().getDimensionPixelSize(R.dimen.wdc_commodity_manage_popwindow_yoffset);
        menuPopup.showAsDropDown(view, xoff, yoff);
    }

    /**
     * Bind some menu items, allow it's OnClickListener to this activity.
     */
    private void bindMenuItems(View contentView) {
        // These fields are overwritten on every showMenuPopup call. Their clicks reach onClick,
        // which tells them apart by view id.
        addGoodTitle = (TextView) contentView.findViewById(R.id.wdc_commodity_manage_add_good_title);
        carriageTitle = (TextView) contentView.findViewById(R.id.wdc_commodity_manage_carriage_title);
        selfStockTitle = (TextView) contentView.findViewById(R.id.wdc_commodity_manage_self_stock_title);
        categoryTitle = (TextView) contentView.findViewById(R.id.wdc_commodity_manage_category_title);

        addGoodTitle.setOnClickListener(this);
        carriageTitle.setOnClickListener(this);
        selfStockTitle.setOnClickListener(this);
        categoryTitle.setOnClickListener(this);
    }

    /**
     * Switches the list to its loading state, then fetches page 1. On success, a null list shows
     * the system error and an empty list shows the empty state. Otherwise the content is shown,
     * and in both non-null cases the adapter is rebuilt. On failure, code -100000 shows the
     * network error and any other code shows the system error. In every empty or error state, that
     * state's image is hidden.
     */
    private void loadCategories() {
        categoryList.showLoading();

        GetCateRequest request = new GetCateRequest();
        // One page holds every category the server allows (30).
        request.pageSize = 30;
        request.page = 1;
        new GetCateTask(this).fetchCates(request, new CommodityVapBase.Callback<List<GetCateResponse>>() {
            @Override
            public void onSuccess(List<GetCateResponse> data) {
                if (data != null) {
                    if (data.size() == 0) {
                        categoryList.showEmpty();
                        categoryList.findViewById(R.id.wdc_base_empty_img).setVisibility(View.GONE);
                    } else {
                        categoryList.showContent();
                    }
                    // Clearing first keeps repeated loads, from a retry or from reopening the
                    // dropdown, from stacking duplicates. addAllCategory runs before the server
                    // data, so whatever it adds comes first in the list.
                    cateAdapter.clearCategories();
                    cateAdapter.addAllCategory();
                    cateAdapter.addCategories(data);
                } else {
                    categoryList.showSystemError();
                    categoryList.findViewById(R.id.wdc_base_system_error_img).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Status status) {
                // Network error.
                if (status.getCode() == -100000) {
                    categoryList.showNetworkError();
                    categoryList.findViewById(R.id.wdc_base_network_error_img).setVisibility(View.GONE);
                } else {
                    categoryList.showSystemError();
                    categoryList.findViewById(R.id.wdc_base_system_error_img).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Syncs the batch button and the bottom bar with the current fragment. With zero items it
     * hides both, leaves batch mode, restores the title and unfolds the list. With items it shows
     * the button in normal mode and the bar in batch mode, never both. isAllSelected is not
     * touched here.
     */
    private void refreshBulkBar() {
        if (fragments[currentPosition].getItemCount() == 0) {
            if (batchButton.getVisibility() == View.VISIBLE) {
                batchButton.setVisibility(View.GONE);
            }
            bulkOperationBar.setVisibility(View.GONE);
            isBulkMode = false;
            setToolbarTitle(getString(R.string.wdc_commodity_manage_title));
            fragments[currentPosition].unfoldAll();
        } else {
            if (!isBulkMode) {
                batchButton.setVisibility(View.VISIBLE);
                if (bulkOperationBar.getVisibility() == View.VISIBLE) {
                    bulkOperationBar.setVisibility(View.GONE);
                }
            } else {
                batchButton.setVisibility(View.GONE);
                if (bulkOperationBar.getVisibility() == View.GONE) {
                    bulkOperationBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Initialize elements and layout.
     */
    private void initViews() {
        // Find objects by id.
        tabTitles = new String[]{getString(R.string.wdc_commodity_manage_first_tab),
                getString(R.string.wdc_commodity_manage_second_tab),
                getString(R.string.wdc_commodity_manage_third_tab),
                getString(R.string.wdc_commodity_manage_last_tab)};

        tabLine = findViewById(R.id.wdc_commodity_manage_line);

        contentLayout = (FrameLayout) findViewById(R.id.wdc_commodity_manage_content);

        batchButton = (Button) findViewById(R.id.wdc_commodity_manage_batch_btn);
        bulkOperationBar = (RelativeLayout) findViewById(R.id.wdc_commodity_manage_bulk_operation_bg);

        allSelectImage = (ImageView) findViewById(R.id.wdc_commodity_all_select_img);
        undercarriageButton = (Button) findViewById(R.id.wdc_commodity_manage_undercarriage_btn);
        classifyButton = (Button) findViewById(R.id.wdc_commodity_manage_classify_to_btn);

        // Tab views in display order; index 3 is the category dropdown tab.
        tabs[0] = (CommodityTab) findViewById(R.id.wdc_commodity_manage_tab_one);
        tabs[1] = (CommodityTab) findViewById(R.id.wdc_commodity_manage_tab_two);
        tabs[2] = (CommodityTab) findViewById(R.id.wdc_commodity_manage_tab_three);
        tabs[3] = (CommodityTab) findViewById(R.id.wdc_commodity_manage_tab_four);

        // Bind some data for the four tabs.
        tabs[0].bind(this, tabTitles[0], 0);
        tabs[1].bind(this, tabTitles[1], 1);
        tabs[2].bind(this, tabTitles[2], 2);
        tabs[3].bind(this, tabTitles[3], 3);

        // Set click listener.
        tabs[0].setOnClickListener(this);
        tabs[1].setOnClickListener(this);
        tabs[2].setOnClickListener(this);
        tabs[3].setOnClickListener(this);
        // The batch button, select-all image, classify and undercarriage buttons all route to the
        // same onClick as the tabs.
        batchButton.setOnClickListener(this);
        allSelectImage.setOnClickListener(this);
        classifyButton.setOnClickListener(this);
        undercarriageButton.setOnClickListener(this);

        // Update the root view and switch to the right fragment.
        tabs[currentPosition].updateSelected(true);
        // Only the starting tab's fragment is created here; the others are created on their first
        // click. "fragment_position" tells the fragment which list it shows. No category id is set
        // here, unlike on tab switches.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_position", currentPosition);
        fragments[currentPosition] = new CommodityFragment();
        fragments[currentPosition].setArguments(bundle);
        fragments[currentPosition].setCallback(new ManageFragmentCallback());
        // replace keeps a single fragment in the content frame. Replaced fragments stay in the
        // array and are put back on later visits.
        transaction.replace(R.id.wdc_commodity_manage_content, fragments[currentPosition]);
        transaction.commit();
    }

    @Override
    /**
     * Implementations of onClickListener.
     */
    public void onClick(View view) {

        // A transaction is begun on every click but committed only in the tab-switch branches.
        int viewId = view.getId();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (viewId == R.id.wdc_commodity_manage_tab_one) {
            UtTracker.trackClick("Goods_CSZ_Click");
            // Clicking the tab already shown does nothing beyond tracking. Switching tabs is
            // refused with a toast while in batch mode, which keeps currentPosition fixed for the
            // whole batch session.
            if (currentPosition != 0) {
                if (isBulkMode) {
                    ToastUtil.showToast(this, getString(R.string.wdc_commodity_change_tab_tip));
                } else {
                    // Hide category pop view if it's showing.
                    if (categoryPopup != null && categoryPopup.isShowing()) {
                        tabs[3].setIsArrowUp(true);
                        tabs[3].updateSelected(true);
                        hideCategoryDropdown();
                    }

                    // Hide bulk bar.
                    if(batchButton != null && batchButton.getVisibility() == View.VISIBLE) {
                        // The new fragment reports back through its callback, and refreshBulkBar
                        // then shows the right control for its item count.
                        batchButton.setVisibility(View.GONE);
                    }
                    if (bulkOperationBar != null && bulkOperationBar.getVisibility() == View.VISIBLE) {
                        bulkOperationBar.setVisibility(View.GONE);
                    }

                    // Modify data.
                    tabs[currentPosition].updateSelected(false);
                    tabs[0].updateSelected(true);
                    // currentPosition changes only after the old tab has been deselected, because
                    // that call reads the old index.
                    currentPosition = 0;
                    if (fragments[0] == null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("fragment_position", 0);
                        fragments[0] = new CommodityFragment();
                        fragments[0].setArguments(bundle);
                        fragments[0].setCallback(new ManageFragmentCallback());
                    }
                    // The active category filter carries over to the new tab. For example, after
                    // picking a category with id 12 on tab 0, switching to tab 1 filters that list
                    // by 12 as well.
                    fragments[0].setCateId(currentCateId);
                    transaction.replace(R.id.wdc_commodity_manage_content, fragments[0]);
                    transaction.commit();
                    if (isBulkMode) {
                        fragments[currentPosition].foldAll();
                    }
                }
            }
        } else if (viewId == R.id.wdc_commodity_manage_tab_two) {
            UtTracker.trackClick("Goods_SQZ_Click");
            // Same steps as the first tab, for index 1.
            if (currentPosition != 1) {
                if (isBulkMode) {
                    ToastUtil.showToast(this, getString(R.string.wdc_commodity_change_tab_tip));
                } else {
                    // Hide category pop view if it's showing.
                    if (categoryPopup != null && categoryPopup.isShowing()) {
                        tabs[3].setIsArrowUp(true);
                        tabs[3].updateSelected(true);
                        hideCategoryDropdown();
                    }
                    // Hide bulk bar.
                    if (batchButton != null && batchButton.getVisibility() == View.VISIBLE) {
                        batchButton.setVisibility(View.GONE);
                    }
                    if (bulkOperationBar != null && bulkOperationBar.getVisibility() == View.VISIBLE) {
                        bulkOperationBar.setVisibility(View.GONE);
                    }

                    // Modify data.
                    tabs[currentPosition].updateSelected(false);
                    tabs[1].updateSelected(true);
                    currentPosition = 1;
                    if (fragments[1] == null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("fragment_position", 1);
                        fragments[1] = new CommodityFragment();
                        fragments[1].setArguments(bundle);
                        fragments[1].setCallback(new ManageFragmentCallback());
                    }
                    fragments[1].setCateId(currentCateId);
                    transaction.replace(R.id.wdc_commodity_manage_content, fragments[1]);
                    transaction.commit();
                    if (isBulkMode) {
                        fragments[currentPosition].foldAll();
                    }
                }
            }
        } else if (viewId == R.id.wdc_commodity_manage_tab_three) {
            UtTracker.trackClick("Goods_YXJ_Click");
            // Same steps as the first tab, for index 2.
            if (currentPosition != 2) {
                if (isBulkMode) {
                    ToastUtil.showToast(this, getString(R.string.wdc_commodity_change_tab_tip));
                } else {
                    // Hide category pop view if it's showing.
                    if (categoryPopup != null && categoryPopup.isShowing()) {
                        tabs[3].setIsArrowUp(true);
                        tabs[3].updateSelected(true);
                        hideCategoryDropdown();
                    }
                    // Hide bulk bar.
                    if (batchButton != null && batchButton.getVisibility() == View.VISIBLE) {
                        batchButton.setVisibility(View.GONE);
                    }
                    if (bulkOperationBar != null && bulkOperationBar.getVisibility() == View.VISIBLE) {
                        bulkOperationBar.setVisibility(View.GONE);
                    }

                    // Modify data.
                    tabs[currentPosition].updateSelected(false);
                    tabs[2].updateSelected(true);
                    currentPosition = 2;
                    if (fragments[2] == null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("fragment_position", 2);
                        fragments[2] = new CommodityFragment();
                        fragments[2].setArguments(bundle);
                        fragments[2].setCallback(new ManageFragmentCallback());
                    }
                    fragments[2].setCateId(currentCateId);
                    transaction.replace(R.id.wdc_commodity_manage_content, fragments[2]);
                    transaction.commit();
                    if (isBulkMode) {
                        fragments[currentPosition].foldAll();
                    }
                }
            }
        } else if (viewId == R.id.wdc_commodity_manage_tab_four) {
            // Tab 3 never changes currentPosition. showCategoryDropdown toggles, so a second click
            // while the dropdown is open closes it.
            UtTracker.trackClick("Goods_FLSX_Click");
            if (isBulkMode) {
                ToastUtil.showToast(this, getString(R.string.wdc_commodity_change_tab_tip));
            } else {
                showCategoryDropdown();
                tabs[3].updateSelected(true);
            }
        } else if (viewId == R.id.wdc_commodity_manage_batch_btn) {
            // Enters batch mode: swaps the batch button for the bottom bar, sets the batch title
            // and folds the current list.
            UtTracker.trackClick("Good_batch_Click");
            // Trigger the bulk fragment, toolbar and bottom bar.
            batchButton.setVisibility(View.GONE);
            bulkOperationBar.setVisibility(View.VISIBLE);
            setToolbarTitle(getString(R.string.wdc_commodity_batch_manage_title));
            isBulkMode = true;

            // Set an attentive text for the undercarriage button.
            if (currentPosition == 2) {
                // On tab 2 the button gets the carriage label and elsewhere the undercarriage
                // label. The same index check later picks the tracking event, the confirm text and
                // the flag passed to setSelectedIds.
                undercarriageButton.setText(getString(R.string.wdc_commodity_manage_carriage));
            } else {
                undercarriageButton.setText(getString(R.string.wdc_commodity_manage_undercarriage));
            }

            // Trigger fold action on the current fragment.
            fragments[currentPosition].foldAll();
        } else if (viewId == R.id.wdc_commodity_all_select_img) {
            // Toggles the image, the fragment's selection and isAllSelected together. With an
            // empty list the click is ignored and the flag stays as it is.
            if (fragments[currentPosition].getItemCount() == 0) {
                // If no commodity there, don't react to this click.
            } else {
                if (isAllSelected) {
                    allSelectImage.setImageDrawable(getResources().getDrawable(R.drawable.wdc_commodity_selector_cate_item_un_selected));
                    fragments[currentPosition].selectAll(false);
                    isAllSelected = false;
                } else {
                    allSelectImage.setImageDrawable(getResources().getDrawable(R.drawable.wdc_commodity_selector_cate_item_selected));
                    fragments[currentPosition].selectAll(true);
                    isAllSelected = true;
                }
            }
        } else if (viewId == R.id.wdc_commodity_manage_classify_to_btn) {
            UtTracker.trackClick("Good_batchToFL_Click");
            // Collects the selected ids with flag false, resets the select-all image and flag,
            // then opens the category route with the list put under "idList", cast to Serializable
            // for the Bundle.
            if (!fragments[currentPosition].hasSelected()) {
                ToastUtil.showToast(this, getString(R.string.wdc_commodity_manage_no_select_tip));
            } else {
                List<String> list = fragments[currentPosition].collectSelectedIds(false);
                if (isAllSelected) {
                    clearSelectAll();
                }
                String url = UrlRouter.buildUrl("good/getcategory");
                Bundle bundle = new Bundle();
                bundle.putSerializable("idList", (Serializable) list);
                UrlRouter.openUrl(this, url, bundle);
            }
        } else if (viewId == R.id.wdc_commodity_manage_undercarriage_btn) {
            if (currentPosition == 2) {
                UtTracker.trackClick("Good_batchToSJ_Click");
            } else {
                UtTracker.trackClick("Good_batchToXJ_Click");
            }
            if (!fragments[currentPosition].hasSelected()) {
                ToastUtil.showToast(this, getString(R.string.wdc_commodity_manage_no_select_tip));
            } else {
                // If something is selected, we show a confirm check.
                final ConfirmDialog dialog = new ConfirmDialog(this);
                // The message depends on two checks. For example, on tab 0 with an item that
                // hasFxSelected reports selected, it is the fx uncarriage title; on tab 2 with no
                // such item, it is the bulk carriage tip.
                if (currentPosition == 2) {
                    if (fragments[currentPosition].hasFxSelected()) {
                        dialog.setMessage(getString(R.string.wdc_commodity_manage_fx_carriage_title));
                    } else {
                        dialog.setMessage(getString(R.string.wdc_commodity_manage_bulk_carriage_tip));
                    }
                } else {
                    if (fragments[currentPosition].hasFxSelected()) {
                        dialog.setMessage(getString(R.string.wdc_commodity_manage_fx_uncarriage_title));
                    } else {
                        dialog.setMessage(getString(R.string.wdc_commodity_manage_bulk_undercarriage_tip));
                    }
                }
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        // Reads the fragment at confirm time; since tab switches are refused in
                        // batch mode, this is the same fragment the dialog was opened for. Ids are
                        // collected with flag true, and a null or empty result shows the no-item
                        // tip instead of calling setSelectedIds.
                        final List<String> list = fragments[currentPosition].collectSelectedIds(true);
                        if (list == null || list.size() == 0) {
                            ToastUtil.showToast(CommodityManageActivity.this, getString(R.string.wdc_commodity_manage_no_zy_item_tip));
                        } else {
                            if (currentPosition == 2) {
                                fragments[currentPosition].setSelectedIds(true, list);
                            } else {
                                fragments[currentPosition].setSelectedIds(false, list);
                            }
                        }
                        if (isAllSelected) {
                            clearSelectAll();
                        }
                        // Runs even when nothing was sent, so the batch button and bar are
                        // re-synced with the current item count after every confirm.
                        refreshBulkBar();
                    }
                });
                dialog.show();
            }
        } else if (viewId == R.id.wdc_commodity_manage_add_good_title) {
            // menuPopup is non-null here, because these four title views exist only inside it.
            // Each of the four menu entries opens its page, closes the menu, and dismisses the
            // category popup directly, with no hide animation.
            UtTracker.trackClick("Goods_New_Click");
            UrlRouter.startUrl(this, UrlRouter.buildUrl("good/edit"));
            menuPopup.dismiss();

            // Close category pop dialog.
            if (categoryPopup != null && categoryPopup.isShowing()) {
                tabs[3].setIsArrowUp(true);
                tabs[3].updateSelected(true);
                categoryPopup.dismiss();
            }
        } else if (viewId == R.id.wdc_commodity_manage_carriage_title) {
            UtTracker.trackClick("Goods_ShangJia_Click");
            UrlRouter.startUrl(this, getResources().getString(R.string.wdc_base_sell_snacks_url));
            menuPopup.dismiss();

            // Close category pop dialog.
            if (categoryPopup != null && categoryPopup.isShowing()) {
                tabs[3].setIsArrowUp(true);
                tabs[3].updateSelected(true);
                categoryPopup.dismiss();
            }
        } else if (viewId == R.id.wdc_commodity_manage_self_stock_title) {
            UtTracker.trackClick("Goods_KuCun_Click");
            UrlRouter.startUrl(this, getResources().getString(R.string.wdc_base_commodity_stock_url));
            menuPopup.dismiss();

            // Close category pop dialog.
            if (categoryPopup != null && categoryPopup.isShowing()) {
                tabs[3].setIsArrowUp(true);
                tabs[3].updateSelected(true);
                categoryPopup.dismiss();
            }
        } else if (viewId == R.id.wdc_commodity_manage_category_title) {
            UtTracker.trackClick("Goods_FenLei_Click");
            UrlRouter.startUrl(this, UrlRouter.buildUrl("good/category"));
            menuPopup.dismiss();

            // Close category pop dialog.
            if (categoryPopup != null && categoryPopup.isShowing()) {
                tabs[3].setIsArrowUp(true);
                tabs[3].updateSelected(true);
                categoryPopup.dismiss();
            }
        }
    }

    /**
     * Resets only the image and flag; the fragment's own selection is left unchanged.
     */
    private void clearSelectAll() {
        allSelectImage.setImageDrawable(getResources().getDrawable(R.drawable.wdc_commodity_selector_cate_item_un_selected));
        isAllSelected = false;
    }


    /**
     * Show category pop view.
     */
    private void showCategoryDropdown() {
        // Builds the dropdown views, the retry hook and the adapter once; later calls skip
        // straight to the popup step.
        if (categoryList == null) {
            dropDownView = LayoutInflater.from(this).inflate(R.layout.wdc_commodity_tab_drop_down_view, null);
            categoryList = (MultiStatusRecyclerView) dropDownView.findViewById(R.id.wdc_commodity_manage_category_list);
            View view = dropDownView.findViewById(R.id.wdc_commodity_pop_root);

            categoryList.getRecyclerView().setVerticalScrollBarEnabled(true);
            categoryList.setOnRetryListener(new MultiStatusRecyclerView.OnRetryListener() {
                @Override
                public void onRetry() {
                    loadCategories();
                }
            });
            cateAdapter = CateAdapter.newInstance(this);
            cateAdapter.setOnCateClickListener(new CateAdapter.CateClickListener() {
                @Override
                public void onCateClick(View view, long cateId, String cateName) {
                    // Renames tab 3 to the picked category and closes the dropdown if it is open.
                    // The filter id is then chosen by comparing names: the "all" string gives -1,
                    // whatever its cateId. For example, picking id 12 stores 12 and refreshes the
                    // current list with it.
                    if (categoryPopup != null && categoryPopup.isShowing()) {
                        tabs[3].setTitle(cateName);
                        tabs[3].setIsArrowUp(true);
                        tabs[3].updateSelected(true);
                        hideCategoryDropdown();
                    }

                    if (getString(R.string.wdc_commodity_all_category).equals(cateName)) {
                        currentCateId = -1;
                        fragments[currentPosition].setCateId(-1);
                    } else {
                        currentCateId = cateId;
                        fragments[currentPosition].setCateId(cateId);
                    }
                    // Reloads the list for the new filter and shows the loading view meanwhile.
                    fragments[currentPosition].refreshWithLoading();
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            categoryList.setLayoutManager(layoutManager);
            categoryList.setAdapter(cateAdapter);

            // Bind the touch listener for 'close' function.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks that land on the popup's root view outside the list close the
                    // dropdown with the same tab 3 updates as elsewhere.
                    if (categoryPopup != null) {
                        tabs[3].setIsArrowUp(true);
                        tabs[3].updateSelected(true);
                        hideCategoryDropdown();
                    }
                }
            });
        }

        if (categoryPopup == null) {
            // The width becomes the full display width, while the height is set on each show. The
            // popup is neither focusable nor dismissed by outside touches, so it closes only
            // through the handlers in this class: tab 3, a category pick, a root tap, back or
            // navigation, a tab switch, or a menu entry.
            categoryPopup = new PopupWindow(dropDownView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            int width = getWindowManager().getDefaultDisplay().getWidth();
            categoryPopup.setWidth(width);
            categoryPopup.setTouchable(true);
            categoryPopup.setFocusable(false);
            categoryPopup.setOutsideTouchable(false);
        }

        // Categories are reloaded on every show, before the popup appears.
        if (categoryPopup.isShowing()) {
            hideCategoryDropdown();
        } else {
            // Load data before you showing it.
            loadCategories();

            // Get the line's location on the screen.
            int[] location = new int[2];
            // The popup fills from just below tabLine to the bottom of the display, less 1dp. For
            // example, a 1920px display, a line at y 400 and 1dp of 3px give 1920 - 400 - 3 =
            // 1517px.
            tabLine.getLocationOnScreen(location);
            int viewHeight = DensityUtils.dip2px(this, 305.0F);
            int realHeight = getWindowManager().getDefaultDisplay().getHeight() - location[1] - DensityUtils.dip2px(this, 1.0F);
            categoryPopup.setHeight(realHeight);

            // Do animation when the pop view appears.
            categoryPopup.showAsDropDown(tabLine);
            // The show animation starts 305dp up, and hideCategoryDropdown reuses this offset so
            // the hide animation mirrors it.
            popupOffset = -viewHeight;
            categoryPopup.getContentView().startAnimation(
                    AnimationHelper.createShowAnimation(this, dropDownView, popupOffset));
        }
    }

    /**
     * Hide category pop view, with animation.
     */
    private void hideCategoryDropdown() {
        // Plays the hide animation, then dismisses after 500ms. During that delay isShowing still
        // reports true, so checks made in that window still see the popup as open.
        categoryPopup.getContentView().startAnimation(
                AnimationHelper.createHideAnimation(this, dropDownView, popupOffset));
        categoryPopup.getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {
                categoryPopup.dismiss();
            }
        }, 500);
    }


    /**
     * Each fragment gets its own instance, but both callbacks read the activity's currentPosition,
     * so they act on the fragment currently shown rather than the one that called.
     */
    public class ManageFragmentCallback implements CommodityFragment.CommodityCallback {

        @Override
        public void onContentLoaded() {
            // After every content load, this shows the batch button or bar that fits the new item
            // count and mode.
            refreshBulkBar();
        }

        @Override
        public void onContentEmpty() {
            // Hides both batch controls. Batch mode is left only if the current fragment really
            // reports zero items.
            if (batchButton != null && batchButton.getVisibility() == View.VISIBLE) {
                batchButton.setVisibility(View.GONE);
            }
            if (bulkOperationBar != null && bulkOperationBar.getVisibility() == View.VISIBLE) {
                bulkOperationBar.setVisibility(View.GONE);
            }
            if (fragments[currentPosition].getItemCount() == 0) {
                isBulkMode = false;
            }
        }
    }
}
