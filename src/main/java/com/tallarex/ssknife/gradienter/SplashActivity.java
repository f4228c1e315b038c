/*
 * Shows a splash screen with a 5.5-second skip countdown, then opens GradienterActivity and closes
 * itself. While the timer runs, onCreate sends an HTTP GET with app, locale and device
 * identifiers. A successful reply fills appId, splashUrl and bannerUrl and replaces the layout
 * background with the remote splash image. The timer's onFinish and the WeChat launch read those
 * same fields, so whichever runs first sees whatever the reply has set by then, which may still be
 * empty. Tapping the background opens a WeChat mini program when WeChat is installed, and tapping
 * the countdown skips ahead.
 */
package com.tallarex.ssknife.gradienter;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.tallarex.ssknife.ad.device.DeviceInfo;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;
import org.json.JSONObject;

/**
 * 开屏页Activity
 */
public class SplashActivity extends Activity implements View.OnClickListener {

    /**
     * These stay empty until the config reply sets them, and GradienterActivity or the
     * mini-program launch receives the empty values if it runs first.
     */
    private String appId = "";
    private String bannerUrl = "";
    private String splashUrl = "";
    private CountDownTimer countDownTimer;
    private RelativeLayout splashLayout;
    private TextView countdownView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initViews();
        // Using 5500 ms instead of 5000 makes the first tick show 5, since about 5499 / 1000
        // truncates to 5.
        countDownTimer = new CountDownTimer(5500L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownView.setText("跳过(" + String.valueOf(millisUntilFinished / 1000) + ")");
            }

            @Override
            public void onFinish() {
                // Passes whatever bannerUrl and appId hold at this moment, whether or not the
                // config reply has arrived.
                GradienterActivity.start(SplashActivity.this, bannerUrl, appId);
                finish();
            }
        };
        countDownTimer.start();
        requestSplashConfig();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a pending onFinish from starting GradienterActivity after this
        // activity is destroyed.
        countDownTimer.cancel();
    }


    private void initViews() {
        splashLayout = (RelativeLayout) findViewById(R.id.cl_splash);
        countdownView = (TextView) findViewById(R.id.tv_countdown);

        splashLayout.setOnClickListener(this);
        countdownView.setOnClickListener(this);

        // This local image stays as the background unless the remote splash image from
        // requestSplashConfig replaces it.
        splashLayout.setBackgroundResource(R.drawable.jinju);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cl_splash) {
            if (AppUtils.isAppInstalled(this, "com.tencent.mm")) {
                // The timer is cancelled first so it cannot run onFinish a second time. The direct
                // onFinish call then opens GradienterActivity and finishes this activity before
                // the mini-program request is sent.
                countDownTimer.cancel();
                countDownTimer.onFinish();
                MobclickAgent.onEvent(this, "splashWechatInstalled");
                launchWechatMiniProgram();
            } else {
                MobclickAgent.onEvent(this, "splashWechatNotInstalled");
                ToastHelper.makeText(this, "请安装微信", 1000).show();
            }
        } else if (id == R.id.tv_countdown) {
            MobclickAgent.onEvent(this, "skip");
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    private void launchWechatMiniProgram() {
        // 获取微信API实例
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // Falls back to the fixed mini-program id when no config reply has supplied one.
        if (appId.isEmpty()) {
            req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        } else {
            req.userName = appId;
        }
        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    private void requestSplashConfig() {
        RequestParams params = new RequestParams(System.getProperty("ssknife.server", "https://update.example") + "/api_sdk_config?");
        params.addParameter("package_name", "com.tallarex.ssknife.gradienter");
        params.addParameter("version", DeviceInfo.getVersionName(this));
        params.addParameter("os_version", Build.VERSION.SDK_INT);
        params.addParameter("language", Locale.getDefault().getLanguage());
        // 手机特征
        params.addParameter("imei", DeviceInfo.getImei(this));
        params.addParameter("imsi", DeviceInfo.getImsi(this));
        params.addParameter("androidId", DeviceInfo.getAndroidId(this));
        params.addParameter("mac", DeviceInfo.getMacAddress());
        // Errors and cancellation are ignored, which leaves the fields empty and the local
        // background in place.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
            }

            @Override
            public void onSuccess(String result) {
                Log.e("ddd", "result ===" + result);
                try {
                    // small_program_info holds a JSON object encoded as a string, which is why it
                    // is parsed a second time. A missing key throws and is caught below, but
                    // fields assigned before it keep their new values.
                    JSONObject jsonObject = new JSONObject(new JSONObject(result).getString("small_program_info"));
                    appId = jsonObject.getString("appId");
                    splashUrl = jsonObject.getString("splash_url");
                    bannerUrl = jsonObject.getString("banner_url");
                    Glide.with(SplashActivity.this)
                            .load(splashUrl)
                            .centerCrop()
                            .into(new ViewTarget<View, GlideDrawable>(splashLayout) {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    // The target is the layout itself, so the loaded drawable is
                                    // applied here as its background, replacing the local image.
                                    view.setBackground(resource.getCurrent());
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
