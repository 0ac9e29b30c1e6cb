/*
 * Lets the user scan a QR code to join a classroom Wi-Fi network and save that classroom's two
 * addresses, scan another code to sign in to a class, and pick a saved classroom from a list.
 * initView wires the views and creates the database helper, and nextStep then reads the Ip_Charts
 * table through getdata to choose between the list and the empty layout. A scan with request code
 * 0 is split on commas: it stores "ip" and "zktip" in MYSPF preferences, tries the Wi-Fi
 * connection and inserts a table row for a classroom name not yet saved. A scan with request code
 * 1 supplies the class name and subject that startSignIn posts to the sign-in servlet. The "ip"
 * and "zktip" preferences written here are the addresses ForeFragment and ZKTControlFragment send
 * to.
 */
package example.teach.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import example.qrcode.activity.CaptureActivity;
import example.teach.R;
import example.teach.activity.ForeOneActivity;
import example.teach.activity.LandActivity;
import example.teach.activity.OptionsActivity;
import example.teach.adapter.IPListAdapter;
import example.teach.base.IPListBase;
import example.teach.contest.URLConstant;
import example.teach.sqlite.DatabaseHepler;
import example.teach.utils.BitmapUtils;
import example.teach.utils.cache.MYSPF;
import example.teach.utils.volley.VolleyListenerInterface;
import example.teach.utils.volley.VolleyRequestUtil;
import example.teach.utils.wifi.OnNetworkChangeListener;
import example.teach.utils.wifi.WifiAdminUtils;
import example.teach.utils.wifi.WifiConnectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  扫码连接教室WIFI、签到，并管理已保存的教室IP列表
 */
public class FTPFragment extends BaseFragment implements View.OnClickListener,CaptureActivity.CaptrueOnClick,AdapterView.OnItemClickListener{

