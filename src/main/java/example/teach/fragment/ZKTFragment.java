/*
 * Lists saved classrooms from the local SQLite table and adds new ones from a scanned QR code.
 * After initView sets up the helper and views, nextStep reads every Ip_Charts row through getdata
 * and shows either the list or an empty placeholder. Tapping a row opens the classroom control
 * screen with that row's stored IP. The scan button registers this fragment with CaptureActivity
 * and waits for its result. onActivityResult then splits the text into seven fields, saves the IP,
 * tries to join the Wi-Fi network and inserts a new classroom row.
 */
package example.teach.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import example.qrcode.activity.CaptureActivity;
import example.teach.R;
import example.teach.activity.ControlClassRoomActivity;
import example.teach.activity.ForeOneActivity;
import example.teach.adapter.IPListAdapter;
import example.teach.base.IPListBase;
import example.teach.sqlite.DatabaseHepler;
import example.teach.utils.cache.MYSPF;
import example.teach.utils.wifi.OnNetworkChangeListener;
import example.teach.utils.wifi.WifiAdminUtils;
import example.teach.utils.wifi.WifiConnectUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * 添加教室，用来保存相关的信息，如：wifi名称，密码，加密方式，教室编号，班级名称等
 */
public class ZKTFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, CaptureActivity.CaptrueOnClick {
    /**
     * Holds the rows built by nextStep; onItemClick reads the tapped entry back from it.
     */
    private ListView ipList;
    private IPListAdapter adapter;
    private DatabaseHepler db;
    /**
     * Shown instead of the list when the table has no rows.
     */
    private LinearLayout emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zkt, container, false);
    }

    @Override
    public void initView() {
        Log.e("Activity", "initView: ");
        // getdata reads through this helper, so initView has to run before nextStep or getdata.
        db = new DatabaseHepler(getActivity());
        // Views are found through the host activity, so the fragment layout must already be
        // attached to it.
        ipList = (ListView) getActivity().findViewById(R.id.ip_list_view);
        emptyView = (LinearLayout) getActivity().findViewById(R.id.lay);
        getActivity().findViewById(R.id.button_scan).setOnClickListener(this);
    }

    @Override
    public void nextStep() {
        // An empty table shows the placeholder; otherwise the table is read again to fill the
        // adapter.
        if (getdata().size() > 0) {
            adapter = new IPListAdapter(getActivity(), getdata());
            ipList.setAdapter(adapter);
            ipList.setOnItemClickListener(this);
            //显示ip地址
            emptyView.setVisibility(View.GONE);
            ipList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            ipList.setVisibility(View.GONE);
        }

    }

    /***
     * 从数据库中获取数据
     */
    public List<IPListBase> getdata() {
        List<IPListBase> list = new ArrayList<IPListBase>();
        SQLiteDatabase sd = db.getReadableDatabase();
        // Columns are read by position: 0 is _id, 1 the classroom name, 2 the class name, 3 the
        // IPSITE column.
        Cursor cs = sd.rawQuery("select * from Ip_Charts", null);
        while (cs.moveToNext()) {
            IPListBase ib = new IPListBase();
            ib.setId(cs.getInt(0));
            ib.setClassRoomName(cs.getString(1));
            ib.setClassName(cs.getString(2));
            ib.setZktIP(cs.getString(3));
            list.add(ib);
        }
        cs.close();
        // The database is closed after each read, so every call opens it again.
        sd.close();
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ControlClassRoomActivity.class);
        // The IP passed on is the IPSITE value of the tapped row.
        intent.putExtra("ip", adapter.getItem(position).getZktIP());
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_scan:
                CaptureActivity.setClick(this);
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 0);
                break;
            default:
                break;
        }

    }

    /****
     * 设置连接wifi的加密方式
     */
    private WifiConnectUtils.WifiCipherType setConnect(String type) {
        // Only 0 (WEP), 1 (WPA) and 2 (no password) are mapped; any other value, a number or
        // not, returns null.
        int types = -1;
        try {
            types = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        /***
         * 设置连接的加密方式
         */
        WifiConnectUtils.WifiCipherType cipherType = null;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent is ignored and nothing is stored.
        if (requestCode == 0 && data != null) {
            //获取到wifi名称、密码、类型、ip地址、教室名称、班级、中控ip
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
            /***
             * 判断输入的ip是否合法
             */
            if (isIpright(ip)) {
                // The IP is saved as soon as isIpright accepts it, before the Wi-Fi and database
                // checks.
                MYSPF.setParam(getActivity(), "ip", ip);
                /***
                 * 连接的ip以及名称等的合法性
                 */
                if (name.length() > 3 && pwd.length() > 3 && ip.length() > 10) {
                    WifiAdminUtils mWifiAdmin = new WifiAdminUtils(getActivity());
                    // 开始扫描网络
                    mWifiAdmin.startScan();
                    // An unmapped type gives a null cipher type here.
                    boolean isConnect = mWifiAdmin.connect(name, pwd, setConnect(type));
                    if (isConnect) {
                        mOnNetworkChangeListener.onNetWorkConnect();
                    } else {
                        mOnNetworkChangeListener.onNetWorkDisConnect();

                    }
                } else {
                    print(getString(R.string.is_data_error));
                }
                // The row is inserted whether or not the Wi-Fi connection worked, provided both
                // names are non-empty and the control IP has more than 10 characters.
                if (classRoomName.length() > 0 && className.length() > 0 && zktIP.length() > 10) {
                    DatabaseHepler dh = new DatabaseHepler(getActivity());
                    SQLiteDatabase sd = dh.getReadableDatabase();
                    // The control IP goes into IPSITE, which getdata later reads as the list IP,
                    // and the scanned IP goes into LINKIP.
                    sd.execSQL("insert into Ip_Charts(CLASSOOMNAME,CLASSNAME,IPSITE,LINKIP) values(?,?,?,?)",
                            new Object[]{classRoomName, className, zktIP, ip});
                    sd.close();
                    dh.close();
                }

            } else {
                print(getString(R.string.ip_not_error));
            }
        }
    }

    @Override
    public void startTo(Activity ac) {
        // Finishes the activity passed in through the CaptureActivity callback.
        ac.finish();
    }

    /**
     * Reports the result of connect; only a successful connection moves on to ForeOneActivity.
     */
    private OnNetworkChangeListener mOnNetworkChangeListener = new OnNetworkChangeListener() {
        @Override
        public void onNetWorkDisConnect() {
            print(getString(R.string.wifi_is_link_no));
        }

        @Override
        public void onNetWorkConnect() {
            print(getString(R.string.wifi_is_link_yes));
            toActivity(ForeOneActivity.class, "1");
        }
    };
}
