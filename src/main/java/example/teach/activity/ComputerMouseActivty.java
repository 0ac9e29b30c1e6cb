/*
 * Turns touches on an image view into relative mouse messages sent over UDP to the address saved
 * under "ip". initView creates the DesktopSendBase and UDPService and reads the address once.
 * nextStep then attaches the touch listener. onTouch fills that single DesktopSendBase for each
 * down, move and up event and passes it to initSend. The last touch position is kept in scanX and
 * scanY between events.
 */
package example.teach.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import example.teach.R;
import example.teach.base.DesktopSendBase;
import example.teach.utils.IPUtil;
import example.teach.utils.cache.MYSPF;
import example.teach.utils.udp.UDPService;

public class ComputerMouseActivty extends BaseActivity implements View.OnClickListener, View.OnTouchListener, UDPService.Inside {

    /**
     * Last reported touch position in view pixels; both zero means no move has been sent since the
     * last lift.
     */
    private int scanX;
    private int scanY;
    private String ip;
    private ImageView mouseView;
    private DesktopSendBase dsb;
    private UDPService us;

    @Override
    public void bindLayout() {
        setContentView(R.layout.computer_mouse_activity_layout);
    }

    @Override
    public void initView() {

        dsb = new DesktopSendBase();
        this.us = new UDPService();

        // Read only here, so a newly saved address is used only after the view is set up again;
        // the default is the empty string.
        ip = (String) MYSPF.getParam(this, "ip","");

        findViewById(R.id.button_return).setOnClickListener(this);
        mouseView = (ImageView) findViewById(R.id.mouse_image_view);

    }

    @Override
    public void nextStep() {
        mouseView.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_return:
                finish();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.mouse_image_view:

                // The same header fields are written before every event, since one DesktopSendBase
                // object is reused for all sends.
                dsb.setId(0);
                dsb.setPost(9001);
                dsb.setIp(IPUtil.getIPAddress(this));
                dsb.setCheckTag(2);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //鼠标按钮按下,不发送坐标,发送按下标识
                        dsb.setxCoord(0);
                        dsb.setyCoord(0);
                        dsb.setMouseFrom(1);
                        Log.e("Actitvty", "===o按下" + (int) event.getX() + "==" + (int) event.getY());
                        us.initSend(ip, dsb);
                        return true;
                    case MotionEvent.ACTION_MOVE://移动
                        // The first move after a lift sends a zero delta and only records the
                        // position; a stored position of exactly (0,0) is handled the same way.
                        if ((scanY == 0 && scanX == 0)) {
                            scanX = 0;
                            scanY = 0;
                        } else {
                            // Otherwise the delta from the previous move is sent, e.g. stored
                            // (100,50) and a move to (104,47) gives (4,-3), after which (104,47)
                            // is stored.
                            scanX = (int) event.getX() - scanX;
                            scanY = (int) event.getY() - scanY;
                        }
                        dsb.setxCoord(scanX);
                        dsb.setyCoord(scanY);
                        Log.e("Activty", "===移动: " + scanX + "====Y:" + scanY);

                        // mouseFrom is 0 for a move, 1 for a press and 2 for a lift in the
                        // messages sent here.
                        dsb.setMouseFrom(0);
                        us.initSend(ip, dsb);

                        scanX = (int) event.getX();
                        scanY = (int) event.getY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Clearing the stored position makes the next gesture start with a zero
                        // delta.
                        scanY = 0;
                        scanX = 0;
                        //鼠标按钮抬起,不发送坐标,发送鼠标抬起标识
                        dsb.setxCoord(0);
                        dsb.setyCoord(0);
                        dsb.setMouseFrom(2);
                        Log.e("Actitvty", "===松开" + (int) event.getX() + "==" + (int) event.getY());
                        us.initSend(ip, dsb);
                        return true;
                }

                return true;
        }
        return true;
    }

    @Override
    public void showImage(Bitmap image) {

    }

    @Override
    public void imageSize(int with, int heght) {

    }

    @Override
    public void starts(int num) {

    }

    @Override
    public void imagePrint(String print) {

    }
}
