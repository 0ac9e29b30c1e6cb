/*
 * Builds a registration screen with two parts. Nickname, username and password fields are checked
 * as the user types and again when each field loses focus. Three chained spinners offer province,
 * city and district names read from a local SQLite database. The checks store accepted values in
 * fields and set nickValid, userValid and pwdValid, and the enroll button is enabled only once all
 * three are true; the username must first be cleared by a server check. Clicking the button posts
 * the stored values and chosen place names as JSON and opens LandActivity when the reply code is
 * 1.
 */
package example.teach.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;

import example.teach.R;
import example.teach.adapter.CityChooserAdapter;
import example.teach.base.CityChooserBase;
import example.teach.contest.URLConstant;
import example.teach.utils.sqlite.DBManager;
import example.teach.utils.volley.VolleyListenerInterface;
import example.teach.utils.volley.VolleyRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three lifecycle hooks depend on each other: nextStep attaches listeners to views that
 * initView looks up, so it must run after initView.
 */
public class EnrollActivity extends BaseActivity  implements View.OnClickListener {
    private EditText nickName,userName,userPwd;
    /**
     * nick, user and pwd hold the last trimmed input that passed its check, not the live field
     * text. province, city and district hold the selected display names, not codes. All six are
     * read only when the enroll request is built.
     */
    private String nick,user,pwd,province,city,district;
    private Spinner spinner1,spinner2,spinner3;
    /**
     * These are reassigned on every initSpinnerN call and closed at the end of it, so no database
     * handle stays open between spinner loads.
     */
    private DBManager dbm;
    private SQLiteDatabase db;
    private TextView nickErrorText,userErrorText,pwdErrorText;
    /**
     * Set by the text watcher and focus listener; the enroll button is turned on only when all
     * three are true.
     */
    private boolean nickValid,userValid,pwdValid;
    private Button enrollButtom;

    @Override
    public void bindLayout() {
        setContentView(R.layout.enroll_activity_layout);
    }

    @Override
    public void initView() {
        spinner1 = (Spinner)findViewById(R.id.spinner1);
        spinner2 = (Spinner)findViewById(R.id.spinner2);
        spinner3 = (Spinner)findViewById(R.id.spinner3);
        nickName = (EditText)findViewById(R.id.edit_name);
        userName = (EditText)findViewById(R.id.edit_user);
        userPwd = (EditText)findViewById(R.id.edit_pwd);
        nickErrorText = (TextView)findViewById(R.id.nick_error_text);
        userErrorText = (TextView)findViewById(R.id.user_error_text);
        pwdErrorText = (TextView)findViewById(R.id.pwd_error_text);
        enrollButtom = (Button)findViewById(R.id.button_enroll);
    }

    @Override
    public void nextStep() {
        enrollButtom.setOnClickListener(this);
        // The button starts disabled; only the validators turn it on.
        enrollButtom.setEnabled(false);
        // The number tells the shared listener class which field to check (1 nickname, 2 username,
        // 3 password). The watcher and the focus listener for a field must use the same number.
        nickName.setOnFocusChangeListener(new EditChangedListener(1));
        userName.setOnFocusChangeListener(new EditChangedListener(2));
        userPwd.setOnFocusChangeListener(new EditChangedListener(3));
        nickName.addTextChangedListener(new EditChangedWatch(1));
        userName.addTextChangedListener(new EditChangedWatch(2));
        userPwd.addTextChangedListener(new EditChangedWatch(3));
        // Loads the province list; selecting a province then drives the city and district
        // spinners.
        initSpinner1();
    }

