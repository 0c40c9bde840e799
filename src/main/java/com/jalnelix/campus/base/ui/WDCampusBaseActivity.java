/*
 * Base Activity that wraps each subclass layout in a shared frame with a Toolbar and optional
 * status-bar handling. Both final setContentView variants do the same steps in order: inflate the
 * base layout, let subclasses adjust it, and put the page view into its content frame. They then
 * install the frame and set up the Toolbar, plus, when allowed, a transparent status bar with
 * matching Toolbar top padding. Overridable hooks decide Toolbar visibility, title text, the back
 * button and back-click handling. finish plays a closing transition, and URL parameters inherited
 * from UrlBaseActivity can be read raw or decoded.
 */
package com.jalnelix.campus.base.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koudai.compat.UrlBaseActivity;
import com.jalnelix.campus.base.R;
import com.jalnelix.campus.base.nav.UrlRouter;
import com.jalnelix.campus.base.util.SystemProperties;

import java.net.URLDecoder;

/**
 * 基类Activity，提供基础UI能力
 */
public class WDCampusBaseActivity extends UrlBaseActivity {

    /**
     * Looked up once from the base layout by initToolbar. It stays null if the base layout has no
     * wdc_base_toolbar, and then the show, hide and padding calls do nothing.
     */
    protected Toolbar toolbar;

    /**
     * Created lazily by obtainTitleView and reused, so the same TextView is put back into the
     * Toolbar's title wrap each time initToolbar runs.
     */
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置是否显示左上角返回按钮
     */
    protected boolean shouldShowBackButton(){
        return true;
    }

    /**
     * 当点击返回按钮时会调用这个方法。
     * @param v
     * @return true: 导航被成功拦截，不再finish界面
     * @return false： 继续执行finish界面
     */
    protected boolean onNavigationClick(View v) {
        return false;
    }

    /**
     * 为方便title灵活设置，setToolbarTitle方法被标记为final。如果某些可以自定义实现的地方，
     * 则可以覆盖这个方法。
     */
    protected String getTitleText() {
        // Read again on every obtainTitleView call, and a non-empty result overwrites the current
        // title text.
        return getString(R.string.app_name);
    }

    /**
     * 设置标题
     * @param title 标题内容
     */
    public final void setToolbarTitle(String title) {
        // Null or empty titles are ignored. obtainTitleView first resets the text to getTitleText,
        // then the given title replaces it; a later initToolbar call puts getTitleText back.
        if (title == null || title.length() <= 0){
            return;
        }
        TextView titleView = obtainTitleView();
        if(titleView != null){
            titleView.setText(title);
        }
    }

    /**
     * 是否隐藏toolbar
     * @return true 隐藏，false显示
     */
    protected boolean isToolbarHidden() {
        return false;
    }

    /**
     * 是否需要状态栏及toolbar顶部间距的设置
     */
    protected boolean shouldInitToolbar(){
        return true;
    }


    /**
     * This is the view placed in the Toolbar's title wrap; subclasses can return their own view
     * instead of the default TextView.
     */
    protected View getTitleView() {
        return obtainTitleView();
    }

    @LayoutRes
    protected int getBaseLayoutId() {
        return R.layout.wdc_base_layout;
    }

    /**
     * 基础布局创建完之后的回调方法
     * 在这里可以对这部分按照自己需求做一些处理
     * @param baseLayoutView
     */
    protected void onBaseLayoutCreated(View baseLayoutView){
    }

    @Override
    public final void setContentView(@LayoutRes final int layoutResID) {
        //构建基础布局
        View baseLayout = getLayoutInflater().inflate(getBaseLayoutId(), null);
        // Runs before the page view is added and before the frame is installed, so overrides see
        // the base layout with its content frame still as inflated.
        onBaseLayoutCreated(baseLayout);
        FrameLayout flContent = (FrameLayout) baseLayout.findViewById(R.id.wdc_base_layout_wrap);

        // Inflated without a parent, so the root's layout attributes from XML are dropped and the
        // view gets FrameLayout defaults when added.
        View view = getLayoutInflater().inflate(layoutResID, null);
        flContent.removeAllViews();
        flContent.addView(view);

        // Must come before initToolbar, which finds the Toolbar through findViewById on the
        // installed content.
        super.setContentView(baseLayout);

        initToolbar();

        // Styling and padding go together: the Toolbar drawn under a transparent status bar is
        // pushed down by exactly the bar's height.
        if(shouldInitToolbar()){
            initStatusBar();
            applyStatusBarPadding();
        }

    }

    /**
     * Same wrapping as the layout-id variant, but the caller's view is added as is, keeping any
     * layout params it already has.
     */
    @Override
    public final void setContentView(View view) {
        //构建基础布局
        View baseLayout = getLayoutInflater().inflate(getBaseLayoutId(), null);
        onBaseLayoutCreated(baseLayout);
        FrameLayout flContent = (FrameLayout) baseLayout.findViewById(R.id.wdc_base_layout_wrap);
        flContent.removeAllViews();
        flContent.addView(view);

        super.setContentView(baseLayout);

        initToolbar();

        if(shouldInitToolbar()){
            initStatusBar();
            applyStatusBarPadding();
        }
    }

