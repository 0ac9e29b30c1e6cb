/*
 * Shows a classroom control panel of twelve buttons, and onClick maps each one to one of the
 * constant byte frames in Control. A click picks the frame, reads the target address from the
 * launching intent, and passes both to the ControlComputerUtils returned by getCCU, whose init is
 * handed the frame and address. The most recent such object is kept in ccu so that onDestroy can
 * close its socket.
 */
package example.teach.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import example.teach.R;
import example.teach.utils.udp.ControlComputerUtils;

/**
 * Each button sends one fixed command frame to the central-control address given as the extra
 * "ip".
 */
public class ControlClassRoomActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = "ControlClassRoomActivity";
    /**
     * Set only by a click that finds an address, so it stays null if the screen closes before any
     * send.
     */
    private ControlComputerUtils ccu;

    /**
     * Every frame is an eight-byte array, and all of them share the same first and last byte; only
     * the bytes between differ.
     */
    private static final class Control {

        //开机
        private static final byte[] ON_MACHINE = new byte[]{(byte) 0xEB, 0x00, 0x01, 0x01, 0x00, (byte) 0xA0, 0x07, (byte) 0xED};
        //关机
        private static final byte[] OFF_MACHINE = new byte[]{(byte) 0xEB, 0x00, 0x01, 0x00, 0x00, (byte) 0xA1, 0x07, (byte) 0xED};
        //开电脑
        private static final byte[] ON_COMPUTER = new byte[]{(byte) 0xEB, 0x00, 0x03, 0x00, 0x00, (byte) 0x8C, 0x00, (byte) 0xED};
        //关电脑
        private static final byte[] OFF_COMPUTER = new byte[]{(byte) 0xEB, 0x00, 0x03, 0x00, 0x00, (byte) 0x8D, 0x00, (byte) 0xED};
        //开投影机
        private static final byte[] ON_ROJECTOR = new byte[]{(byte) 0xEB, 0x00, 0x03, 0x00, 0x00, 0x52, 0x00, (byte) 0xED};
        //关投影机
        private static final byte[] OFF_ROJECTOR = new byte[]{(byte) 0xEB, 0x00, 0x03, 0x00, 0x00, 0x53, 0x00, (byte) 0xED};
        //音量加
        private static final byte[] VOLUME_ADD = new byte[]{(byte) 0xEB, 0x00, 0x03, 0x00, 0x00, 0x30, 0x00, (byte) 0xED};
        //音量减
        private static final byte[] volume_subtract = new byte[]{(byte) 0xEB, 0x00, 0x03, 0x00, 0x00, 0x31, 0x00, (byte) 0xED};
        //静音
        private static final byte[] MUTE = new byte[]{(byte) 0xEB, 0x00, 0x03, 0x00, 0x00, 0x32, 0x00, (byte) 0xED};
        //VGA
        private static final byte[] VGA = new byte[]{(byte) 0xEB, 0x00, 0x03, 0x00, 0x00, 0x47, 0x00, (byte) 0xED};
        //电脑
        private static final byte[] COMPUTER = new byte[]{(byte) 0xEB, 0x00, 0x03, 0x00, 0x00, 0x46, 0x00, (byte) 0xED};
        //高清
        private static final byte[] HIGH_DEFINITION = new byte[]{(byte) 0xEB, 0x00, 0x03, 0x00, 0x00, 0x3F, 0x00, (byte) 0xED};

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_control_class_room);

        init();
    }


    /**
     * Shows the text as a long toast on this activity.
     */
    public void print(String obj) {
        Toast.makeText(this, obj, Toast.LENGTH_LONG).show();
    }

    /**
     * Each id registered here needs a matching case in onClick, or its click would pass a null
     * frame on to init.
     */
    private void init() {
        findViewById(R.id.on_machine_button).setOnClickListener(this);
        findViewById(R.id.off_machine_button).setOnClickListener(this);
        findViewById(R.id.on_computer_button).setOnClickListener(this);
        findViewById(R.id.off_computer_button).setOnClickListener(this);
        findViewById(R.id.on_rojector_button).setOnClickListener(this);
        findViewById(R.id.off_rojector_button).setOnClickListener(this);
        findViewById(R.id.volume_add_button).setOnClickListener(this);
        findViewById(R.id.volume_Subtract_button).setOnClickListener(this);
        findViewById(R.id.mute_button).setOnClickListener(this);
        findViewById(R.id.vga_button).setOnClickListener(this);
        findViewById(R.id.computer_button).setOnClickListener(this);
        findViewById(R.id.high_definition_button).setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because ccu is assigned only by a click that had an address.
        if (ccu != null) {
            ccu.colosSocket();
        }
    }


    @Override
    public void onClick(View v) {
        // Stays null only for an id with no case below; all twelve ids registered in init have
        // one.
        byte[] instruct = null;
        switch (v.getId()) {
            case R.id.on_machine_button:
                instruct = Control.ON_MACHINE;
                break;
            case R.id.off_machine_button:
                instruct = Control.OFF_MACHINE;
                break;
            case R.id.on_computer_button:
                instruct = Control.ON_COMPUTER;
                break;
            case R.id.off_computer_button:
                instruct = Control.OFF_COMPUTER;
                break;
            case R.id.on_rojector_button:
                instruct = Control.ON_ROJECTOR;
                break;
            case R.id.off_rojector_button:
                instruct = Control.OFF_ROJECTOR;
                break;
            case R.id.volume_add_button:
                instruct = Control.VOLUME_ADD;
                break;
            case R.id.volume_Subtract_button:
                instruct = Control.volume_subtract;
                break;
            case R.id.mute_button:
                instruct = Control.MUTE;
                break;
            case R.id.vga_button:
                instruct = Control.VGA;
                break;
            case R.id.computer_button:
                instruct = Control.COMPUTER;
                break;
            case R.id.high_definition_button:
                instruct = Control.HIGH_DEFINITION;
                break;
        }

        // The address is the tapped classroom's, handed over as the extra "ip". Without it, the click
        // sends nothing and shows no message.
        String ip = getIntent().getStringExtra("ip");
        if(ip != null && !"".equals(ip)){
            // Fetched again on every click with an address and kept in the field so that onDestroy
            // can close it.
            ccu = ControlComputerUtils.getCCU();
            ccu.init(instruct,ip);
        }

    }
}