    public void initSpinner1(){
        //传入上下文，初始化数据库操作类
        dbm = new DBManager(this);
        // openDatabase must run before getDatabase so there is a handle to query.
        dbm.openDatabase();
        db = dbm.getDatabase();
        List<CityChooserBase> list = new ArrayList<CityChooserBase>();
        try {
            //获取省份数据，形成ArrayList
            String sql = "select * from province";
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            while(!cursor.isLast()){
                // The code column is looked up by name, but the name is read from column index 2,
                // so the table's column order must keep the name blob third.
                String code = cursor.getString(cursor.getColumnIndex("code"));//获取对应下标的字段值
                byte bytes[] = cursor.getBlob(2);//按gbk解码名称字段
                String name = new String(bytes, "gbk");
                CityChooserBase myListItem = new CityChooserBase();
                myListItem.setName(name);
                // The item's pcode is set to the row's own code. That value becomes the pcode
                // filter for the next level's query.
                myListItem.setPcode(code);
                list.add(myListItem);
                cursor.moveToNext();
            }
            String code = cursor.getString(cursor.getColumnIndex("code"));//获取对应下标的字段值
            byte bytes[] = cursor.getBlob(2);//按gbk解码名称字段
            String name = new String(bytes, "gbk");
            CityChooserBase myListItem = new CityChooserBase();
            myListItem.setName(name);
            myListItem.setPcode(code);
            list.add(myListItem);
            cursor.close();
        } catch (Exception e) {
        }
        // Closes through the manager and then directly through the handle taken from it.
        dbm.closeDatabase();
        db.close();
        CityChooserAdapter myAdapter = new CityChooserAdapter(this, list);//list为自定义的数据源
        spinner1.setAdapter(myAdapter);
        // Android spinners normally report their initial selection after an adapter is set. This
        // listener therefore runs for the first province without a tap and starts loading cities
        // and districts.
        spinner1.setOnItemSelectedListener(new SpinnerOnSelectedListener1());//添加监听
    }


    /**
     * 根据省份pcode，获取并显示该省份下所有城市
     * 方法initSpinner1和方法initSpinner2大同小异，是用户选择不同省份后，对应spinner2的变化
     */
    public void initSpinner2(String pcode){
        //传入上下文，初始化数据库操作类
        dbm = new DBManager(this);
        // Same read pattern as initSpinner1. Only city rows whose pcode column equals the given
        // code are kept, so the spinner lists cities of the chosen province.
        dbm.openDatabase();
        db = dbm.getDatabase();
        List<CityChooserBase> list = new ArrayList<CityChooserBase>();
        try {
            //获取城市数据，形成ArrayList
            String sql = "select * from city where pcode=?";
            // The code is passed as a bound argument rather than joined into the SQL text.
            Cursor cursor = db.rawQuery(sql, new String[]{pcode});
            cursor.moveToFirst();
            while(!cursor.isLast()){
                String code = cursor.getString(cursor.getColumnIndex("code"));//获取对应下标的字段值
                byte bytes[] = cursor.getBlob(2);//按gbk解码名称字段
                String name = new String(bytes, "gbk");
                CityChooserBase myListItem = new CityChooserBase();
                myListItem.setName(name);
                myListItem.setPcode(code);
                list.add(myListItem);
                cursor.moveToNext();
            }
            String code = cursor.getString(cursor.getColumnIndex("code"));//获取对应下标的字段值
            byte bytes[] = cursor.getBlob(2);//按gbk解码名称字段
            String name = new String(bytes, "gbk");
            CityChooserBase myListItem = new CityChooserBase();
            myListItem.setName(name);
            myListItem.setPcode(code);
            list.add(myListItem);
            cursor.close();
        } catch (Exception e) {
        }
        dbm.closeDatabase();
        db.close();
        CityChooserAdapter myAdapter = new CityChooserAdapter(this, list);//list为自定义的数据源
        spinner2.setAdapter(myAdapter);
        spinner2.setOnItemSelectedListener(new SpinnerOnSelectedListener2());//添加监听
    }

    /**
     * Fills the district spinner with district rows whose pcode column matches the given code.
     */
    public void initSpinner3(String pcode){
        //传入上下文，初始化数据库操作类
        dbm = new DBManager(this);
        dbm.openDatabase();
        db = dbm.getDatabase();
        List<CityChooserBase> list = new ArrayList<CityChooserBase>();
        try {
            //获取区县数据，形成ArrayList
            String sql = "select * from district where pcode=?";
            Cursor cursor = db.rawQuery(sql, new String[]{pcode});
            cursor.moveToFirst();
            while(!cursor.isLast()){
                String code = cursor.getString(cursor.getColumnIndex("code"));//获取对应下标的字段值
                byte bytes[] = cursor.getBlob(2);//按gbk解码名称字段
                String name = new String(bytes, "gbk");
                CityChooserBase myListItem = new CityChooserBase();
                myListItem.setName(name);
                myListItem.setPcode(code);
                list.add(myListItem);
                cursor.moveToNext();
            }
            String code = cursor.getString(cursor.getColumnIndex("code"));//获取对应下标的字段值
            byte bytes[] = cursor.getBlob(2);//按gbk解码名称字段
            String name = new String(bytes, "gbk");
            CityChooserBase myListItem = new CityChooserBase();
            myListItem.setName(name);
            myListItem.setPcode(code);
            list.add(myListItem);
            cursor.close();
        } catch (Exception e) {
        }
        dbm.closeDatabase();
        db.close();
        CityChooserAdapter myAdapter = new CityChooserAdapter(this, list);//list为自定义的数据源
        spinner3.setAdapter(myAdapter);
        spinner3.setOnItemSelectedListener(new SpinnerOnSelectedListener3());//添加监听
    }

