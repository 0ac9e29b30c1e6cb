/*
 * Robolectric tests for the control buttons on the main screen's control tab and on
 * ControlClassRoomActivity. A stubs.CentralControl bound to a chosen loopback address collects the
 * UDP frames it receives into its received queue. clickAll presses the buttons one after another
 * and checks each frame. The tests vary how the target address reaches the screen: from the zktip
 * preference, from the tapped row of the saved-classroom list, or from an ip extra. The last test
 * covers a local port that is already taken and an address that cannot be resolved.
 */
package example.teach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import example.teach.activity.ControlClassRoomActivity;
import example.teach.activity.ForeOneActivity;
import example.teach.activity.SetWelcomeActivity;
import example.teach.sqlite.DatabaseHepler;
import example.teach.utils.cache.MYSPF;

import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Central control: each of the 12 buttons sends its 8-byte frame to port 20108. */
@RunWith(RobolectricTestRunner.class)
public class CentralControlTest {

    /**
     * Buttons in click order. on_machine and high_definition also have their exact bytes checked.
     */
    private static final int[] BUTTONS = {R.id.on_machine_button, R.id.off_machine_button, R.id.on_computer_button,
            R.id.off_computer_button, R.id.on_rojector_button, R.id.off_rojector_button, R.id.volume_add_button,
            R.id.volume_Subtract_button, R.id.mute_button, R.id.vga_button, R.id.computer_button,
            R.id.high_definition_button};

    /**
     * The receiver currently in use. The list test replaces it for each row, and close shuts down
     * whichever one is still set.
     */
    private stubs.CentralControl cc;

    @After
    public void close() {
        // Null when a test fails before it starts a receiver.
        if (cc != null) cc.close();
    }

    /** Clicks every button in turn; each must send one distinct 0xEB..0xED frame, nothing more. */
    private void clickAll(Activity a) throws Exception {
        // byte[] compares by identity, so frames are stored as Arrays.toString strings to count
        // the distinct ones.
        Set<String> frames = new HashSet<String>();
        for (int id : BUTTONS) {
            a.findViewById(id).performClick();
            // Waits up to 5 seconds per click; a missing frame is null and the next line then
            // fails.
            byte[] f = cc.received.poll(5, TimeUnit.SECONDS);
            assertEquals(8, f.length);
            assertEquals((byte) 0xEB, f[0]);
            assertEquals((byte) 0xED, f[7]);
            frames.add(Arrays.toString(f));
            // The other ten frames are checked only for length, the 0xEB start byte, the 0xED end
            // byte and being distinct.
            if (id == R.id.on_machine_button)
                assertArrayEquals(new byte[]{(byte) 0xEB, 0, 1, 1, 0, (byte) 0xA0, 7, (byte) 0xED}, f);
            if (id == R.id.high_definition_button)
                assertArrayEquals(new byte[]{(byte) 0xEB, 0, 3, 0, 0, 0x3F, 0, (byte) 0xED}, f);
        }
        // Twelve distinct strings means no two buttons send the same frame.
        assertEquals(12, frames.size());
        // No extra frame may arrive after the last click.
        assertNull(cc.received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void controlTabSendsToZktip() throws Exception {
        cc = stubs.CentralControl.start("127.0.0.3");
        ForeOneActivity a = Robolectric.buildActivity(ForeOneActivity.class).setup().get();
        // Switches to the control tab, then idles so its views are in place.
        a.findViewById(R.id.ll_address).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MYSPF.setParam(a, "zktip", "127.0.0.3");
        clickAll(a);
    }

    @Test
    public void classRoomScreenSendsToTheTappedClassroomsControl() throws Exception {
        SQLiteDatabase d = new DatabaseHepler(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (int i = 3; i <= 4; i++) {
            d.execSQL("insert into Ip_Charts(CLASSOOMNAME,CLASSNAME,IPSITE,LINKIP) values(?,?,?,?)",
                    new Object[]{"Room" + i, "Class" + i, "127.0.0." + i, "127.0.0.2"});
        }
        d.close();
        SetWelcomeActivity list = Robolectric.buildActivity(SetWelcomeActivity.class).setup().get();
        // ip is set to the value stored as LINKIP in both rows.
        MYSPF.setParam(list, "ip", "127.0.0.2");
        shadowOf(Looper.getMainLooper()).idle();
        for (int row = 0; row < 2; row++) {
            cc = stubs.CentralControl.start("127.0.0." + (row + 3));
            shadowOf((ListView) list.findViewById(R.id.ip_list_view)).performItemClick(row);
            Intent i = shadowOf(list).getNextStartedActivity();
            clickAll(Robolectric.buildActivity(ControlClassRoomActivity.class, i).setup().get());
            // Closed before the next row, so the next receiver starts with an empty queue.
            cc.close();
        }
    }

    /**
     * Returns the controller so a caller can destroy the screen or click again on the same one.
     */
    private static ActivityController<ControlClassRoomActivity> mute(String ip) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ControlClassRoomActivity.class).putExtra("ip", ip);
        ActivityController<ControlClassRoomActivity> c = Robolectric.buildActivity(ControlClassRoomActivity.class, i).setup();
        c.get().findViewById(R.id.mute_button).performClick();
        return c;
    }

    @Test
    public void busyPortOrAnAddressThatDoesNotResolveLosesOnlyThatFrame() throws Exception {
        cc = stubs.CentralControl.start("127.0.0.3");
        ActivityController<ControlClassRoomActivity> c = mute("127.0.0.3");
        assertNotNull(cc.received.poll(5, TimeUnit.SECONDS));
        c.destroy(); // leaving the screen frees port 8234
        try (DatagramSocket busy = new DatagramSocket(8234)) { // another program holds it
            // A new screen opened while the port is held loses its mute frame instead of sending
            // it.
            c = mute("127.0.0.3");
            assertNull(cc.received.poll(300, TimeUnit.MILLISECONDS));
        }
        // Clicking again on that same screen, after the try block has closed the socket, delivers
        // the frame, so the failure cost only the earlier click.
        c.get().findViewById(R.id.mute_button).performClick();
        assertNotNull(cc.received.poll(5, TimeUnit.SECONDS));

        AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
        // Catches an exception thrown on any thread, including a background sender.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
        try {
            mute("127.0.0.3:20108");
            assertNull(cc.received.poll(300, TimeUnit.MILLISECONDS));
            assertNull(crash.get());
        } finally {
            // Restores the default handler so later tests do not inherit it.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }
}
