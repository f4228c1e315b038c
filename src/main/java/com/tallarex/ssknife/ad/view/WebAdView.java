/*
 * Renders an HTML ad string in an unattached UtWebView and reports to an AdRequestHandler with
 * Messages whose what is 5. The constructor configures settings and both clients, then loads the
 * content. When progress reaches 100 the view is added to the container, shown, and arg1 10 is
 * sent once. A main-frame load error sends arg1 4 instead. destroy() detaches and tears down the
 * WebView and returns at once after the first call.
 */
package com.tallarex.ssknife.ad.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.tallarex.ssknife.ad.service.AdRequestHandler;

public class WebAdView {


    WebView webView;

    RelativeLayout container;

    /**
     * Makes the attach one-time: progress can report 100 more than once, and adding a view that
     * already has a parent throws.
     */
    Boolean pageLoaded = false;

    AdRequestHandler callback;

    public WebAdView(Context context, RelativeLayout container, String content,AdRequestHandler callback) {
        webView = new UtWebView(context);
        this.container = container;
        this.callback = callback;
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Stays invisible and unattached until loading finishes, so partial rendering is not
        // shown.
        webView.setVisibility(View.INVISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //允许加载网络图片
        webSettings.setBlockNetworkImage(false);
        //支持LocalStorage
        webSettings.setDomStorageEnabled(true);
        //允许http,https混合加载
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // The test is strictly greater than LOLLIPOP, so API 21 itself keeps the default
            // mixed-content mode.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        //设置自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);
        // Multiple-window support only opens windows through an onCreateWindow handler, and the
        // chrome client below does not override it.
        webSettings.setSupportMultipleWindows(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On API 23 and later the request-based overload below calls super, which can land
                // here too, so returning early stops a main-frame failure from being reported
                // twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                } else {
                    webView.setVisibility(View.VISIBLE);
                    //广告加载失败
                    Message msg = Message.obtain();
                    // Failure message: what 5, arg1 4, obj a Float 0; arg2 stays 0 because
                    // Message.obtain returns a cleared message.
                    msg.what = 5;
                    msg.arg1 = 4;
                    msg.obj = 0f;
                    callback.sendMessage(msg);
                }
            }


            @Override
            @TargetApi(android.os.Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Sub-resource failures such as a missing image are ignored; only a failed main
                // document counts as an ad failure.
                if (request.isForMainFrame()) {
                    webView.setVisibility(View.VISIBLE);
                    //广告加载失败
                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.arg1 = 4;
                    msg.obj = 0f;
                    callback.sendMessage(msg);
                }
            }

            // This callback itself sends no message to the handler.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // reject pages with invalid certificates
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //加载进度完全时广告才显示
                if (newProgress >= 100) {
                    if (pageLoaded) {
                        return;
                    }
                    pageLoaded = true;
                    RelativeLayout.LayoutParams wLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    // This is the only place the view joins the container, filling it with
                    // MATCH_PARENT.
                    container.addView(webView, wLayoutParams);//---添加布局
                    webView.setVisibility(View.VISIBLE);
                    //广告加载完成
                    Message msg = Message.obtain();
                    // The success message differs from the failure one only by arg1 10 and arg2
                    // 88; obj is again a Float 0.
                    msg.what = 5;
                    msg.arg1 = 10;
                    msg.arg2 = 88;
                    msg.obj = 0f;
                    callback.sendMessage(msg);
                }
            }
        });
        // Both clients are installed before this call so this load's progress and error events
        // reach them; with a null base URL, relative links in the ad HTML have no site to resolve
        // against.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    public void destroy() {
        //彻底销毁web view，释放内存
        if (webView == null) {
            return;
        }
        // The view is detached from the hierarchy before it is destroyed; container is checked
        // because the caller may have passed null.
        if (container != null) {
            container.removeView(webView);
        }
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearMatches();
        webView.setTag(null);
        webView.clearCache(true);
        webView.clearSslPreferences();
        webView.removeAllViews();
        // Any Throwable from destroy is swallowed so the field below is still cleared.
        try {
            webView.destroy();
        } catch (Throwable ex) {

        }
        // Clearing the field makes any later destroy() return at the guard above.
        webView = null;
    }
}
