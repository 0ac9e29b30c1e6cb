/*
 * Shows a remote screen full screen and forwards touches to it over UDP. nextStep sends an
 * OrderBase marked SPARE_YES to the saved IP and starts UDPService receiving on the device's own
 * address. UDPService then calls back through Inside with images and their size. onDestroy stops
 * receiving, sends the same order marked SPARE_NO and closes the sender.
 */
package example.teach.activity;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import example.teach.R;
import example.teach.base.DesktopSendBase;
import example.teach.base.OrderBase;
import example.teach.utils.IPUtil;
import example.teach.utils.cache.MYSPF;
import example.teach.utils.udp.UDPSend;
import example.teach.utils.udp.UDPService;

public class ScreenActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, UDPService.Inside {
    private ImageView screenImage;
    private UDPService us;
    private UDPSend usend;
    private OrderBase ob;
    private String ip;
    private int screenWidth;
    private int screenHeigh;
    private DesktopSendBase dsb;

    private int scanX;
    private int scanY;
    /**
     * Ratios of this display to the received image. They stay at 1 until imageSize reports a size,
     * and touch coordinates are divided by them.
     */
    private float wScale = 1;
    private float hScale = 1;


    @Override
    public void bindLayout() {
        Window window = getWindow();
        // The no-title feature is requested before setContentView, as Android requires. The
        // display size read here feeds the scale factors.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeigh = dm.heightPixels;
        setContentView(R.layout.screen_activity_layout);
    }

    @Override
    public void initView() {
        screenImage = (ImageView) findViewById(R.id.screen_image);
        findViewById(R.id.button_return).setOnClickListener(this);
    }

    @Override
    public void nextStep() {
        ip = (String) MYSPF.getParam(this, "ip", "");
        us = new UDPService();
        us.setInside(this);
        usend = new UDPSend(ip);
        ob = new OrderBase();
        dsb = new DesktopSendBase();


        ob.setSpare(OrderBase.SPARE_YES);
        ob.setValid(4);
        ob.setIp(IPUtil.getIPAddress(this));
        ob.setData_mix_size(1008);
        usend.init(ob);
        us.initRecive(IPUtil.getIPAddress(this));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return:
                finish();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.screen_image:
                dsb.setId(0);
                dsb.setPost(9001);
                dsb.setIp(IPUtil.getIPAddress(this));

                // Converts the touch point to image coordinates. On a 1080-pixel-wide display
                // showing a 1920-pixel image, wScale is about 0.56, so x 540 becomes about 964.
                dsb.setxCoord(div(event.getX(), wScale, 2));
                dsb.setyCoord(div(event.getY(), hScale, 2));

                // Down and up set checkTag to 1, with mouseFrom 1 or 2; a move sets both to 0. Any
                // other action keeps the values left from the previous event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dsb.setCheckTag(1);
                        dsb.setMouseFrom(1);
                        break;
                    case MotionEvent.ACTION_UP:
                        dsb.setCheckTag(1);
                        dsb.setMouseFrom(2);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dsb.setCheckTag(0);
                        dsb.setMouseFrom(0);
                        break;
                }
              us.initSend(ip,dsb);
                break;
        }

        // Returning true consumes the touch, so the later move and up events keep arriving.
        return true;
    }


    @Override
    public void showImage(Bitmap image) {
            screenImage.setImageBitmap(image);
            // The touch listener is attached only once the first image arrives, so touches before
            // that send nothing.
            screenImage.setOnTouchListener(this);
    }

    @Override
    public void imageSize(int with, int heght) {

        wScale = div(screenWidth, with, 2);
            hScale = div(screenHeigh, heght, 2);

    }

    @Override
    public void starts(int num) {

    }

    @Override
    public void imagePrint(String print) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        us.closeRecive();
        ob.setData_mix_size(1008);
        ob.setSpare(OrderBase.SPARE_NO);
        ob.setValid(4);
        ob.setIp(IPUtil.getIPAddress(this));
        usend.init(ob);
        usend.colosSocket();
    }
}
