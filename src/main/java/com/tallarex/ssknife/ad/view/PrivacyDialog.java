/*
 * Bottom-styled consent dialog with HTML text containing two links and cancel/OK buttons. onCreate
 * inflates the layout and wires the buttons to the listeners set beforehand. It then replaces each
 * URLSpan in the rendered text with a LinkSpan, so a tap opens ProtocolWebviewActivity with that
 * link's address. Listeners must be set before the dialog is first shown, because onCreate reads
 * them there.
 */
package com.tallarex.ssknife.ad.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallarex.ssknife.gradienter.R;

public class PrivacyDialog extends Dialog {

    private Context context;

    public PrivacyDialog(Context context) {
        super(context, R.style.MyDialogStyleBottom);
        this.context = context;
    }

    /**
     * Falls back to a listener that only dismisses the dialog; the fallback is not stored, so each
     * call builds a new one.
     */
    public View.OnClickListener getCancelListener() {
        if (cancelListener == null) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
        }
        return cancelListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Can return null, in which case the OK button gets no click handler.
     */
    public View.OnClickListener getOkListener() {
        return okListener;
    }

    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

    private View.OnClickListener okListener;

    private View.OnClickListener cancelListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_common);
        TextView content = (TextView) findViewById(R.id.widget_contentTextView);
        Button cancelButton = (Button) findViewById(R.id.widget_cancel);
        Button okButton = (Button) findViewById(R.id.widget_ok);
        cancelButton.setOnClickListener(getCancelListener());
        okButton.setOnClickListener(getOkListener());
        // Touching outside no longer dismisses, so the user has to pick a button; back-key
        // cancelling is left as set by setCancelable.
        this.setCanceledOnTouchOutside(false);
        content.setText(Html.fromHtml("请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款,为了软件的正常运行我们需要收集您的部分权限。你可以在“设置”中查看、变更、删除个人信息并管理你的授权。<br>你可阅读<a href=\"http://t.vendor.example/user-notice.html\">《用户协议》</a> " +
                "和<a href=\"http://t.vendor.example/member-notice.html\">《隐私政策》</a>了解详细信息。如您同意,请点击同意开始接受我们的服务。"));
        //让内容超链接生效
        content.setMovementMethod(LinkMovementMethod.getInstance());
        //替换TextView里面的超链接url
        CharSequence text = content.getText();
        // The check guards the cast; if the text is not Spannable the links keep their default
        // handling.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) content.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // The builder copies both text and spans, and clearSpans drops all of them, including
            // any non-link formatting. Only LinkSpans are then re-added, at the start and end
            // offsets read from sp.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan url : urls) {
                LinkSpan linkSpan = new LinkSpan(url.getURL());
                style.setSpan(linkSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            content.setText(style);
        }
    }

    /**
     * Keeps links inside the app: the address saved at creation is sent as the "url" extra, which
     * ProtocolWebviewActivity reads to choose its title and page.
     */
    private class LinkSpan extends ClickableSpan {
        private String url;

        LinkSpan(String url) {
            this.url = url;
        }
        @Override
        public void onClick(View widget) {
            //下面代码是跳转
            Intent intent = new Intent(context, ProtocolWebviewActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }
}
