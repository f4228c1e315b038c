/*
 * Runs the launch screen: on first start it shows the terms dialog, then checks three runtime
 * permissions, then loads an open-screen ad, a banner ad and the update check. The ad listener's
 * status codes decide what comes next: codes 0 to 5 replace the ad with a skippable countdown,
 * while 12 and 14 jump straight to GradienterActivity. Moving forward always means opening
 * GradienterActivity with the current isForeground value and finishing; declining the terms or
 * refusing a permission finishes without it.
 */
package com.tallarex.ssknife;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.tallarex.ssknife.ad.callback.AdStatusListener;
import com.tallarex.ssknife.ad.controller.AdController;
import com.tallarex.ssknife.ad.view.OpenScreenAdController;
import com.tallarex.ssknife.ad.view.PrivacyDialog;
import com.tallarex.ssknife.gradienter.AppUtils;
import com.tallarex.ssknife.gradienter.GradienterActivity;
import com.tallarex.ssknife.gradienter.MyApplicatioin;
import com.tallarex.ssknife.gradienter.R;
import com.tallarex.ssknife.gradienter.ToastHelper;
import com.tallarex.ssknife.gradienter.UpdateChecker;
import com.tallarex.ssknife.gradienter.UpdateDownloadService;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity2 extends Activity {
    private OpenScreenAdController adController;
    private RelativeLayout splashLayout;
    private TextView countdownText;
    private CountDownTimer countDownTimer;

    /**
     * Shared helper from the application object; its flags decide whether the terms dialog and the
     * onResume shortcut run.
     */
    private PrefsHelper prefs;//sharedpreferences

    /**
     * True between onResume and onPause; copied into the extra handed to GradienterActivity on
     * each exit.
     */
    private boolean isForeground;
    /**
     * Rebuilt on every requestPermissions call from those entries of permissions not yet granted.
     */
    List<String> missingPermissions = new ArrayList<>();
    String permissions[] = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Becomes true when any result for request 1001 is a denial, and stays true for the rest of
     * this activity's life.
     */
    boolean permsDenied = false;


    /**
     * 显示隐私政策&用户协议对话框
     */
    private void showTermsDialog() {
        final PrivacyDialog termsDialog = new PrivacyDialog(this);
        termsDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission checking starts before the dialog closes, and the accepted flag is
                // saved so later launches go straight to requestPermissions.
                requestPermissions();
                termsDialog.dismiss();
                prefs.setTermsServiceShown(true);
            }
        });
        termsDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the splash without saving the flag, so the dialog appears again
                // on the next launch.
                finish();
            }
        });
        termsDialog.show();
    }

    /**
     * Reached only once every permission is granted; starts the open-screen ad in splashLayout,
     * creates and pauses the banner controller, then runs the update check and starts the download
     * service.
     */
    private void loadAds() {
        //自定义的开屏控制器
        adController = new OpenScreenAdController(SplashActivity2.this, splashLayout, new AdStatusListener() {
            @Override
            public void onStatusChanged(int status, Boolean reason) {
                Log.e("1111","status:" + status);

                // Statuses 0 through 5 fall back to the countdown screen; 12 and 14 leave at once;
                // 6 to 11, 15 and any unlisted code change nothing.
                switch (status) {
                    case 0:
                        showCountdown();
                        break;

                    case 1:
                    case 2:
                    case 3:
                        showCountdown();
                        break;

                    case 4:
                    case 5:
                        showCountdown();
                        break;

                    case 6:
                        break;

                    case 7:
                        break;

                    case 8:
                        break;

                    case 9:
                        break;

                    case 10:
                        break;

                    case 11:
                        break;

                    case 12:
                        Intent itt = new Intent(SplashActivity2.this, GradienterActivity.class);
                        itt.putExtra("isForeground", isForeground);
                        startActivity(itt);
                        finish();
                        break;

                    case 14:
                        Intent intent = new Intent(SplashActivity2.this, GradienterActivity.class);
                        intent.putExtra("isForeground", isForeground);
                        startActivity(intent);
                        finish();
                        break;

                    case 15:
                        break;
                }
            }
        }, "gradienter_ut1");


        //自定义的横幅广告控制器
        AdController bannerAD = new AdController(SplashActivity2.this, "banner", "gradienter_ut2");
        bannerAD.pause();


        //检测版本更新
        new UpdateChecker(this, getResources().getString(R.string.app_name), "SwissArmyKnife", false).check();
        // The service is started on every ad load, whatever the UpdateChecker call does.
        startUpdateService();
    }

    private void showCountdown() {
        // The ad view is torn down before the countdown takes its place; the null check covers a
        // status delivered before adController is assigned.
        if(adController != null) {
            adController.destroy();
        }

        startCountdown();
        countdownText.setVisibility(View.VISIBLE);
        splashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clickability is dropped only while the synchronous onSplashClick call runs, then
                // restored.
                splashLayout.setClickable(false);
                onSplashClick();
                splashLayout.setClickable(true);
            }
        });
        countdownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SplashActivity2.this,"skip");
                countdownText.setOnClickListener(null);
                // Cancel first so the timer cannot fire onFinish a second time after the direct
                // call; the listener is dropped so a second tap cannot either.
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        });
    }



    private void startCountdown() {
        countDownTimer = new CountDownTimer(5500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Division truncates: the first tick, about 5500 ms left, shows 5, and each tick
                // about a second later shows one less.
                countdownText.setText("跳过(" + String.valueOf(millisUntilFinished / 1000) + ")");
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent(SplashActivity2.this, GradienterActivity.class);
                intent.putExtra("isForeground", isForeground);
                startActivity(intent);
                finish();
            }
        };
        countDownTimer.start();
    }

    private void onSplashClick(){
        // The mini program needs the WeChat package; without it only a toast appears and the
        // countdown keeps running.
        boolean isInstalled = AppUtils.isAppInstalled(this,"com.tencent.mm");
        if(!isInstalled){
            MobclickAgent.onEvent(SplashActivity2.this,"splashWechatNotInstalled");
            //toast
            ToastHelper.makeText(this, "请安装微信", 1000).show();

        }else{
            MobclickAgent.onEvent(SplashActivity2.this,"splashWechatInstalled");
            // onFinish starts GradienterActivity and finishes this activity before the mini
            // program request is sent.
            countDownTimer.cancel();
            countDownTimer.onFinish();
            launchWechatMiniProgram();
        }
    }

    private void launchWechatMiniProgram() {
        // The target id comes from preferences, falling back to PrefsHelper's default when none
        // was stored.
        String gh_id = prefs.getSmallProgramAppid();
        String path = "pages/index/index?ch=ssk1&aldad=YOUR_ALDAD_ID";

        IWXAPI api = WXAPIFactory.createWXAPI(SplashActivity2.this, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = gh_id; // 要跳转的小程序原始ID;
        req.path = path; // 要打开的小程序页面路径
        req.miniprogramType = 0; // 跳转的小程序版本类型
        api.sendReq(req);

    }


    //检查权限
    private void requestPermissions() {
        missingPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permissions[i]);
            }
        }

        // Example: if only READ_PHONE_STATE is missing, a one-element request with code 1001 is
        // sent and loading waits for onRequestPermissionsResult; with nothing missing, ads load at
        // once.
        if (missingPermissions.size() > 0) {
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 1001);
        }else{
            //载入广告
            loadAds();
        }
    }


    public void startUpdateService() {
        Intent update = new Intent(this, UpdateDownloadService.class);
        this.startService(update);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splashLayout = (RelativeLayout) findViewById(R.id.cl_splash);
        countdownText = (TextView) findViewById(R.id.tv_countdown);

        prefs = MyApplicatioin.getPrefsHelper();
        // The stored banner ad string is reset to empty each time the splash is created.
        prefs.setBannerAdString("");


        // The terms flag stays false until the dialog's OK saves it, so the dialog shows on the
        // first launch and after any launch where the user declined.
        if(prefs.getTermsServiceShown()) {
            requestPermissions();
        }else{
            showTermsDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Glide.get(getApplicationContext()).clearMemory();
        // Clearing this flag stops a later splash instance from skipping straight through in
        // onResume.
        prefs.setSplashOnResume(false);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (adController != null) {
            adController.destroy();
        }
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);

        // Set before the check so the extra passed on the shortcut path is true.
        isForeground = true;
        if(prefs.getSplashOnResume()) {
            Intent intent = new Intent(this, GradienterActivity.class);
            intent.putExtra("isForeground", isForeground);
            startActivity(intent);
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as after an interrupted request, contains no denial and
        // leads to loadAds.
        if (requestCode == 1001) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permsDenied = true;
                    break;
                }
            }
        }
        if (permsDenied) {
            Toast.makeText(this, R.string.no_permission_info, Toast.LENGTH_SHORT).show();
            // The one-second sleep runs on a worker thread so the toast can show while the UI
            // thread stays free; finish is posted back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    SplashActivity2.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }).start();
        } else {
            //载入广告
            loadAds();
        }

    }
}
