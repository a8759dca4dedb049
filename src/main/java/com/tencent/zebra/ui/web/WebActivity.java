/*
 * Shows one web page in a WebView, taking its address from the "url" extra of the launching
 * intent. onCreate looks up the views, wires the refresh button and configures the WebView before
 * the first load. A WebViewClient then switches the progress bar and the refresh button as each
 * load starts, fails or finishes. The refresh button reloads the same stored address. Back presses
 * go to BackPressHandler.
 */
package com.tencent.zebra.ui.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.tencent.LL.BackPressHandler;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.zebra.util.logging.Logger;

public class WebActivity extends Activity {
    private WebView webView;
    private Button refreshButton;
    private ProgressBar progressBar;
    private ActionBar titleBar;
    /**
     * Set once in onCreate from the intent extra. The refresh button reloads this value, not the
     * page the WebView is currently showing.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_main);

        // initViews must run first, because initListeners and initWebView use the fields it fills.
        // The WebView is configured before loadUrl so the client is in place for the first page.
        initViews();
        initListeners();
        initWebView();

        // The launching intent must carry extras, or getExtras() returns null here. A missing
        // "url" key gives null.
        url = getIntent().getExtras().getString("url");
        Logger.debug("WebActivity", "we will open website :" + url);
        loadUrl(url);
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        refreshButton = (Button) findViewById(R.id.refresh);
        titleBar = (ActionBar) findViewById(R.id.title_bar);
    }

    private void initListeners() {
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any links the user has followed are dropped, because this reloads the address
                // read in onCreate.
                loadUrl(url);
            }
        });
    }

    private void initWebView() {
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // A color value of 0 is fully transparent.
        webView.setBackgroundColor(0);
        webView.getSettings().setJavaScriptEnabled(true);
        // Style 0 is View.SCROLLBARS_INSIDE_OVERLAY.
        webView.setScrollBarStyle(0);
        // Draws the WebView with a software layer instead of hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient() {
            // Set by onReceivedError, cleared at each page start and read in onPageFinished. For
            // example, start hides the button, an error shows it, and the finish then leaves it
            // shown because loadFailed is true.
            private boolean loadFailed;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadFailed = false;
                // Visibility is only set when it differs, so callbacks that repeat change nothing.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (refreshButton.getVisibility() != View.GONE) {
                    refreshButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (!loadFailed && refreshButton.getVisibility() != View.GONE) {
                    refreshButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadFailed = true;
                if (refreshButton.getVisibility() != View.VISIBLE) {
                    refreshButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The load is queued through the view's post, so it runs on a later pass of the UI thread and
     * not inside this call.
     */
    public void loadUrl(final String url) {
        // A WebView is used only from the UI thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only BackPressHandler handles the press. The WebView's own page history is not
        // consulted.
        BackPressHandler.handleBackPress(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
