/*
 * Lists saved classroom devices from the local Ip_Charts table and lets the user pick one, or scan
 * a QR code to add one. initView finds the views and fills the header labels, and nextStep then
 * queries the table and shows either the list or the scan hint, so nextStep depends on the views
 * found in initView. Tapping a row opens a confirm dialog that saves that row's address under the
 * "ip" preference and closes the screen. A scan result comes back in onActivityResult, which saves
 * the address, tries to join the Wi-Fi network it names and inserts a new row.
 */
package example.teach.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import example.qrcode.activity.CaptureActivity;
import example.teach.R;
import example.teach.adapter.FindCRApAdter;
import example.teach.base.FindSRBase;
import example.teach.sqlite.DatabaseHepler;
import example.teach.utils.cache.MYSPF;
import example.teach.utils.wifi.OnNetworkChangeListener;
import example.teach.utils.wifi.WifiAdminUtils;
import example.teach.utils.wifi.WifiConnectUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 查找教室设备界面
 */
public class FindClassRoomActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView classIPTable;//查到的教室的IP列表

    private DatabaseHepler db;

    private FindCRApAdter fc;
    private LinearLayout ll;//扫码的提示框

    /**
     * Not registered anywhere here; onActivityResult calls it directly with the outcome of the
     * Wi-Fi connect attempt, and success also moves on to ForeOneActivity.
     */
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
        setContentView(R.layout.activity_find_class_room);
    }

    @Override
    public void initView() {
        db = new DatabaseHepler(this);
        // The header needs at least three entries in table_title, since indexes 0 to 2 are read
        // below.
        String[] data = getResources().getStringArray(R.array.table_title);
        classIPTable = (ListView) findViewById(R.id.find_class_listView);
        TextView colummOne = (TextView) findViewById(R.id.find_one_text_view),
                colummTwo = (TextView) findViewById(R.id.find_two_text_view),
                collummThree = (TextView) findViewById(R.id.find_three_text_view);
        ll = (LinearLayout) findViewById(R.id.lay);

        findViewById(R.id.button_scan).setOnClickListener(this);

        colummOne.setText(data[0]);
        colummTwo.setText(data[1]);
        collummThree.setText(data[2]);
    }

    @Override
    public void nextStep() {
        // An empty table leaves the list hidden and shows only the scan hint; the adapter is built
        // only when rows exist.
        if (getData().size() > 0) {
            fc = new FindCRApAdter(this, getData());
            classIPTable.setAdapter(fc);
            classIPTable.setOnItemClickListener(this);
            ll.setVisibility(View.GONE);
            classIPTable.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.VISIBLE);
            classIPTable.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's address from getCalssIp is what the dialog saves to preferences when
        // confirmed.
        show(fc.getItem(position).getCalssIp());
    }

    private List<FindSRBase> getData() {
        List<FindSRBase> list = new ArrayList<>();
        SQLiteDatabase sd = db.getReadableDatabase();
        // Columns are read by position, so fields 1 to 3 follow the table's column order and
        // column 0 is not read. Each call opens and closes the database, and returns an empty list
        // when the table has no rows.
        Cursor cs = sd.rawQuery("select * from Ip_Charts", null);
        while (cs.moveToNext()) {
            FindSRBase ib = new FindSRBase();
            ib.setClassType(cs.getString(1));
            ib.setClassName(cs.getString(2));
            ib.setCalssIp(cs.getString(3));
            list.add(ib);
        }
        cs.close();
        sd.close();
        return list;
    }

    private void show(final String iP) {
        final String[] array = {getString(R.string.links)};
        new AlertDialog.Builder(this).setTitle(getString(R.string.please)).setSingleChoiceItems(array, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton(getString(R.string.is_no), null).setPositiveButton(getString(R.string.is_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A malformed address only shows a message; the screen stays open and
                        // nothing is saved.
                        if (isIpright(iP)) {
                            try {
                                // For a literal address this parses without a lookup, while a host
                                // name is resolved; if that fails the exception is logged and
                                // neither the preference is saved nor the screen finished.
                                InetAddress.getByName(iP);
                                MYSPF.setParam(FindClassRoomActivity.this, "ip", iP);
                                finish();
                            } catch (UnknownHostException e) {
                                e.printStackTrace();
                            }

                        } else {
                            print(getString(R.string.ip_not_error));
                        }
                    }
                }).create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_scan:
                // Request code 0 is what onActivityResult checks for before reading the scan
                // result.
                startActivityForResult(new Intent(this, CaptureActivity.class), 0);
                break;
        }
    }

    // 设置wifi类型
    private WifiConnectUtils.WifiCipherType setConnect(String type) {
        // Starts at -1 so that a type that is not a number matches no case and null is returned;
        // for example "1" gives WPA while "x" gives null.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && data != null) {
            // The scan text must hold seven comma-separated fields in this order: network name,
            // password, cipher type, address, classroom name, class name and control address.
            // String.split drops trailing empty fields, so a text ending in empty fields yields
            // fewer than seven and is rejected here.
            String[] array = data.getStringExtra("result").split(",");
            if (array.length < 7) {
                print(getString(R.string.is_data_error));
                return;
            }
            String name = array[0];
            String pwd = array[1];
            String type = array[2];
            String ip = array[3];
            String classRoomName = array[4];
            String className = array[5];
            String zktIP = array[6];
            if (isIpright(ip)) {
                // The address is saved before the length checks, so it is kept even when the Wi-Fi
                // data below is rejected.
                MYSPF.setParam(this, "ip", ip);
                if (name.length() > 3 && pwd.length() > 3 && ip.length() > 10) {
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
                // This runs whether or not the Wi-Fi step succeeded; the values go into
                // CLASSOOMNAME, CLASSNAME, IPSITE and LINKIP in that order.
                if (classRoomName.length() > 0 && className.length() > 0 && zktIP.length() > 10) {
                    DatabaseHepler dh = new DatabaseHepler(this);
                    SQLiteDatabase sd = dh.getReadableDatabase();
                    sd.execSQL("insert into Ip_Charts(CLASSOOMNAME,CLASSNAME,IPSITE,LINKIP) values(?, ?, ?, ?)",
                            new Object[]{classRoomName, className, zktIP, ip});
                    sd.close();
                    dh.close();
                }
            } else {
                print(getString(R.string.ip_not_error));
            }
        }
    }
}