	/**
	 * Built in nextStep from a fresh getdata result; onItemClick reads rows back by position from
	 * another query.
	 */
	private IPListAdapter adapter;
	private LinearLayout allVisibility;
	private ImageView icon;
	private TextView  nickText;
	private ListView ipList;
	private Button landButton, signButton;
	/**
	 * Created in initView; getdata, isUserName and getImage each open a readable database from it,
	 * so initView must have run first.
	 */
	private DatabaseHepler db;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates the layout. initView finds its views through getActivity(), so they are
		// reachable only after this view is attached to the activity.
		return inflater.inflate(R.layout.fragment_ft, container, false);


	}


	@Override
	public void initView() {
		db = new DatabaseHepler(getActivity());
		icon = (ImageView) getActivity().findViewById(R.id.mycentr_image_View);
		icon.setOnClickListener(this);
		landButton = (Button) getActivity().findViewById(R.id.button_land);
		landButton.setOnClickListener(this);

		ipList = (ListView) getActivity().findViewById(R.id.ip_list_view);
		allVisibility = (LinearLayout) getActivity().findViewById(R.id.all_visibility);

		signButton = (Button) getActivity().findViewById(R.id.sign_in_button);
		signButton.setOnClickListener(this);
		ipList.setOnItemClickListener(this);

		// The scan and settings icons keep no field; onClick tells them apart by view id.
		getActivity().findViewById(R.id.image_scen).setOnClickListener(this);
		getActivity().findViewById(R.id.image_set).setOnClickListener(this);
	}



	@Override
	public void nextStep() {
		// Each getdata call runs the query again, so the size check and the adapter each read the
		// table separately. An empty table shows the allVisibility placeholder instead of the
		// list.
		if(getdata().size() > 0){
			adapter = new IPListAdapter(getActivity(), getdata());
			ipList.setAdapter(adapter);

			allVisibility.setVisibility(View.GONE);	
			ipList.setVisibility(View.VISIBLE);
		}else{
			allVisibility.setVisibility(View.VISIBLE);	
			ipList.setVisibility(View.GONE);
		}
	}



	/**
	 * 获取这个数据库的数据源
	 * @return
	 */
	private List<IPListBase> getdata(){
		List<IPListBase> list = new ArrayList<IPListBase>();

		SQLiteDatabase sd = db.getReadableDatabase();
		// Columns are read by position: 0 is the id, 1 the classroom name, 2 the class name, 3 the
		// address stored as zktIP and 4 the address stored as the link IP, matching the insert in
		// onActivityResult.
		Cursor cs = sd.rawQuery("select * from Ip_Charts", null);

		while(cs.moveToNext()){
			IPListBase ib = new IPListBase();

			ib.setId(cs.getInt(0));
			ib.setClassRoomName(cs.getString(1));
			ib.setClassName(cs.getString(2));
			ib.setZktIP(cs.getString(3));
			ib.setLinkIP(cs.getString(4));
			// Every row starts unchecked. The check state lives only in the adapter's row views,
			// not in the table.
			ib.setClicked(false);
			list.add(ib);
		}

		cs.close();
		sd.close();
		return list;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mycentr_image_View:
			print("可以设置头像");
			break;

		case R.id.image_scen:
			CaptureActivity.setClick(this);
			// Request code 0 is handled in onActivityResult as the classroom Wi-Fi scan. setClick
			// hands this fragment to CaptureActivity, which can call startTo back.
			startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 0);
			break;
		case R.id.image_set:
			toActivity(OptionsActivity.class);
			break;
		case R.id.button_land:
			toActivity(LandActivity.class);
			break;
		case R.id.sign_in_button://签到 
			// Request code 1 is handled in onActivityResult as the sign-in scan.
			startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 1);
			break;
		default:
			break;
		}
	}


	/**
	 * 把图像转成二进制放入库中
	 * @param bitmap
	 */
	private void saveImage(Bitmap bitmap){
		String userName = (String) MYSPF.getParam(getActivity(), "nick", "");
		DatabaseHepler dh = new DatabaseHepler(getActivity());
		SQLiteDatabase sd = dh.getReadableDatabase();

		// Writes one row per nickname: a new nickname is inserted, and an existing one has its
		// stored image replaced.
		if(!isUserName()){
			sd.execSQL("insert into User_Icon(USERNAME,USERICON) values(?, ?)", new Object[]{userName, BitmapUtils.compressBitmap(bitmap)});
		}else{
			sd.execSQL("update User_Icon set USERICON=? where USERNAME=?", new Object[]{BitmapUtils.compressBitmap(bitmap), userName});	
		}
		sd.close();
		dh.close();
	}


	/**
	 * 判断是否有这个用户名
	 * @return
	 */
	private boolean isUserName(){
		boolean is = false;
		// Returns true when at least one User_Icon row has the current nickname. A missing
		// nickname falls back to "".
		String userName = (String) MYSPF.getParam(getActivity(), "nick", "");

		SQLiteDatabase sd = db.getReadableDatabase();
		Cursor cs = sd.rawQuery("select * from User_Icon where USERNAME=?", new String[]{userName});

		while(cs.moveToNext()){
			is = true;
		}
		return is;
	}


	/**
	 * 取得图片
	 * @return Bitmap 
	 */
	private Bitmap getImage(){
		String userName = (String) MYSPF.getParam(getActivity(), "nick", "");
		Bitmap bitmap = null;

		SQLiteDatabase sd = db.getReadableDatabase();
		Cursor cs = sd.rawQuery("select USERICON from User_Icon where USERNAME=?", new String[]{userName});

		// If several rows match, the bitmap from the last one is returned. With no match the
		// result is null.
		while(cs.moveToNext()){
			byte[] b = cs.getBlob(cs.getColumnIndex("USERICON"));
			bitmap = BitmapUtils.getBitmap(b);
		}
		return bitmap;
	}


	/**
	 * 发送签到请求
	 * @param subject 
	 * @param card
	 * @param className
	 */
	private void startSignIn(String subject,String card,String className){
		String userName = (String) MYSPF.getParam(getActivity(), "user", "");

		if(userName != null){
			Map<String, String> map = new HashMap<String, String>();

			// All four values go into one JSON object, sent as the single form field "data".
			JSONObject jo = new JSONObject();

			try {
				jo.put("name",userName);
				jo.put("subject",subject);
				jo.put("card",card);
				jo.put("className",className);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			map.put("data", jo.toString());

			VolleyRequestUtil.RequestPost(getActivity(), URLConstant.HTTP_USER_SIGN_IN, "sign", map, new VolleyListenerInterface() {

				@Override
				public void onMySuccess(String result) {
					try {
						JSONObject jo = new JSONObject(result);

						// Codes 1, 2, 3 and 9 each show the server's msg text. Any other code
						// shows nothing. A body that is not JSON, or has no code or msg, shows
						// get_error_text.
						if(jo.getInt("code") == 1){
							print(jo.getString("msg"));
						}else if (jo.getInt("code") == 2) {
							print(jo.getString("msg"));
						}else if (jo.getInt("code") == 3) {
							print(jo.getString("msg"));
						}else if (jo.getInt("code") == 9) {
							print(jo.getString("msg"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
						print(getString(R.string.get_error_text));
					}
				}

				@Override
				public void onMyError(VolleyError error) {
					// Network failures are only logged; the user sees no message.
					Log.e("VolleyError", "网络连接有问题");
				}
			});
		}
	}


	/**
	 * 根据类型选择WIFI加密方式
	 */
	private WifiConnectUtils.WifiCipherType setConnect(String type){
		WifiConnectUtils.WifiCipherType wc = null;
		int typeCode = -1;
		try {
			// A value that is not a number leaves typeCode at -1.
			typeCode = Integer.parseInt(type);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// "0" maps to WEP, "1" to WPA and "2" to no password. Any other value, including one that
		// failed to parse, returns null to connect.
		switch (typeCode) {
		case 0:
			wc = WifiConnectUtils.WifiCipherType.WIFICIPHER_WEP;
			break;
		case 1:
			wc = WifiConnectUtils.WifiCipherType.WIFICIPHER_WPA;
			break;
		case 2:
			wc = WifiConnectUtils.WifiCipherType.WIFICIPHER_NOPASS;
			break;
		default:
			break;
		}
		return wc;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && data != null) {
			String parame = data.getStringExtra("result");
			Log.e("--Activity", "onActivityResult: " + parame);
			// The scan text is comma separated. This branch needs at least seven fields (network
			// name, password, cipher type, link IP, classroom name, class name, zkt IP); a scan
			// with six fields is ignored without a message.
			String[] array = parame.split(",");

			if (array.length > 6) {
				String name = array[0];
				String pwd = array[1];
				String type = array[2];
				String ip = array[3];
				String classRoomName = array[4];
				String className = array[5];
				String zktIP = array[6];

				// Both addresses are stored only when isIpright accepts the link IP. Otherwise
				// nothing is saved and ip_not_error is shown.
				if(isIpright(ip)){//判断IP是否合法
					MYSPF.setParam(getActivity(), "ip", ip);
					MYSPF.setParam(getActivity(), "zktip", zktIP);

					// The connection is attempted only with a non-empty name and password and a
					// link IP longer than two characters, so an empty password skips it even for
					// type "2".
					if(name.length() > 0 && pwd.length() > 0 && ip.length() > 2){
						WifiAdminUtils mWifiAdmin = new WifiAdminUtils(getActivity());
						// A scan is started before connect is called.
						mWifiAdmin.startScan();
						boolean isConnect = mWifiAdmin.connect(name, pwd, setConnect(type));

						if(isConnect){
							mOnNetworkChangeListener.onNetWorkConnect();
						}else{
							mOnNetworkChangeListener.onNetWorkDisConnect();
						}

					}else print(getString(R.string.is_data_error));

					// Saving the classroom does not depend on the Wi-Fi result. It needs all four
					// fields non-empty, and both addresses longer than two characters.
					if(classRoomName.length() > 0 && className.length() > 0 && zktIP.length() > 2 && ip.length() > 2){
						DatabaseHepler dh = new DatabaseHepler(getActivity());
						SQLiteDatabase sd = dh.getReadableDatabase();

						// Rows are de-duplicated by classroom name, so rescanning a saved
						// classroom keeps its old addresses in the table. The preferences above
						// still take the new ones.
						if(!selectSame(sd, classRoomName))
							sd.execSQL("insert into Ip_Charts(CLASSOOMNAME,CLASSNAME,IPSITE,LINKIP) values(?, ?, ?, ?)", new Object[]{classRoomName, className, zktIP, ip});
						sd.close();
						dh.close();
					}
				}else print(getString(R.string.ip_not_error));
			}

		} else if (requestCode == 1 && data != null) {
			String parame = data.getStringExtra("result");
			Log.e("--Activity", "onActivityResult: " + parame);
			String[] array = parame.split(",");

			// A sign-in scan needs at least eight fields and uses only field 5 (class name) and
			// field 7 (subject). Each must be longer than one character, and the card is sent as
			// "".
			if (array.length > 7) {
				String className = array[5];
				String subject = array[7];

				if(className.length() > 1 && subject.length()>1)
					startSignIn(subject, "", className);
				else print("没扫到签到数据");

			}else print("没扫到签到数据");
		}
	}



	/**
	 * 判断教室
	 * @param sd
	 * @param condition
	 * @return
	 */
	private boolean selectSame(SQLiteDatabase sd, String condition) {
		Cursor cs = sd.rawQuery("select * from Ip_Charts where CLASSOOMNAME=?", new String[]{condition});
		// Only the first matching row is checked. Any row with an id of zero or more counts as a
		// match.
		if (cs.moveToNext()) {
			int id = cs.getInt(0);
			if(id >= 0){
				cs.close();
				return true;
			}
		}
		cs.close();
		return false;
	}


	/**
	 * WIFI 连接监听
	 */
	private OnNetworkChangeListener mOnNetworkChangeListener = new OnNetworkChangeListener() {

		@Override
		public void onNetWorkDisConnect() {
			print(getString(R.string.wifi_is_link_no));
		}

		
		@Override
		public void onNetWorkConnect() {
			// On success the user is sent to ForeOneActivity with the extra "2".
			print(getString(R.string.wifi_is_link_yes));
			toActivity(ForeOneActivity.class,"2");
		}
	};




	@Override
	public void startTo(Activity activity) {
		// Called back by CaptureActivity with its own activity, which is then finished.
		activity.finish();
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter keeps each row's view holder in its tag, and the click view toggles on every
		// tap.
		IPListAdapter.Cache cache = (IPListAdapter.Cache) view.getTag();
		cache.click.toggle();

		if(cache.click.isChecked()){
			// A checked row copies its link and zkt addresses into the preferences. position
			// indexes a fresh query, so it relies on the table matching what the adapter shows.
			MYSPF.setParam(getActivity(), "ip", getdata().get(position).getLinkIP());
			MYSPF.setParam(getActivity(), "zktip", getdata().get(position).getZktIP());	
		}else{
			// Unchecking clears both addresses to "", and ZKTControlFragment then sends nothing.
			MYSPF.setParam(getActivity(), "ip", "");
			MYSPF.setParam(getActivity(), "zktip","");
		}
	}


}
