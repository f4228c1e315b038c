/*
 * Shows one web page in a WebView under a title bar with a back button. The address arrives as the
 * "url" intent extra. An exact match against either of two fixed addresses picks that page's
 * title, and any other address gets a third title. Back simply finishes the activity.
 */
package com.tallarex.ssknife.ad.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallarex.ssknife.gradienter.R;

public class ProtocolWebviewActivity extends Activity {

    private TextView titleView;

    private WebView webView;

    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        backButton = (ImageView) this.findViewById(R.id.ic_back);
        titleView = (TextView) this.findViewById(R.id.txt_title);
        webView = (WebView) this.findViewById(R.id.webview);
        String url = getIntent().getStringExtra("url");
        if (url.equals("http://t.vendor.example/member-notice.html")) {
            titleView.setText("隐私政策");
        } else if (url.equals("http://t.vendor.example/user-notice.html")) {
            titleView.setText("用户协议");
        } else {
            titleView.setText("意见反馈");
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
