/*
 * Serves as the main menu. Its image buttons open the QR scanner or the classroom, IP and welcome
 * screens. A scanned code carries Wi-Fi credentials, a connection type code, a server IP and
 * classroom details. onActivityResult saves that IP under the "ip" key, which other screens and
 * callOff read back, then joins the Wi-Fi network and records a classroom row in Ip_Charts. A
 * successful Wi-Fi join moves on to ForeOneActivity through the network listener.
 */
package example.teach.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;

import example.qrcode.activity.CaptureActivity;
import example.teach.R;
import example.teach.sqlite.DatabaseHepler;
import example.teach.utils.cache.MYSPF;
import example.teach.utils.thread.ThreadM;
import example.teach.utils.udp.ShutWindows;
import example.teach.utils.wifi.OnNetworkChangeListener;
import example.teach.utils.wifi.WifiAdminUtils;
import example.teach.utils.wifi.WifiConnectUtils;

/**
 * 主要操作
 *
 */
public class OptionsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MyCentreFragment";

    private ImageView screen;

    @Override
    public void bindLayout() {
        setContentView(R.layout.activity_options);
    }

    @Override
    public void initView() {
        screen = (ImageView) findViewById(R.id.mycentr_image_View);
        screen.setOnClickListener(this);
        findViewById(R.id.image_scen).setOnClickListener(this);
        findViewById(R.id.image_set).setOnClickListener(this);
        findViewById(R.id.image_staet).setOnClickListener(this);
        findViewById(R.id.image_welcom).setOnClickListener(this);
    }

    @Override
    public void nextStep() {

    }


    @Override
    public void onClick(View v) {
        // Only the scan button expects a result, and request code 0 is the one onActivityResult
        // checks. The other buttons just open their screens, and the picture button only shows a
        // message.
        switch (v.getId()){
            case R.id.mycentr_image_View:
                print("可以设置图片");

                break;
            case R.id.image_scen:
                startActivityForResult(new Intent(this, CaptureActivity.class), 0);
                break;
            case R.id.image_set:
                toActivity(FindClassRoomActivity.class);
                break;
            case R.id.image_staet:
                toActivity(SetCkassRoomActivity.class);
                break;
            case R.id.image_welcom:
                toActivity(SetWelcomeActivity.class);
                break;
        }
    }



    //设置wifi的连接方式
    private WifiConnectUtils.WifiCipherType setConnect(String type) {
        // Maps the type field of the scan: "0" gives WEP, "1" WPA and "2" no password. Any other
        // number, or text that fails to parse and so leaves types at -1, matches no case and
        // returns null.
        WifiConnectUtils.WifiCipherType cipherType = null;
        int types = -1;
        try {
            types = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        switch (types) {
            case 0:
                cipherType = WifiConnectUtils.WifiCipherType.WIFICIPHER_WEP;
                break;
            case 1:
                cipherType = WifiConnectUtils.WifiCipherType.WIFICIPHER_WPA;
                break;
            case 2:
                cipherType = WifiConnectUtils.WifiCipherType.WIFICIPHER_NOPASS;
                break;
        }
        return cipherType;

    }

    /**
     * The scanner's "result" extra must split on commas into at least seven fields; otherwise a
     * data error is shown and nothing is saved. Fields past the seventh are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == 0) {
            if (data != null) {
                //data为信息传递的封装
                String[] array = data.getStringExtra("result").split(",");
                if (array.length < 7) {
                    print(getString(R.string.is_data_error));
                    return;
                }
                final String wifiName = array[0];
                final String wifiPwd = array[1];
                final String type = array[2];
                final String ip = array[3];
                final String classRoomName = array[4];
                final String className = array[5];
                final String zktIP = array[6];

                // The IP is stored before the Wi-Fi check, so a code with a valid IP but short
                // credentials still updates the saved address.
                if (isIpright(ip)) {
                    MYSPF.setParam(this, "ip", ip);

                    if (wifiName.length()>3&&wifiPwd.length()>3&&ip.length()>10) {
                        WifiAdminUtils mWifiAdmin = new WifiAdminUtils(this);
                        // 扫描wifi
                        mWifiAdmin.startScan();
                        // The boolean from connect picks which listener callback reports the
                        // outcome.
                        boolean isConnect = mWifiAdmin.connect(wifiName, wifiPwd, setConnect(type));
                        if (isConnect) {
                            mOnNetworkChangeListener.onNetWorkConnect();
                        } else {
                            mOnNetworkChangeListener.onNetWorkDisConnect();
                        }
                    }else {
                        print(getString(R.string.is_data_error));
                    }
                    // This row is written whether or not Wi-Fi succeeded. It needs non-empty names
                    // and a controller address of eleven or more characters, and it stores both
                    // IPs side by side.
                    if (classRoomName.length()>0&&className.length()>0&&zktIP.length()>10) {

                        DatabaseHepler dh = new DatabaseHepler(this);
                         SQLiteDatabase sd=dh.getReadableDatabase();
                        sd.execSQL("insert into Ip_Charts(CLASSOOMNAME,CLASSNAME,IPSITE,LINKIP) values(?,?,?,?)", new Object[]{classRoomName, className, zktIP, ip});
                        sd.close();
                        dh.close();
                    }
                }else {
                    print(getString(R.string.ip_not_error));
                }
            }
        }

    }

    //wifi链接监听
    private OnNetworkChangeListener mOnNetworkChangeListener = new OnNetworkChangeListener() {
        @Override
        public void onNetWorkDisConnect() {
            print(getString(R.string.wifi_is_link_no));
        }

        @Override
        public void onNetWorkConnect() {
            // A successful join both reports the connection and leaves for ForeOneActivity, while
            // a failure only shows a message.
            print(getString(R.string.wifi_is_link_yes));
            toActivity(ForeOneActivity.class);
        }
    };


    //关机
    public void callOff(View view) {
        // Targets the IP saved by the last scan or manual entry, or an empty string if none was
        // saved. The request runs on the ThreadM pool, and HelpReturn reports whether it worked.
        String ip=(String) MYSPF.getParam(this,"ip","");
        ShutWindows wd= new ShutWindows(this,6,ip);
        ThreadM.execute(wd);
        wd.setHelp(new ShutWindows.HelpReturn() {
            @Override
            public void help(boolean helpR) {
                if(helpR) {
                    print(getString(R.string.call_off_yes));
                }else {
                    print(getString(R.string.call_off_no));
                }
            }
        });
    }


}
