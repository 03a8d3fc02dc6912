/*
 * A WebView that calls an optional listener after it draws, so callers can react once the page
 * content is being rendered.
 */
package com.fenmenix.phoneclassroom.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView{

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This runs after every draw, not only the first, so afterShow may fire many times.
        // Nothing happens while no listener is set.
        if(listener!=null){
            listener.afterShow();
        }
    }

    public interface OnShowHtmlListener{
        void afterShow();
    }

    public OnShowHtmlListener listener;
    public void setOnShowHtmlListener(OnShowHtmlListener l){
        this.listener = l;
    }
}
