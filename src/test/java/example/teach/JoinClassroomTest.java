/*
 * Robolectric tests for joining a classroom: the guide pages, the QR scanner, and each screen that
 * can hand a scan result over. A scan result is seven comma-separated fields: network name,
 * password, security type, ip, room, class and control address. After delivering one to a host
 * screen, a test checks the saved "ip" and "zktip" preferences, the network the app enabled on the
 * shadow WifiManager, the next screen opened, and the rows of the Ip_Charts table. Preferences and
 * the table persist across the steps of one test, so repeat scans and taps build on earlier state.
 * The remaining tests cover the saved-classroom lists, the settings screens and the IP format
 * check.
 */
package example.teach;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import example.qrcode.activity.CaptureActivity;
import example.teach.activity.*;
import example.teach.adapter.IPListAdapter;
import example.teach.sqlite.DatabaseHepler;
import example.teach.utils.cache.MYSPF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

/** Joining a classroom: guide, QR scanner, scan results from every caller, saved classrooms, settings screens. */
@RunWith(RobolectricTestRunner.class)
public class JoinClassroomTest {

    /**
     * Type 1 yields a WPA network here; type 0 gives WEP and type 2 an open network in the tests
     * below.
     */
    private static final String SCAN = "Lab-WiFi,pass1234,1,127.0.0.101,Room1,ClassA,127.0.0.102";
    private final Context app = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    private ForeOneActivity tab2() {
        Intent i = new Intent(app, ForeOneActivity.class).putExtra("info", "2");
        return Robolectric.buildActivity(ForeOneActivity.class, i).setup().get();
    }

    /**
     * The start button lives on the third page, so the pager jumps there without animation.
     */
    private GuideActivity lastGuidePage() {
        GuideActivity g = start(GuideActivity.class);
        ((ViewPager) g.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        return g;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Null means the key was never written; an empty string means it was written and then cleared.
     */
    private String sp(String key) {
        return (String) MYSPF.getParam(app, key, null);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the real view, answers the scanner it opened with the QR text. */
    private static void scan(Activity host, int id, String result) {
        host.findViewById(id).performClick();
        // Fails unless the click started an activity for a result.
        Intent i = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), i.getComponent().getClassName());
        shadowOf(host).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("result", result));
        // Runs work the host posted to the main looper, such as opening the next screen, before
        // the caller asserts.
        idle();
    }

    /** The network the app enabled last. */
    private WifiConfiguration joined() {
        ShadowWifiManager w = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        // Holds the id of the last network the app enabled; that id is then looked up to get its
        // configuration.
        Pair<Integer, Boolean> last = w.getLastEnabledNetwork();
        assertTrue(w.isNetworkEnabled(last.first));
        return w.getWifiConfiguration(last.first);
    }

    private List<String> rows() {
        SQLiteDatabase d = new DatabaseHepler(app).getReadableDatabase();
        Cursor c = d.rawQuery("select CLASSOOMNAME,CLASSNAME,IPSITE,LINKIP from Ip_Charts", null);
        List<String> l = new ArrayList<>();
        while (c.moveToNext()) {
            l.add(c.getString(0) + "," + c.getString(1) + "," + c.getString(2) + "," + c.getString(3));
        }
        c.close();
        d.close();
        return l;
    }

    private void seed() {
        SQLiteDatabase d = new DatabaseHepler(app).getWritableDatabase();
        for (int i = 1; i <= 2; i++) {
            d.execSQL("insert into Ip_Charts(CLASSOOMNAME,CLASSNAME,IPSITE,LINKIP) values(?,?,?,?)",
                    new Object[]{"Room" + i, "Class" + i, "127.0.0.2" + i, "127.0.0.1" + i});
        }
        d.close();
    }

