/*
 * Signs the user in by posting the account and password to the login endpoint and acting on the
 * JSON reply. Two TextWatcherListener instances keep the validity flags and trimmed values current
 * on every edit, so toLandCompare only reads those fields. A success reply stores the nickname,
 * the signed-in flag and, if the box is ticked, the account name, then opens ForeOneActivity;
 * other known codes clear the flag and show the server's message. The register button opens
 * EnrollActivity instead.
 */
package example.teach.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.VolleyError;

import example.teach.R;
import example.teach.contest.URLConstant;
import example.teach.utils.cache.MYSPF;
import example.teach.utils.volley.VolleyListenerInterface;
import example.teach.utils.volley.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LandActivity extends BaseActivity implements View.OnClickListener {

    private EditText userNameEdit;
    private EditText userPwdEdit;
    private CheckBox rememb;

    /**
     * Set by the text watchers; true only while the trimmed text has at least four characters.
     */
    private boolean userNameValid;
    private boolean userPwdValid;
    /**
     * Keeps the last valid value and is not cleared when the text becomes too short, so the flags,
     * not these strings, decide whether login proceeds.
     */
    private String userName;
    private String userPwd;

    @Override
    public void bindLayout() {
        setContentView(R.layout.activity_land);
    }

    @Override
    public void initView() {
        userNameEdit = (EditText) findViewById(R.id.land_user_name_edit);
        userPwdEdit = (EditText) findViewById(R.id.land_user_pwd_edit);

        userNameEdit.addTextChangedListener(new TextWatcherListener(1));
        userPwdEdit.addTextChangedListener(new TextWatcherListener(2));

        rememb = (CheckBox) findViewById(R.id.land_user_check_box);

        findViewById(R.id.land_button).setOnClickListener(this);
        findViewById(R.id.errol_button).setOnClickListener(this);
    }

    @Override
    public void nextStep() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.errol_button:
                toActivity(EnrollActivity.class);
                break;
            case R.id.land_button:
                toLandCompare();
                break;
        }
    }

    class TextWatcherListener implements TextWatcher {

        /**
         * 1 watches the user-name field and 2 the password field; any other number does nothing.
         */
        private int num;

        public TextWatcherListener(int num) {
            this.num = num;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String tempUserName;
            String tempUserPwd;
            switch (num) {
                case 1:
                    tempUserName = userNameEdit.getText().toString().trim();
                    if ((tempUserName != null)) {
                        // For example "  abc " trims to three characters and is invalid, while
                        // "abcd" is valid and copied into userName.
                        if (tempUserName.length() >= 4) {
                            userNameValid = true;
                            userName = tempUserName;
                        } else {
                            userNameValid = false;
                        }
                    } else {
                        userNameValid = false;
                    }
                    break;
                case 2:
                    tempUserPwd = userPwdEdit.getText().toString().trim();
                    if (tempUserPwd != null) {
                        if (tempUserPwd.length() >= 4) {
                            userPwdValid = true;
                            userPwd = tempUserPwd;
                        } else {
                            userPwdValid = false;
                        }
                    } else {
                        userPwdValid = false;
                    }
                    break;
            }
        }
    }

    private void toLandCompare() {
        // The name is checked first, so with both fields invalid only the user-name error is
        // shown.
        if (userNameValid) {
            if (userPwdValid) {
                Map<String, String> map = new HashMap<>();
                Log.e("Account", "toLandCompare: " + userName);
                map.put("account", userName);
                map.put("pwd", userPwd);

                // The form fields are "account" and "pwd", and "land" is passed as the request
                // tag.
                VolleyRequestUtil.RequestPost(this, URLConstant.HTTP_USER_LAND, "land", map, new VolleyListenerInterface() {
                    @Override
                    public void onMySuccess(String result) {
                        JSONObject jo = null;
                        try {
                            jo = new JSONObject(result);
                            int code = jo.getInt("code");
                            // Code 1 means success; codes 2, 3 and 9 clear the signed-in flag and
                            // show the server's msg, and any other code does nothing visible.
                            if (code == 1) {
                                print(jo.getString("msg"));
                                // The reply's "data" field is stored as the nickname.
                                MYSPF.setParam(LandActivity.this, "nick", jo.getString("data"));
                                MYSPF.setParam(LandActivity.this, "island", true);
                                if (rememb.isChecked()) {
                                    MYSPF.setParam(LandActivity.this, "user", userName);
                                    // 密码不以明文留在本机
                                    MYSPF.setParam(LandActivity.this, "pwd", "");
                                } else {
                                    MYSPF.setParam(LandActivity.this, "user", "");
                                    MYSPF.setParam(LandActivity.this, "pwd", "");
                                }
                                toActivity(ForeOneActivity.class,"2");
                            } else if (code == 2) {
                                MYSPF.setParam(LandActivity.this, "island", false);
                                print(jo.getString("msg"));
                            } else if (code == 3) {
                                MYSPF.setParam(LandActivity.this, "island", false);
                                print(jo.getString("msg"));
                            } else if (code == 9) {
                                MYSPF.setParam(LandActivity.this, "island", false);
                                print(jo.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or lacks code, msg or data, ends
                            // here and shows the generic error text.
                            e.printStackTrace();
                            print(getString(R.string.get_error_text));
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // Network or server failures show the same generic error as a malformed
                        // reply.
                        print(getString(R.string.get_error_text));
                    }
                });
            } else {
                print(getString(R.string.pwd_error_text));
            }
        } else {
            print(getString(R.string.user_error_text));
        }
    }
}