    /**
     * Handles a province choice: stores the province name, then rebuilds both lower spinners from
     * that province's code.
     */
    class SpinnerOnSelectedListener1 implements Spinner.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                                   long id) {
            province = ((CityChooserBase)adapterView.getItemAtPosition(position)).getName();
            String pcode = ((CityChooserBase)adapterView.getItemAtPosition(position)).getPcode();
            //调用initSpinner2方法，实现选择不同省份后，实现对应spinner2的变化
            initSpinner2(pcode);
            // Filters districts by the province code. Once spinner2 reports its own selection,
            // listener 2 reloads spinner3 with the chosen city's code.
            initSpinner3(pcode);
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Stores the city name and reloads districts using the selected city's code.
     */
    class SpinnerOnSelectedListener2 implements Spinner.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                                   long id) {
            city = ((CityChooserBase)adapterView.getItemAtPosition(position)).getName();
            String pcode = ((CityChooserBase)adapterView.getItemAtPosition(position)).getPcode();
            initSpinner3(pcode);
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Only records the district name; nothing below it depends on it.
     */
    class SpinnerOnSelectedListener3 implements Spinner.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                                   long id) {
            district = ((CityChooserBase)adapterView.getItemAtPosition(position)).getName();
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    @Override
    public void onClick(View v) {
        // The activity is registered only on the enroll button, so only this case is expected.
        switch (v.getId()){
            case R.id.button_enroll:
                Log.e("Activity"," "+nick+" "+user);
                // The server receives a single form field, data, whose value is the whole JSON
                // object as a string.
                Map<String,String> map = new HashMap<>();
                JSONObject jo = new JSONObject();
                try {
                    jo.put("name",nick);
                    // These keys are sent as the literal text "null", not as JSON null.
                    jo.put("birihday","null");
                    jo.put("card","null");
                    jo.put("subject","null");
                    jo.put("phone","null");
                    jo.put("user",user);
                    jo.put("pwd",pwd);
                    JSONObject jl = new JSONObject();
                    // If no place has been selected these values are null, and org.json's put with
                    // a null value removes the key, so that key is absent from the location
                    // object.
                    jl.put("province",province);
                    jl.put("city",city);
                    jl.put("county",district);
                    jl.put("street","null");
                    jl.put("schoolName","null");
                    // location is stored as a JSON string inside the outer object, not as a nested
                    // object.
                    jo.put("location",jl.toString());
                } catch (JSONException e) {
                    // If a put fails, the partly filled object is still sent below.
                    e.printStackTrace();
                }
                map.put("data",jo.toString());
                VolleyRequestUtil.RequestPost(this, URLConstant.HTTP_USER_ENROLL,
                        "enroll", map, new VolleyListenerInterface() {
                            @Override
                            public void onMySuccess(String result) {
                                // Only code 1 leaves this screen. Codes 2, 3, 4 and 9 only show
                                // the server's msg, and any other code shows nothing.
                                try {
                                    JSONObject jo = new JSONObject(result);
                                    int code = jo.getInt("code");
                                    switch (code){
                                        case 1:
                                            print(jo.getString("msg"));
                                            toActivity(LandActivity.class);
                                            break;
                                        case 2:
                                            print(jo.getString("msg"));
                                            break;
                                        case 3:
                                            print(jo.getString("msg"));
                                            break;
                                        case 4:
                                            print(jo.getString("msg"));
                                            break;
                                        case 9:
                                            print(jo.getString("msg"));
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply that is not JSON or lacks code or msg ends here and
                                    // shows the generic error text.
                                    print(getString(R.string.get_error_text));
                                }
                            }

                            @Override
                            public void onMyError(VolleyError error) {
                                // Network or HTTP failures show the same generic error text.
                                print(getString(R.string.get_error_text));
                            }
                        });
                break;
        }
    }


    /**
     * 输入变化时进行实时检查
     */
    class EditChangedWatch implements TextWatcher {
        /**
         * Chooses which field afterTextChanged checks; set once by the constructor.
         */
        private int num;
        public EditChangedWatch(int num){
            this.num = num;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // 文字改变后，校验对应输入框并更新状态
            switch (num){
                case 1:
                    // Trimmed before measuring, so " ab " counts as "ab" (length 2) and passes,
                    // while " a " (length 1) fails.
                    String atWellNick = nickName.getText().toString().trim();
                    if (atWellNick != null) {
                        if (atWellNick.length() < 2) {
                            nickValid = false;
                            // One failing field disables the button even if the other two flags
                            // are still true.
                            enrollButtom.setEnabled(false);
                            nickErrorText.setVisibility(View.VISIBLE);
                            nickErrorText.setText(getString(R.string.nick_error_text));
                            return;
                        }else {
                            nickValid = true;
                            nick = atWellNick;
                            nickErrorText.setVisibility(View.GONE);
                        }
                    }else {
                        nickValid = false;
                        enrollButtom.setEnabled(false);
                        return;
                    }
                    break;
                case 2:
                    // final so the request callback can compare it with the field's text when the
                    // reply arrives.
                    final String atWellUser = userName.getText().toString().trim();
                    if (atWellUser != null) {
                        //注册用户长度不够，则显示错误信息
                        if (atWellUser.length() < 4) {
                            userValid = false;
                            enrollButtom.setEnabled(false);
                            userErrorText.setVisibility(View.VISIBLE);
                            userErrorText.setText(getString(R.string.user_error_text));
                            return;
                        }else {
                            userValid = false;
                            userErrorText.setVisibility(View.GONE);
                            Map<String, String> map = new HashMap<>();
                            map.put("user",atWellUser);
                            // The reply arrives later on the callback; until then the username
                            // counts as invalid.
                            VolleyRequestUtil.RequestPost(EnrollActivity.this, URLConstant.HTTP_USER_NAME_SOLE,
                                    "text", map, new VolleyListenerInterface() {
                                        @Override
                                        public void onMySuccess(String result) {
                                            // 输入已改，这是旧名字的答复
                                            if (!atWellUser.equals(userName.getText().toString().trim())) return;
                                            try {
                                                JSONObject jo = new JSONObject(result);
                                                int code = jo.getInt("code");
                                                if (code == 1){
                                                    enrollButtom.setEnabled(false);
                                                    // Clearing the field runs this watcher again with
                                                    // empty text, which shows user_error_text. The next
                                                    // two lines then replace it with the server's msg,
                                                    // so msg is what stays visible.
                                                    userName.setText("");
                                                    // Dropping the stored value means an earlier
                                                    // accepted username cannot be sent after this
                                                    // rejection.
                                                    user = null;
                                                    userValid = false;
                                                    userErrorText.setVisibility(View.VISIBLE);
                                                    userErrorText.setText(jo.getString("msg"));
                                                }else if (code == 9){
                                                    userValid = false;
                                                    enrollButtom.setEnabled(false);
                                                    userErrorText.setVisibility(View.VISIBLE);
                                                    userErrorText.setText(jo.getString("msg"));
                                                }else {
                                                    userValid = true;
                                                    userErrorText.setVisibility(View.GONE);
                                                    user = atWellUser;
                                                    // This is the only place where a username change
                                                    // enables the button, and only if the nickname and
                                                    // password checks already passed.
                                                    if (nickValid && pwdValid) enrollButtom.setEnabled(true);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onMyError(VolleyError error) {
                                            userErrorText.setVisibility(View.VISIBLE);
                                            userErrorText.setText(getString(R.string.get_error_text));
                                        }
                                    });
                        }
                    }else {
                        userValid = false;
                        enrollButtom.setEnabled(false);
                        return;
                    }
                    break;
                case 3:
                    String atWellPwd = userPwd.getText().toString().trim();
                    if (atWellPwd != null) {
                        // Passwords, like usernames, need at least 4 characters after trimming.
                        if (atWellPwd.length() < 4) {
                            pwdValid = false;
                            enrollButtom.setEnabled(false);
                            pwdErrorText.setVisibility(View.VISIBLE);
                            pwdErrorText.setText(getString(R.string.pwd_error_text));
                            return;
                        }else {
                            pwdValid = true;
                            // Stores the trimmed password, so leading or trailing spaces the user
                            // typed are not sent.
                            pwd = atWellPwd;
                            pwdErrorText.setVisibility(View.GONE);
                        }
                    }else {
                        pwdValid = false;
                        enrollButtom.setEnabled(false);
                        return;
                    }
                    break;
            }
            // 三项均有效时启用注册按钮
            if (nickValid&&userValid&&pwdValid){
                enrollButtom.setEnabled(true);
                Log.e("Activty","可以点击");
            }
        }

    }

    /**
     * 失去焦点后进行实时检查
     */
    class EditChangedListener implements View.OnFocusChangeListener{
        /**
         * Same field numbering as EditChangedWatch.
         */
        private int num;
        EditChangedListener(int num){
            this.num = num;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus does not re-check anything. It only turns the button back on if all
            // three flags are already true.
            if (hasFocus) {
                if (nickValid&&userValid&&pwdValid){
                    enrollButtom.setEnabled(true);
                }
            } else {
                // Losing focus repeats the length checks for the field being left.
                switch (num){
                    case 1:
                        String tdNick = nickName.getText().toString().trim();
                        if (tdNick != null) {
                            if (tdNick.length() < 2) {
                                nickValid = false;
                                enrollButtom.setEnabled(false);
                                nickErrorText.setVisibility(View.VISIBLE);
                                nickErrorText.setText(getString(R.string.nick_error_text));
                                return;
                            }else {
                                nickValid = true;
                                nick = tdNick;
                                nickErrorText.setVisibility(View.GONE);
                            }
                        }else {
                            nickValid = false;
                            return;
                        }
                        break;
                    case 2:
                        final String td = userName.getText().toString().trim();
                        if (td != null) {
                            if (td.length() < 4) {
                                userValid =false;
                                enrollButtom.setEnabled(false);
                                userErrorText.setVisibility(View.VISIBLE);
                                userErrorText.setText(getString(R.string.user_error_text));
                                return;
                            }else {
                                // Here the username is marked valid before the server replies; a
                                // reply with code 1 or 9 sets it back to false.
                                userValid = true;
                                userErrorText.setVisibility(View.GONE);
                                Map<String, String> map = new HashMap<>();
                                map.put("user",td);
                                VolleyRequestUtil.RequestPost(EnrollActivity.this, URLConstant.HTTP_USER_NAME_SOLE,
                                        "text", map, new VolleyListenerInterface() {
                                            @Override
                                            public void onMySuccess(String result) {
                                                try {
                                                    JSONObject jo = new JSONObject(result);
                                                    int code = jo.getInt("code");
                                                    if (code == 1){
                                                        enrollButtom.setEnabled(false);
                                                        // As in the watcher, clearing the field runs the
                                                        // text watcher first. Its error text is then
                                                        // replaced by user_error_equal on the following
                                                        // lines.
                                                        userName.setText("");
                                                        userValid = false;
                                                        userErrorText.setVisibility(View.VISIBLE);
                                                        // This path shows local string resources instead of
                                                        // the server's msg.
                                                        userErrorText.setText(getString(R.string.user_error_equal));
                                                    }else if (code == 9){
                                                        userValid = false;
                                                        enrollButtom.setEnabled(false);
                                                        userErrorText.setVisibility(View.VISIBLE);
                                                        userErrorText.setText(getString(R.string.get_error_text));
                                                    }else {
                                                        userValid = true;
                                                        userErrorText.setVisibility(View.GONE);
                                                        // Accepting here stores the username but does not
                                                        // enable the button. That happens on the next text
                                                        // change or focus gain that finds all three flags
                                                        // true.
                                                        user = td;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onMyError(VolleyError error) {
                                                userErrorText.setVisibility(View.VISIBLE);
                                                userErrorText.setText(getString(R.string.get_error_text));
                                            }
                                        });
                            }
                        }else {
                            enrollButtom.setEnabled(false);
                            userValid = false;
                            return;
                        }
                        break;
                    case 3:
                        String tdPwd = userPwd.getText().toString().trim();
                        if (tdPwd != null) {
                            if (tdPwd.length() < 4) {
                                enrollButtom.setEnabled(false);
                                pwdValid = false;
                                pwdErrorText.setVisibility(View.VISIBLE);
                                pwdErrorText.setText(getString(R.string.pwd_error_text));
                                return;
                            }else {
                                pwdValid = true;
                                pwdErrorText.setVisibility(View.GONE);
                                // Stores the trimmed password as the watcher does, so both paths
                                // leave the same value in pwd.
                                pwd = tdPwd;
                            }
                        }else {
                            enrollButtom.setEnabled(false);
                            pwdValid = false;
                            return;
                        }
                        break;
                }
            }
        }

    }

}
