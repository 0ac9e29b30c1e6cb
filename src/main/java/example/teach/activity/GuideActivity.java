/*
 * Shows a three-page introduction with a row of dots marking the current page, then starts the QR
 * scan that sets the device up. initView inflates the pages and wires the pager, and nextStep
 * binds the dots, which depends on the page list built first. The adapter reports a scan request
 * through goHome, which registers this screen with CaptureActivity and starts it. The scan text is
 * parsed in onActivityResult, which saves both addresses, tries the Wi-Fi network and adds a
 * classroom row unless one with that name already exists.
 */
package example.teach.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import example.qrcode.activity.CaptureActivity;
import example.teach.R;
import example.teach.adapter.ViewPagerAdapter;
import example.teach.sqlite.DatabaseHepler;
import example.teach.utils.cache.MYSPF;
import example.teach.utils.wifi.OnNetworkChangeListener;
import example.teach.utils.wifi.WifiAdminUtils;
import example.teach.utils.wifi.WifiConnectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 向导界面
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, ViewPagerAdapter.Scans,
        CaptureActivity.CaptrueOnClick {

    private ViewPagerAdapter vpAdapter;
    private List<View> views;
    private ViewPager vp;
    /**
     * One dot per page; the disabled dot marks the page at currentIndex.
     */
    private ImageView[] dots;
    private int currentIndex;

    /* 网络监听接口 */
    private OnNetworkChangeListener mOnNetworkChangeListener = new OnNetworkChangeListener() {
        @Override
        public void onNetWorkDisConnect() {
            print(getString(R.string.wifi_is_link_no));
        }

        @Override
        public void onNetWorkConnect() {
            print(getString(R.string.wifi_is_link_yes));
            toActivity(ForeOneActivity.class);
        }
    };

    @Override
    public void bindLayout() {
        setContentView(R.layout.activity_guide);
    }

    @Override
    public void initView() {
        initViews();
    }

    @Override
    public void nextStep() {
        initDots();
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        views = new ArrayList<>();
        views.add(inflater.inflate(R.layout.what_new_one, null));
        views.add(inflater.inflate(R.layout.what_new_two, null));
        views.add(inflater.inflate(R.layout.what_new_three, null));
        // The adapter gets this activity as its Scans callback, so a scan request from a page
        // arrives in goHome.
        vpAdapter = new ViewPagerAdapter(views, this);
        vpAdapter.setScan(this);
        vp = (ViewPager) findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);
        vp.setOnPageChangeListener(this);
    }

    /**
     * 初始化圆点
     */
    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        dots = new ImageView[views.size()];
        for (int i = 0; i < views.size(); i++) {

            // Dots are taken by position from the ll layout, so it needs at least as many
            // ImageView children as there are pages.
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
        }
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);
    }

    /**
     * 滑动时候执行的功能，指示圆点的改变
     */
    private void setCurrentDot(int position) {
        // Out-of-range positions and a repeat of the current page are ignored, so dots are never
        // toggled needlessly. Example: moving from page 0 to page 2 enables dot 0 and disables dot
        // 2.
        if (position < 0 || position > views.size() - 1 || currentIndex == position) {
            return;
        }
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurrentDot(position);
    }

    @Override
    public void goHome() {
        // Set before the scan starts so that CaptureActivity can call back into this screen.
        CaptureActivity.setClick(this);
        startActivityForResult(new Intent(this, CaptureActivity.class), 1);
    }

    @Override
    public void startTo(Activity ac) {
        // The passed activity is not used; the next screen is always ForeOneActivity.
        toActivity(ForeOneActivity.class);
    }

    // 设置wifi类型
    private WifiConnectUtils.WifiCipherType setConnect(String type) {
        // Starts at -1 so that a non-numeric type matches no case and null is returned; "0", "1"
        // and "2" give WEP, WPA and no password.
        int types = -1;
        try {
            types = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        WifiConnectUtils.WifiCipherType cipherType = null;
        switch (types) {
            case 0:// WEP
                cipherType = WifiConnectUtils.WifiCipherType.WIFICIPHER_WEP;
                break;
            case 1:// WPA
                cipherType = WifiConnectUtils.WifiCipherType.WIFICIPHER_WPA;
                break;
            case 2:// 无密码
                cipherType = WifiConnectUtils.WifiCipherType.WIFICIPHER_NOPASS;
                break;
        }
        return cipherType;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            String[] array = data.getStringExtra("result").split(",");
            // Fewer than seven comma-separated fields are ignored without a message; the fields
            // run name, password, cipher type, address, classroom name, class name and control
            // address.
            if (array.length>6){
                String name = array[0];
                String pwd = array[1];
                String type = array[2];
                String ip = array[3];
                String classRoomName = array[4];
                String className = array[5];
                String zktIP = array[6];

                if (isIpright(ip)) {
                    // Both addresses are saved before the length checks, so they are kept even if
                    // the checks below fail.
                    MYSPF.setParam(this, "ip", ip);
                    MYSPF.setParam(this, "zktip", zktIP);
                    // Only a non-empty name and password and an address longer than two characters
                    // are needed here.
                    if (name.length() > 0 && pwd.length() > 0 && ip.length() > 2) {
                        WifiAdminUtils mWifiAdmin = new WifiAdminUtils(this);
                        mWifiAdmin.startScan();
                        boolean isConnect = mWifiAdmin.connect(name, pwd, setConnect(type));
                        if (isConnect) {
                            mOnNetworkChangeListener.onNetWorkConnect();
                        } else {
                            mOnNetworkChangeListener.onNetWorkDisConnect();
                        }
                    } else {
                        print(getString(R.string.is_data_error));
                    }
                    if (classRoomName.length() > 0 && className.length() > 0 && zktIP.length() > 2) {
                        DatabaseHepler dh = new DatabaseHepler(this);
                        SQLiteDatabase sd = dh.getReadableDatabase();
                        // Skips the insert when a row with the same classroom name exists, so
                        // scanning the same code twice adds one row.
                        if (!selectSame(sd, classRoomName)) {
                            sd.execSQL("insert into Ip_Charts(CLASSOOMNAME,CLASSNAME,IPSITE,LINKIP) values(?, ?, ?, ?)",
                                    new Object[]{classRoomName, className, zktIP, ip});
                        }
                        sd.close();
                        dh.close();
                    }
                }else {
                    print(getString(R.string.ip_not_error));
                }
            }
        }
    }

    private boolean selectSame(SQLiteDatabase sd, String condition) {
        Cursor cs = sd.rawQuery("select * from Ip_Charts where CLASSOOMNAME=?", new String[]{condition});
        // True when at least one row matches and its first column is zero or more; no matching row
        // gives false. The cursor is closed on both paths.
        if (cs.moveToNext() && cs.getInt(0) >= 0) {
            cs.close();
            return true;
        }
        cs.close();
        return false;
    }
}