    @Deprecated
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Bypasses the base frame: no Toolbar lookup or status bar setup happens through this
        // path.
        super.setContentView(view, params);
    }

    private TextView obtainTitleView(){
        // Built once with the toolbar title style, on a single line, ellipsized at the end.
        if(titleView == null) {
            titleView = new TextView(this);
            titleView.setTextAppearance(this, R.style.WDCampus_Toolbar_Title);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }

        String titleText = getTitleText();
        if(!TextUtils.isEmpty(titleText)){
            titleView.setText(titleText);
        }

        return titleView;
    }


    public void showToolbar() {
        if(toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    public void hideToolbar() {
        if(toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化Toolbar
     */
    @SuppressWarnings("ConstantConditions")
    public void initToolbar() {

        // Lookup happens only while the field is null, so later calls reuse the first Toolbar
        // found.
        if(toolbar == null){
            toolbar = (Toolbar) findViewById(R.id.wdc_base_toolbar);
        }

        if(toolbar != null) {
            if (isToolbarHidden()) {
                hideToolbar();
            } else {
                showToolbar();

                // Clearing the built-in title and subtitle keeps them from showing beside the
                // custom title view.
                toolbar.setTitle("");
                toolbar.setSubtitle("");

                //如果需要自定义toolbar中部的title view
                RelativeLayout rlTitle = (RelativeLayout) toolbar.findViewById(R.id.wdc_base_toolbar_title_wrap);
                if (rlTitle != null) {
                    // Clearing the wrap first detaches the title view left there by an earlier
                    // call, so adding the same instance again does not fail for having a parent.
                    rlTitle.removeAllViews();
                    rlTitle.addView(getTitleView());
                }

                toolbar.showOverflowMenu();

                setSupportActionBar(toolbar);

                if (shouldShowBackButton()) {
                    toolbar.setNavigationIcon(R.drawable.wdc_base_toolbar_icon_back);
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A true from onNavigationClick stops here; otherwise finish runs,
                            // which also plays the closing transition.
                            if (onNavigationClick(v)) {
                                //点击事件被拦截，不再finish界面
                                return;
                            }

                            //点击返回按钮，关闭界面
                            finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * 初始化状态栏，当toolbar在statusbar区域时使用，如果使用fitSystem，可以不调用该方法
     */
    public final void initStatusBar(){
        // Below API 19, or when the height lookup yields 0, the window keeps its default status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            int statusBarHeight = getStatusBarHeight(this);
            if (statusBarHeight > 0) {
                applyStatusBarStyle();
            }
        }
    }

    @TargetApi(19)
    private void applyStatusBarStyle(){
        Window window = getWindow();
        if(window != null){
            // On API 21 and later the translucent flag is replaced by a fully transparent,
            // app-drawn status bar with content laid out beneath it; on EMUI 3 the translucent
            // flag is added back. On API 19 and 20 only the translucent flag is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0);

                boolean isEmui3 = SystemProperties.isEmui3();
                if (isEmui3) {
                    Log.e("TAG", "emui:" + isEmui3);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * 获取手机状态栏高度，在4.4以下的API返回0
     */
    public final int getStatusBarHeight(Context context) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                // Reads the status_bar_height id from the platform's internal dimen class by
                // reflection, then resolves it to pixels. Any failure, such as a missing class or
                // field, leaves 0.
                Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                Object object = clazz.newInstance();
                int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
                result = context.getResources().getDimensionPixelSize(height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 使toolbar自动填充状态栏的位置
     */
    public final void applyStatusBarPadding(){

        if(toolbar != null){
            if(Build.VERSION.SDK_INT >= 19){
                // Replaces the top padding rather than adding to it, so calling this twice does
                // not stack the offset; a failed height lookup sets the top padding to 0.
                toolbar.setPadding(
                    toolbar.getPaddingLeft(),
                    getStatusBarHeight(this),
                    toolbar.getPaddingRight(),
                    toolbar.getPaddingBottom());
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish and uses entries 2 and 3 of UrlRouter.DEFAULT_ANIMS as the enter
        // and exit animations. If isTransitionEnabled returns false, the system default stays.
        if(isTransitionEnabled()) {
            overridePendingTransition(UrlRouter.DEFAULT_ANIMS[2], UrlRouter.DEFAULT_ANIMS[3]);
        }
    }

    /**
     * 是否开启转场动画
     * finish的时候是否执行转场动画，默认开启。
     */
    public boolean isTransitionEnabled() {
        return true;
    }

    /**
     * @return 跳转页面所携带的参数列表,key/value均为String 类型
     */
    public ArrayMap<String, String> getUrlParams(){
        // Returns the inherited map itself, not a copy.
        return urlParams;
    }

    /**
     * 获取decode后的参数值
     * @param key
     * @return 如果没有直接返回null
     */
    public String getUrlParam(String key){
        try{
            // A missing key returns null at once. Otherwise the value is URL-decoded with the
            // platform default charset, so a%20b+c becomes "a b c". A malformed escape such as %zz
            // throws; the exception is printed and the raw stored value is returned.
            String value = urlParams.get(key);
            if(value == null){
                return null;
            }

            String decode = URLDecoder.decode(value);
            if(decode != null){
                return decode;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return urlParams.get(key);
    }
}
