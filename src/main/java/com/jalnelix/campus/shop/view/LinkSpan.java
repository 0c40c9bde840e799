/*
 * Clickable text span painted in one fixed color without underline. A tap passes the stored url
 * and the tapped view's context to UrlRouter.openUrl.
 */
package com.jalnelix.campus.shop.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalnelix.campus.base.nav.UrlRouter;

/**
 * description:Span的可点击区域可监听点击事件
 */
public class LinkSpan extends ClickableSpan {
    private String url;

    public LinkSpan(String url) {
        this.url = url;
    }

    //设置文字的颜色和是否带下划线
    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(Color.parseColor("#5CA0E7"));
        textPaint.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        UrlRouter.openUrl(widget.getContext(), url);
    }
}
