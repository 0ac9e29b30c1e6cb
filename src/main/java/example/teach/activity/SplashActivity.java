/*
 * Shows a splash screen, then after one second opens the guide on a first launch or
 * ForeOneActivity otherwise. The choice rests on the guide_activity string in the my_pref
 * preferences and is posted as a delayed message to mHandler.
 */
package example.teach.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import example.qrcode.activity.CaptureActivity;
import example.teach.R;

public class SplashActivity extends BaseActivity implements CaptureActivity.CaptrueOnClick {

    private static final int SWITCH_MAINACTIVITY = 1000;
    private static final int SWITCH_GUIDACTIVITY = 1001;
    private static final String SHAREDPREFERENCES_NAME = "my_pref";
    private static final String KEY_GUIDE_ACTIVITY = "guide_activity";


    @Override
    public void bindLayout() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void initView() {
        // The check reads the flag before it is written below, so this launch still sees the
        // stored value from before.
        boolean mFirst = isFirstEnter(this, this.getClass().getName());
        if (mFirst) {
            mHandler.sendEmptyMessageDelayed(SWITCH_GUIDACTIVITY, 1000);
        } else {
            mHandler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 1000);
        }
        SharedPreferences sharedPreferences = this.getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        // The flag is written as "false" on every launch, so later launches go to ForeOneActivity.
        sharedPreferences.edit().putString(KEY_GUIDE_ACTIVITY, "false").commit();
    }

    @Override
    public void nextStep() {
    }


    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The message code picks the destination; any other code opens nothing and goes on to
            // the default handling.
            switch (msg.what) {
                case SWITCH_MAINACTIVITY:
                    toActivity(ForeOneActivity.class);
                    break;
                case SWITCH_GUIDACTIVITY:
                    toActivity(GuideActivity.class);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private boolean isFirstEnter(Context context, String className) {
        // A null context or an empty class name counts as not first. A missing flag reads as ""
        // and so counts as first, while "false" in any letter case counts as not first.
        if (context == null || className == null || "".equalsIgnoreCase(className))
            return false;
        String mResultStr = context.getSharedPreferences(SHAREDPREFERENCES_NAME, context.MODE_WORLD_READABLE).getString(KEY_GUIDE_ACTIVITY, "");
        return !mResultStr.equalsIgnoreCase("false");
    }

    /**
     *相机跳转
     */

    @Override
    public void startTo(Activity ac) {
        // The camera callback always leads to ForeOneActivity.
        toActivity(ForeOneActivity.class);
    }
}
