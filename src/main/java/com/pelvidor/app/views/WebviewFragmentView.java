/*
 * Wraps a WebView inflated from R.layout.fragment_webview so callers can load a page with extra
 * request headers. getInstance inflates the layout, onFinishInflate caches the WebView, and
 * loadUrl relies on that lookup having run first.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.pelvidor.app.R;

import java.util.Map;

public class WebviewFragmentView extends LinearLayout {

    private Context m_context;
    private WebView m_webView;

    public static WebviewFragmentView getInstance(Context context) {
        WebviewFragmentView view =
                (WebviewFragmentView) View.inflate(context, R.layout.fragment_webview,
                                                   null);
        return view;
    }

    public WebviewFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        m_webView = (WebView) findViewById(R.id.webview);
    }

    public void loadUrl(String url, Map<String, String> headers) {
        // Passing true clears disk-cached files as well as memory, so each load fetches the page
        // again.
        m_webView.clearCache(true);
        m_webView.loadUrl(url, headers);
    }
}
