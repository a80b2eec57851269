/*
 * Inflates activity_webview with no parent and casts the root, so that layout's root element must
 * be a WebviewView; inflation uses the two-argument constructor.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvidor.app.R;

/**
 * Container for WebviewActivity. Its layout holds the WebviewFragment under R.id.webviewFragment.
 */
public class WebviewView extends FrameLayout {

    public static WebviewView getInstance(Context context) {
        WebviewView view = (WebviewView)(View.inflate(context, R.layout.activity_webview, null));
        return(view);
    }

    public WebviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