    /** NV21 640x480 camera frame showing the text as a QR code (black 0, white 255, quiet zone). */
    private static byte[] frame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // Size 640*480*3/2 = 460800: a 307200-byte brightness plane followed by 153600 colour
        // bytes.
        byte[] f = new byte[640 * 480 * 3 / 2];
        Arrays.fill(f, 0, 640 * 480, (byte) 255);
        // A colour value of 128 means no colour, so the image is plain greyscale.
        Arrays.fill(f, 640 * 480, f.length, (byte) 128);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Offsets 170 = (640 - 300) / 2 and 90 = (480 - 300) / 2 centre the 300x300 code;
                // each dark module becomes a black byte.
                if (m.get(x, y)) f[(y + 90) * 640 + x + 170] = 0;
            }
        }
        return f;
    }

    /**
     * Checks the page dots, the scanner launch from the last page, and what the scanner's return
     * button does with and without a registered handler.
     */
    @Test
    public void guideDotsFollowPagesLastPageOpensScannerWhoseReturnGoesToMainScreen() {
        GuideActivity g = start(GuideActivity.class);
        ViewPager vp = (ViewPager) g.findViewById(R.id.viewpager);
        LinearLayout ll = (LinearLayout) g.findViewById(R.id.ll);
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals(3, ll.getChildCount());
        for (int page = 0; page < 3; page++) {
            vp.setCurrentItem(page, false);
            // The dot for the current page is the only one disabled.
            for (int d = 0; d < 3; d++) assertEquals(d != page, ll.getChildAt(d).isEnabled());
        }
        g.findViewById(R.id.button_start).performClick();
        IntentForResult r = shadowOf(g).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(1, r.requestCode);

        CaptureActivity c = start(CaptureActivity.class);
        // 返回 on the scanner opened from the guide starts the main screen, and the start is
        // recorded on the guide's own list.
        c.findViewById(R.id.button_return).performClick();
        assertEquals(ForeOneActivity.class.getName(), next(g));

        // a later scanner from 设置 → 扫码, which registers nothing: 返回 only closes it
        shadowOf(g).clearNextStartedActivities();
        CaptureActivity later = start(CaptureActivity.class);
        later.findViewById(R.id.button_return).performClick();
        assertTrue(later.isFinishing());
        assertNull(shadowOf(g).getNextStartedActivity());
    }

    @Test
    public void scannerReturnsDecodedQrTextAndReturnButtonFinishesWhenNoneRegistered() throws Exception {
        // Clears any handler an earlier test left registered, so 返回 falls back to finishing.
        CaptureActivity.setClick(null);
        CaptureActivity a = start(CaptureActivity.class);
        // Reads the scanner's private camera field so preview frames can be fed to it directly.
        Camera camera = ReflectionHelpers.getField(a, "camera");
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]); // no code yet: keeps scanning
        assertFalse(a.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(SCAN));
        // A frame that decodes ends the scan, returning the text as "result" with RESULT_OK.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(SCAN, shadowOf(a).getResultIntent().getStringExtra("result"));

        CaptureActivity b = start(CaptureActivity.class);
        b.findViewById(R.id.button_return).performClick();
        assertTrue(b.isFinishing());
    }

    /**
     * Scanning from the guide: WPA join, saved addresses, one stored row per classroom, and
     * rejection of a bad ip.
     */
    @Test
    public void guideScanJoinsWpaWifiStoresClassroomOnceAndRejectsBadIp() {
        GuideActivity g = lastGuidePage();
        scan(g, R.id.button_start, SCAN);
        // ip comes from field 4 and zktip from field 7.
        assertEquals("127.0.0.101", sp("ip"));
        assertEquals("127.0.0.102", sp("zktip"));
        WifiConfiguration w = joined();
        // The network name and key are stored wrapped in double quotes.
        assertEquals("\"Lab-WiFi\"", w.SSID);
        assertEquals("\"pass1234\"", w.preSharedKey);
        assertTrue(w.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals(ForeOneActivity.class.getName(), next(g));
        assertEquals(Arrays.asList("Room1,ClassA,127.0.0.102,127.0.0.101"), rows());

        // Scanning the same classroom again adds no second row.
        scan(g, R.id.button_start, SCAN);
        assertEquals(1, rows().size());

        // An octet of 256 fails the IP check; the toast shows, and neither the preference nor the
        // table changes.
        scan(g, R.id.button_start, "Lab-WiFi,pass1234,1,127.0.0.256,Room2,ClassB,127.0.0.102");
        assertEquals(app.getString(R.string.ip_not_error), toast());
        assertEquals("127.0.0.101", sp("ip"));
        assertEquals(1, rows().size());
        // A type field that is not a number is still accepted, and the new ip is saved.
        scan(g, R.id.button_start, "Lab-WiFi,pass1234,WPA,127.0.0.103,Room1,ClassA,127.0.0.102");
        assertEquals("127.0.0.103", sp("ip"));
    }

    @Test
    public void ftpFragmentScanJoinsWepWifiStoresClassroomOnceAndOpensItsTab() {
        ForeOneActivity a = tab2();
        String result = "Lab-WEP,wep12,0,127.0.0.111,Room3,ClassC,127.0.0.112";
        // Type 0 stores the key in the first WEP slot with shared-key authentication.
        scan(a, R.id.image_scen, result);
        assertEquals("127.0.0.111", sp("ip"));
        assertEquals("127.0.0.112", sp("zktip"));
        WifiConfiguration w = joined();
        assertEquals("\"Lab-WEP\"", w.SSID);
        assertEquals("\"wep12\"", w.wepKeys[0]);
        assertTrue(w.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(ForeOneActivity.class.getName(), main.getComponent().getClassName());
        // This host reopens the main screen on tab "2".
        assertEquals("2", main.getStringExtra("info"));
        assertEquals(Arrays.asList("Room3,ClassC,127.0.0.112,127.0.0.111"), rows());

        scan(a, R.id.image_scen, result);
        assertEquals(1, rows().size());
        scan(a, R.id.image_scen, "Lab-WEP,wep12,WEP,127.0.0.113,Room3,ClassC,127.0.0.112");
        assertEquals("127.0.0.113", sp("ip"));
    }

    @Test
    public void optionsFindClassroomAndZktScansJoinOpenWifiAndStoreClassroomWithLinkIp() {
        // Each host is paired by position with its scan button in ids.
        Activity[] hosts = {start(OptionsActivity.class), start(FindClassRoomActivity.class),
                start(SetWelcomeActivity.class)};
        int[] ids = {R.id.image_scen, R.id.button_scan, R.id.button_scan};
        for (int i = 0; i < 3; i++) {
            String ip = "127.0.0.1" + i + "1", zkt = "127.0.0.1" + i + "2";
            scan(hosts[i], ids[i], "Net" + i + ",none,2," + ip + ",Room" + i + ",Class" + i + "," + zkt);
            assertEquals(ip, sp("ip"));
            WifiConfiguration w = joined();
            assertEquals("\"Net" + i + "\"", w.SSID);
            assertTrue(w.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
            assertEquals(ForeOneActivity.class.getName(), next(hosts[i]));
            // Each host appends its own row, so row i belongs to the i-th host.
            assertEquals("Room" + i + ",Class" + i + "," + zkt + "," + ip, rows().get(i));
        }
        for (int i = 0; i < 3; i++) {
            // Resets toasts, so each round's assertion sees only its own toast.
            ShadowToast.reset();
            scan(hosts[i], ids[i], "Net9,none,2,127.0.0.91"); // too few fields
            assertEquals(app.getString(R.string.is_data_error), toast());
            scan(hosts[i], ids[i], "Net9,none,WPA,127.0.0.9" + i + ",Room9,Class9,127.0.0.92"); // type no number
            assertEquals("127.0.0.9" + i, sp("ip"));
        }
    }

    @Test
    public void ftpListTapChecksRowAndSavesItsIpsTapAgainClearsThem() {
        seed();
        ForeOneActivity a = tab2();
        // Lets the list build its row views before child 1 is fetched.
        idle();
        ListView lv = (ListView) a.findViewById(R.id.ip_list_view);
        View row = lv.getChildAt(1);
        CheckBox box = ((IPListAdapter.Cache) row.getTag()).click;
        lv.performItemClick(row, 1, 1);
        assertTrue(box.isChecked());
        // The tap saves LINKIP as ip and IPSITE as zktip.
        assertEquals("127.0.0.12", sp("ip"));
        assertEquals("127.0.0.22", sp("zktip"));
        lv.performItemClick(row, 1, 1);
        assertFalse(box.isChecked());
        // The second tap writes empty strings rather than removing the keys.
        assertEquals("", sp("ip"));
        assertEquals("", sp("zktip"));
    }

    @Test
    public void findClassroomListsRowsUnderHeadersAndConfirmSavesIpsite() {
        seed();
        FindClassRoomActivity a = start(FindClassRoomActivity.class);
        String[] titles = app.getResources().getStringArray(R.array.table_title);
        int[] heads = {R.id.find_one_text_view, R.id.find_two_text_view, R.id.find_three_text_view};
        for (int i = 0; i < 3; i++) {
            // The headers are the first three entries of table_title.
            assertEquals(titles[i], ((TextView) a.findViewById(heads[i])).getText().toString());
        }
        ListView lv = (ListView) a.findViewById(R.id.find_class_listView);
        assertEquals(2, lv.getAdapter().getCount());
        idle();
        shadowOf(lv).performItemClick(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("127.0.0.22", sp("ip"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void zktListTapOpensControlForThatClassroom() {
        seed();
        SetWelcomeActivity a = start(SetWelcomeActivity.class);
        idle();
        shadowOf((ListView) a.findViewById(R.id.ip_list_view)).performItemClick(0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ControlClassRoomActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("127.0.0.21", i.getStringExtra("ip"));
    }

    @Test
    public void setIpByHandSavesValidIpOnly() {
        // Checks the three cases of the manual ip entry: empty, invalid and valid.
        SetCkassRoomActivity a = start(SetCkassRoomActivity.class);
        EditText edit = (EditText) a.findViewById(R.id.input_ip_editText);
        View ok = a.findViewById(R.id.set_class_button);
        // An empty field gives the ip_null toast.
        ok.performClick();
        assertEquals(app.getString(R.string.ip_null), toast());
        edit.setText("127.0.0.300");
        ok.performClick();
        assertEquals(app.getString(R.string.ip_not_error), toast());
        // A rejected entry saves nothing and keeps the screen open.
        assertNull(sp("ip"));
        assertFalse(a.isFinishing());
        edit.setText("127.0.0.5");
        ok.performClick();
        assertEquals("127.0.0.5", sp("ip"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingsGridOpensItsScreens() {
        // Opens settings from the tab, then checks each settings image's target and the avatar
        // toast.
        ForeOneActivity f = tab2();
        f.findViewById(R.id.image_set).performClick();
        assertEquals(OptionsActivity.class.getName(), next(f));
        OptionsActivity o = start(OptionsActivity.class);
        int[] ids = {R.id.image_set, R.id.image_staet, R.id.image_welcom};
        Class<?>[] to = {FindClassRoomActivity.class, SetCkassRoomActivity.class, SetWelcomeActivity.class};
        for (int i = 0; i < 3; i++) {
            o.findViewById(ids[i]).performClick();
            assertEquals(to[i].getName(), next(o));
        }
        // The avatar image shows a toast and opens nothing.
        o.findViewById(R.id.mycentr_image_View).performClick();
        assertEquals("可以设置图片", toast());
    }

    @Test
    public void ipCheckAcceptsOnlyFourDottedNumbersUpTo255() {
        // get without setup skips the screen's layout; only isIpright is called on it.
        BaseActivity a = Robolectric.buildActivity(SetCkassRoomActivity.class).get();
        // Accepts four dot-separated numbers, each from 0 to 255.
        for (String ip : new String[]{"0.0.0.0", "255.255.255.255", "127.0.0.1", "199.249.9.10"}) {
            assertTrue(ip, a.isIpright(ip));
        }
        // Rejects 256 in the first or last place, three or five parts, letters, a trailing letter,
        // and the empty string.
        for (String ip : new String[]{"256.0.0.1", "1.2.3.256", "1.2.3", "1.2.3.4.5", "a.b.c.d", "127.0.0.1x", ""}) {
            assertFalse(ip, a.isIpright(ip));
        }
    }
}
