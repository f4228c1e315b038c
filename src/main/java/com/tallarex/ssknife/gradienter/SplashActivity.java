package com.tallarex.ssknife.gradienter;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.a.a.e_2;

import java.util.Locale;

import org.a.c_2;
import org.a.f.f_2;
import org.json.JSONObject;

/**
 * 开屏页Activity
 */
public class SplashActivity extends Activity implements View.OnClickListener {

    private String appId = "";
    private String bannerUrl = "";
    private String splashUrl = "";
    private CountDownTimer countDownTimer;
    private ConstraintLayout splashLayout;
    private TextView countdownView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initViews();
        countDownTimer = new CountDownTimer(5500L, 1000L) {
            @Override
            public void onTick(long l) {
                // Integer division truncates, so 5480 ms remaining shows 跳过(5); the extra 500 ms
                // keeps the first label at 5 rather than 4.
                countdownView.setText("跳过(" + String.valueOf(l / 1000) + ")");
            }

            @Override
            public void onFinish() {
                // If the config response has not arrived yet, the fields are still the empty
                // defaults.
                GradienterActivity.start(SplashActivity.this, bannerUrl, appId);
                finish();
            }
        };
        countDownTimer.start();
        requestSplashConfig();
    }

    @Override
    protected void onResume() {
        com.b.a.b.b(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        com.b.a.b.a(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, a timer still running after destroy would fire onFinish and start
        // GradienterActivity again.
        countDownTimer.cancel();
    }


    private void initViews() {
        splashLayout = (ConstraintLayout) findViewById(R.id.cl_splash);
        countdownView = (TextView) findViewById(R.id.tv_countdown);

        splashLayout.setOnClickListener(this);
        countdownView.setOnClickListener(this);

        // The local drawable shows until the remote splash image replaces it.
        splashLayout.setBackgroundResource(R.drawable.jinju);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cl_splash) {
            if (PackageUtils.isInstalled(this, "com.tencent.mm")) {
                countDownTimer.cancel();
                // Cancelling stops the timer before its own onFinish fires, so it is called
                // directly to leave the splash right away with whatever bannerUrl and appId hold
                // now.
                countDownTimer.onFinish();
                com.b.a.b.a(this, "splashWechatInstalled");
                launchWechatMiniProgram();
            } else {
                com.b.a.b.a(this, "splashWechatNotInstalled");
                CustomToast.makeText(this, "请安装微信", 1000).show();
            }
        } else if (id == R.id.tv_countdown) {
            com.b.a.b.a(this, "skip");
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    private void launchWechatMiniProgram() {
        // 获取微信API实例
        com.tencent.b.a.e.a api = com.tencent.b.a.e.c.a(this, "YOUR_WECHAT_APP_ID");
        com.tencent.b.a.c.c.a req = new com.tencent.b.a.c.c.a();
        // With no appId from the config response, the fixed mini program id is used.
        if (appId.isEmpty()) {
            req.c = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        } else {
            req.c = appId;
        }
        req.e = 0;// 可选打开 开发版，体验版和正式版
        api.a(req);
    }

    private void requestSplashConfig() {
        // Only a successful response is handled; errors and cancellation leave the defaults in
        // place.
        f_2 params = new f_2("https://update.example/api_sdk_config?");
        params.a("package_name", (Object) "com.tallarex.ssknife.gradienter");
        params.a("version", (Object) DeviceInfo.getInstance().getVersionName(this));
        params.a("os_version", Build.VERSION.SDK_INT);
        params.a("language", (Object) Locale.getDefault().getLanguage());
        // 手机特征
        params.a("imei", (Object) DeviceInfo.getInstance().getImei(this));
        params.a("imsi", (Object) DeviceInfo.getInstance().getImsi(this));
        params.a("androidId", (Object) DeviceInfo.getInstance().getAndroidId(this));
        params.a("mac", (Object) DeviceInfo.getInstance().getMacAddress(this));
        c_2.d().a(params, new org.a.b.a_2.d<String>() {
            @Override
            public void a() {
            }

            @Override
            public void a(Throwable throwable, boolean b) {
            }

            @Override
            public void a(org.a.b.a_2.c cancelledException) {
            }

            @Override
            public void a(String s) {
                Log.e("ddd", "result ===" + s);
                try {
                    // small_program_info holds a JSON string, so it is parsed twice. A missing key
                    // throws partway, leaving earlier fields set and later ones unchanged.
                    JSONObject jsonObject = new JSONObject(new JSONObject(s).getString("small_program_info"));
                    appId = jsonObject.getString("appId");
                    splashUrl = jsonObject.getString("splash_url");
                    bannerUrl = jsonObject.getString("banner_url");
                    e_2.a(SplashActivity.this)
                            .a(splashUrl)
                            .b()
                            .a(new com.a.a.h.b.f<View, com.a.a.d.d.b.b>(splashLayout) {
                                @Override
                                public void a(com.a.a.d.d.b.b resource, com.a.a.h.a.c<? super com.a.a.d.d.b.b> glideAnimation) {
                                    a_4.setBackground(resource.getCurrent());
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
