/*
 * Tests the remote screen (ScreenActivity) and the touchpad (ComputerMouseActivty) against a
 * ClassroomPc at 127.0.0.2. open() stores the "ip" preference, sets the device's WiFi address,
 * writes a blank PNG for the PC to serve and clicks a home tile to get the start intent. The
 * screen test then checks the 1008-byte start order, waits for the bitmap, finds image acks and
 * scaled touch records in pc.received, and expects a stop order when the activity is destroyed.
 * Mouse records are seven little-endian ints; touch() skips records whose first int is not zero.
 */
package example.teach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import example.teach.activity.ComputerMouseActivty;
import example.teach.activity.ForeOneActivity;
import example.teach.activity.ScreenActivity;
import example.teach.utils.cache.MYSPF;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

/** Remote screen and touchpad: orders to the classroom PC's 1922, image on 9001, 28-byte mouse records to 9011. */
@RunWith(RobolectricTestRunner.class)
public class RemotePcTest {

    /**
     * One PC per test, closed in close() and before the screen is opened a second time, so its
     * ports are free again.
     */
    private stubs.ClassroomPc pc;

    @After
    public void close() {
        if (pc != null) pc.close();
    }

    /** Sets "ip" and the device's WiFi address, starts the PC with a w x h PNG, returns the activity a home tile opens. */
    private Intent open(String device, int w, int h, int tile, ForeOneActivity home) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Loopback address given to the ClassroomPc, so every order and record stays on this
        // machine.
        MYSPF.setParam(app, "ip", "127.0.0.2");
        WifiInfo info = ShadowWifiInfo.newInstance();
        // This address travels inside the orders and records: its four octets appear as bytes 8-11
        // of the start order and as a little-endian int in each record.
        shadowOf(info).setInetAddress(InetAddress.getByName(device));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        File png = File.createTempFile("screen", ".png");
        png.deleteOnExit();
        // Blank picture; only its size is checked, through the shown bitmap's width.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", png);
        pc = stubs.ClassroomPc.screen("127.0.0.2", png);
        home.findViewById(tile).performClick();
        // Only the intent is taken; the caller builds the activity from it with Robolectric.
        return shadowOf(home).getNextStartedActivity();
    }

    private static ByteBuffer le(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Dispatches one touch to v and returns the next mouse record (id 0; the image acks carry the packet's id, from 1). */
    private int[] touch(View v, int action, float x, float y) throws Exception {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        while (true) {
            // Waits up to 5 s per packet; records with a non-zero first int are image acks and are
            // passed over until a mouse record (id 0) comes.
            byte[] d = pc.received.poll(5, TimeUnit.SECONDS);
            assertNotNull("no mouse record", d);
            if (le(d).getInt(0) != 0) continue;
            assertEquals(28, d.length);
            int[] r = new int[7];
            // asIntBuffer keeps the buffer's little-endian order, so the 28 bytes give the seven
            // ints in wire order.
            le(d).asIntBuffer().get(r);
            return r;
        }
    }

    /** Touches v at (x, y); the PC gets the tag, the source and the w x h image's pixel under the point (scales rounded to two decimals). */
    private void touchAt(View v, int action, float x, float y, int w, int h, int ip, int tag, int from) throws Exception {
        int[] r = touch(v, action, x, y);
        // r[4] and r[5] are left out here because the position is checked below with a tolerance.
        assertArrayEquals(new int[]{0, 9001, ip, tag, from}, new int[]{r[0], r[1], r[2], r[3], r[6]});
        // Expected PC pixel = touch point times image size over view size; the tolerance is one
        // pixel plus a margin that grows with the point and the scale, to allow for the scale
        // being rounded to two decimals.
        float px = x * w / v.getWidth(), py = y * h / v.getHeight();
        assertEquals(px, r[4], 1 + px * 0.006f * w / v.getWidth());
        assertEquals(py, r[5], 1 + py * 0.006f * h / v.getHeight());
    }

    @Test
    public void remoteScreenShowsThePcAndSendsScaledTouches() throws Exception {
        ForeOneActivity home = Robolectric.buildActivity(ForeOneActivity.class).setup().get();
        // opened, closed and opened again: each time the picture shows and touches hit its pixels
        for (int[] size : new int[][]{{900, 1540}, {400, 300}}) {
            if (pc != null) pc.close();
            screen(home, size[0], size[1]);
        }
    }

    private void screen(ForeOneActivity home, int w, int h) throws Exception {
        Intent i = open("127.0.0.1", w, h, R.id.image_screen, home);
        assertEquals(ScreenActivity.class.getName(), i.getComponent().getClassName());
        ActivityController<ScreenActivity> c = Robolectric.buildActivity(ScreenActivity.class, i).setup();

        byte[] start = pc.orders.poll(5, TimeUnit.SECONDS);
        // Fixed 12-byte header: byte 3 is the only byte that differs between start (0x01) and stop
        // (0x02), and bytes 8-11 are the device address 127.0.0.1.
        byte[] head = {0, 0, 0x10, 0x01, 4, 0, 0, 0, 127, 0, 0, 1};
        assertEquals(1008, start.length);
        assertArrayEquals(head, Arrays.copyOf(start, 12));
        // Everything after the header is zero padding up to 1008 bytes.
        assertArrayEquals(new byte[996], Arrays.copyOfRange(start, 12, 1008));

        ImageView image = (ImageView) c.get().findViewById(R.id.screen_image);
        long end = System.currentTimeMillis() + 20000;
        // The picture arrives off the main thread, so the loop sleeps and drains the main looper
        // until the ImageView holds a BitmapDrawable, failing after 20 s.
        while (!(image.getDrawable() instanceof BitmapDrawable)) {
            assertTrue("no image shown", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Same width as the PNG written in open(), so the PC's picture is shown at its own size.
        assertEquals(w, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        int ip = 127 + (1 << 24);
        // each image packet was acknowledged to 9011 with its id, the header's first
        assertTrue(pc.received.stream().anyMatch(d -> d.length == 28 && le(d).getInt(0) == 1 && le(d).getInt(8) == ip));
        float x = image.getWidth() * 0.9f, y = image.getHeight() * 0.9f;
        // Down sends tag 1 and source 1, move sends tag 0 and source 0, and up sends tag 1 and
        // source 2.
        touchAt(image, MotionEvent.ACTION_DOWN, 10, 20, w, h, ip, 1, 1);
        touchAt(image, MotionEvent.ACTION_MOVE, x, y, w, h, ip, 0, 0);
        touchAt(image, MotionEvent.ACTION_UP, x, y, w, h, ip, 1, 2);

        c.destroy();
        // The stop order repeats the start header with byte 3 changed, so the same array is
        // reused.
        head[3] = 0x02;
        byte[] stop = pc.orders.poll(5, TimeUnit.SECONDS);
        assertEquals(1008, stop.length);
        assertArrayEquals(head, Arrays.copyOf(stop, 12));
    }

    @Test
    public void screenOpenedWhilePort7979IsBusyStillSendsItsStopOrder() throws Exception {
        ForeOneActivity home = Robolectric.buildActivity(ForeOneActivity.class).setup().get();
        // While 7979 is held, no start order may reach the PC within 300 ms; the activity must
        // still send its stop order when destroyed after the port is freed.
        DatagramSocket busy = new DatagramSocket(7979); // an earlier screen not yet closed
        ActivityController<ScreenActivity> c = Robolectric.buildActivity(ScreenActivity.class,
                open("127.0.0.1", 8, 8, R.id.image_screen, home)).setup();
        assertNull(pc.orders.poll(300, TimeUnit.MILLISECONDS));
        busy.close();
        c.destroy();
        assertEquals(0x02, pc.orders.poll(5, TimeUnit.SECONDS)[3]);
    }

    @Test
    public void touchpadSendsPressMoveByDeltaAndRelease() throws Exception {
        ForeOneActivity home = Robolectric.buildActivity(ForeOneActivity.class).setup().get();
        Intent i = open("127.200.1.250", 8, 8, R.id.image_short, home);
        assertEquals(ComputerMouseActivty.class.getName(), i.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(ComputerMouseActivty.class, i).setup().get();
        View pad = a.findViewById(R.id.mouse_image_view);

        int ip = 0xFA01C87F; // 127 + 200*256 + 1*256^2 + 250*256^3, little-endian on the wire
        // Touchpad records carry tag 2 and a movement, not a position: down sends 0,0 with source
        // 1, and the first move only records its point, so it also sends 0,0.
        assertArrayEquals(new int[]{0, 9001, ip, 2, 0, 0, 1}, touch(pad, MotionEvent.ACTION_DOWN, 50, 50));
        assertArrayEquals(new int[]{0, 9001, ip, 2, 0, 0, 0}, touch(pad, MotionEvent.ACTION_MOVE, 60, 70));
        // Delta from the last point: 75 - 60 = 15 and 65 - 70 = -5.
        assertArrayEquals(new int[]{0, 9001, ip, 2, 15, -5, 0}, touch(pad, MotionEvent.ACTION_MOVE, 75, 65));
        // Up sends no movement, only source 2.
        assertArrayEquals(new int[]{0, 9001, ip, 2, 0, 0, 2}, touch(pad, MotionEvent.ACTION_UP, 75, 65));
        // release forgets the last point: the next gesture's first move is 0,0 again
        touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        assertArrayEquals(new int[]{0, 9001, ip, 2, 0, 0, 0}, touch(pad, MotionEvent.ACTION_MOVE, 20, 20));
    }
}
