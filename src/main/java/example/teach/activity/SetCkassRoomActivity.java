/*
 * Lets the user type the server IP by hand. If the IP is accepted, it is saved under the same "ip"
 * key the scan flow writes, and the screen closes.
 */
package example.teach.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import example.teach.R;
import example.teach.utils.cache.MYSPF;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SetCkassRoomActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SetCkassRoomActivity";
    private EditText editIP;
    private Button findIP;
    private String iP;
    @Override
    public void bindLayout() {
        setContentView(R.layout.activity_set_ckass_room);
    }

    @Override
    public void initView() {
        editIP = (EditText) findViewById(R.id.input_ip_editText);
        findIP = (Button) findViewById(R.id.set_class_button);
        findIP.setOnClickListener(this);
    }

    @Override
    public void nextStep() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_class_button:
                iP = editIP.getText().toString();
                // Empty input and input that isIpright rejects each show their own message. After
                // that, InetAddress.getByName must succeed before the IP is stored and the screen
                // closes; an UnknownHostException only prints a stack trace and keeps the screen
                // open.
                if (!iP.equals("")) {
                    if (isIpright(iP)){
                        try {
                    InetAddress.getByName(iP);
                            MYSPF.setParam(this,"ip",iP);
                            finish();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                    }else {
                        print(getString(R.string.ip_not_error));
                    }

                } else {
                    print(getString(R.string.ip_null));
                }
                break;
        }
    }

}
