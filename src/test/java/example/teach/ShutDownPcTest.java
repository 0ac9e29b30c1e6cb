/*
 * Tests the shut-down button on OptionsActivity. callOff() stores the PC address in the "ip"
 * preference, finds the button by its shut_down label and clicks it; toast() then drains the main
 * looper until the expected text is the latest toast. Three cases: a ClassroomPc that answers the
 * first order, a bare socket that never answers and must get exactly ten orders, and an address
 * that cannot be resolved.
 */
package example.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import example.teach.activity.OptionsActivity;
import example.teach.utils.cache.MYSPF;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Shut down the classroom PC: order 6 to its port 8989, resent until an 8-byte answer comes, toast with the outcome. */
@RunWith(RobolectricTestRunner.class)
public class ShutDownPcTest {

    /** Clicks the settings screen's callOff button and returns the activity. */
    private OptionsActivity callOff(String ip) {
        OptionsActivity a = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        // Stored after setup, so the address must be read when the button is clicked, not when the
        // activity is created.
        MYSPF.setParam(a, "ip", ip);
        ArrayList<View> found = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(R.string.shut_down), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view with the label, so the click cannot land on the wrong one.
        assertEquals(1, found.size());
        found.get(0).performClick();
        return a;
    }

    private void toast(String text, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The outcome is posted from another thread, so the main looper is drained in 20 ms steps
        // until the text matches or the time runs out.
        while (!text.equals(ShadowToast.getTextOfLatestToast())) {
            assertTrue("no toast " + text, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int order(byte[] d) {
        // The order code is the first int of the packet, little-endian.
        return ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
    }

    @Test
    public void answeredOrderShowsSuccess() throws Exception {
        stubs.ClassroomPc pc = stubs.ClassroomPc.shutdown("127.0.0.2");
        try {
            OptionsActivity a = callOff("127.0.0.2");
            byte[] d = pc.received.poll(5, TimeUnit.SECONDS);
            // Each order packet is 2012 bytes, with the code 6 at the front.
            assertEquals(2012, d.length);
            assertEquals(6, order(d));
            toast(a.getString(R.string.call_off_yes), 10000);
            // Once the answer came, no further order may arrive within 500 ms.
            assertNull("resent after the answer", pc.received.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            pc.close();
        }
    }

    @Test
    public void silentPcGetsTenTriesThenFailure() throws Exception {
        // Binds the PC's own address and port but never replies, so every try must time out on the
        // app's side.
        DatagramSocket pc = new DatagramSocket(new InetSocketAddress("127.0.0.2", 8989));
        try {
            OptionsActivity a = callOff("127.0.0.2");
            pc.setSoTimeout(5000);
            for (int i = 0; i < 10; i++) {
                DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
                pc.receive(p);
                // Each of the ten tries is the same order 6; a missing one fails after 5 s.
                assertEquals(6, order(p.getData()));
            }
            toast(a.getString(R.string.call_off_no), 10000);
            // The failure toast has already shown, so any packet within 500 ms would be an
            // eleventh try.
            pc.setSoTimeout(500);
            try {
                pc.receive(new DatagramPacket(new byte[4096], 4096));
                throw new AssertionError("an 11th try");
            } catch (SocketTimeoutException expected) {
            }
        } finally {
            pc.close();
        }
    }

    @Test
    public void addressThatDoesNotResolveShowsFailure() throws Exception {
        // With the port appended, the string is no valid host name, so resolving fails and the
        // failure toast shows without any packet being sent.
        OptionsActivity a = callOff("127.0.0.2:8989");
        toast(a.getString(R.string.call_off_no), 5000);
    }
}
