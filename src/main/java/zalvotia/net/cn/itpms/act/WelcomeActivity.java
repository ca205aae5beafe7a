/*
 * Shows a full-size splash image, then after a delay opens either the main screen or the agreement
 * screen and closes itself. onCreate sets up the window, sends a STOP_SERVICE_SCAN broadcast,
 * draws the background and picks the delay from the screen orientation. onResume posts the delayed
 * jump and onPause cancels it. The APP_ISFIRST preference decides the target.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.base.BaseActivity;
import zalvotia.net.cn.itpms.utils.BroadCastUtils;
import zalvotia.net.cn.itpms.utils.SPUtils;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class WelcomeActivity extends BaseActivity {

    private Handler mHandler = new Handler();
    /**
     * Delay in milliseconds before leaving the splash, set by timeScreenChange in onCreate; it
     * stays 0 when the orientation is neither landscape nor portrait.
     */
    private long time = 0;

    private RelativeLayout rl_welcome;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which comes later in this
        // method.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏

        getWindow().setBackgroundDrawable(null);
        if (!isScreenChange()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_welcome);

        BroadCastUtils.sendBroadcast(new Intent("STOP_SERVICE_SCAN"), this);

        rl_welcome = findViewById(R.id.rl_welcome);
        initBitMap();

        timeScreenChange();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mHandler.postDelayed(new Runnable() {
            public void run() {
                // A missing preference reads as the default 0, so only a stored 1 leads to the
                // main screen and a first launch goes to AgreementActivity; finish() keeps the
                // splash out of the back stack.
                if ((int) SPUtils.get(WelcomeActivity.this, "APP_ISFIRST", 0) == 1) {
                    openActivity(TpmsMainActivity.class);
                } else {
                    openActivity(AgreementActivity.class);

                }
                finish();

            }

        }, time);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The next screen opens only from the screen in front; onResume posts it again.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 背景图片用位图加载
     */
    private void initBitMap() {
        InputStream is = getResources().openRawResource(R.mipmap.bg_welcome);

        BitmapFactory.Options opt = new BitmapFactory.Options();

        opt.inJustDecodeBounds = false;
        // A sample size of 1 decodes the image at full resolution, and the stream is closed right
        // after decoding.
        opt.inSampleSize = 1;
        Bitmap btp = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable bg = new BitmapDrawable(btp);
        rl_welcome.setBackgroundDrawable(bg);
    }

    public void timeScreenChange() {
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // For example, landscape waits 200 ms and portrait 1500 ms before the next screen opens.
        if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {
            time = 200;
        } else if (ori == mConfiguration.ORIENTATION_PORTRAIT) {
            time = 1500;
        }
    }
}
