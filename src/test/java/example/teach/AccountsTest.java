package example.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import example.qrcode.activity.CaptureActivity;
import example.teach.activity.EnrollActivity;
import example.teach.activity.ForeOneActivity;
import example.teach.activity.LandActivity;
import example.teach.applcation.MyApplcation;
import example.teach.base.CityChooserBase;
import example.teach.utils.cache.MYSPF;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.TeachService;

/** Accounts against the TeachService stand-in: login, registration with the region chooser, class sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Shared by every test in the class; it is started in startService and closed in stopService.
     */
    private static TeachService service;
    /**
     * JUnit 4 builds a new test object per test method, so this count starts at zero in each test
     * and counts only requests finished after its setUp.
     */
    private final AtomicInteger finished = new AtomicInteger();

    @BeforeClass
    public static void startService() throws Exception {
        // Every URL in the tests is fixed to port 18080, so the service must bind exactly there.
        service = TeachService.start("127.0.0.1", 18080);
        // alice backs the login and taken-name tests; carol backs the sign-in test at
        // signInSendsTheScannedClassForTheSavedUser.
        for (String u : new String[] {"alice", "carol"}) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/Teach_Service/EnrollServlet").openConnection();
            // Turning on output makes HttpURLConnection send a POST with the body written below.
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                // For alice the body is data= followed by the URL-encoded form of
                // {"user":"alice","pwd":"pw1234","name":"Nalice"}; the name "Nalice" is what the
                // login test later expects as the saved nick.
                os.write(("data=" + URLEncoder.encode("{\"user\":\"" + u + "\",\"pwd\":\"pw1234\",\"name\":\"N" + u + "\"}", "UTF-8")).getBytes("UTF-8"));
            }
            // Reading the response code forces the request to complete before the next account or
            // any test starts.
            assertEquals(200, c.getResponseCode());
        }
    }

    @AfterClass
    public static void stopService() {
        service.close();
    }

    @Before
    public void setUp() {
        // Without this, a poll could return a line logged by an earlier test.
        service.requests.clear();
        // Listens on the app's own Volley queue, so it also counts requests the screens send, such
        // as the user-name check in the registration tests.
        MyApplcation.getRequestQueue().addRequestEventListener((r, e) -> {
            if (e == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.incrementAndGet();
        });
    }

    /**
     * Loops until done holds, for at most 10 seconds, and fails with "timed out" after that.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Volley hands its answers to the main thread. Under Robolectric these queued tasks
            // run only when the looper is idled, so neither toasts nor counts change without this
            // step.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Leaves the network threads time to progress between checks.
            Thread.sleep(20);
        }
    }

    /** Waits until Volley has delivered the n-th answer of this test. */
    private void awaitAnswers(int n) throws InterruptedException {
        await(() -> finished.get() >= n);
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Looks only at the newest toast, so the wait ends as soon as the expected text is the
        // latest one shown.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Callers pick a default that differs from the expected value. For example, pwd defaults to
     * "x" while "" is expected, so a passing assertion proves the key was actually written.
     */
    private static Object pref(String key, Object def) {
        return MYSPF.getParam(RuntimeEnvironment.getApplication(), key, def);
    }

    private static LandActivity login(String user, String pwd, boolean remember) {
        // Each call builds a fresh LandActivity; the views are filled in before the click reads
        // them.
        LandActivity a = Robolectric.buildActivity(LandActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.land_user_name_edit)).setText(user);
        ((TextView) a.findViewById(R.id.land_user_pwd_edit)).setText(pwd);
        // Ticks the remember-me box before the login click, so the click sees it checked.
        if (remember) a.findViewById(R.id.land_user_check_box).performClick();
        // Returns right after the click without waiting; callers wait for the toast that the
        // answer produces.
        a.findViewById(R.id.land_button).performClick();
        return a;
    }

    private static ForeOneActivity ftpTab() {
        // info "2" is the same extra that a successful login passes on to the main screen, as the
        // first test checks.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ForeOneActivity.class).putExtra("info", "2");
        return Robolectric.buildActivity(ForeOneActivity.class, i).setup().get();
    }

    private static String names(Spinner s) {
        StringBuilder b = new StringBuilder();
        // Each spinner item must be a CityChooserBase, or the cast throws. A trailing space is
        // added after every name, and trim removes the last one.
        for (int i = 0; i < s.getCount(); i++) b.append(((CityChooserBase) s.getItemAtPosition(i)).getName()).append(' ');
        return b.toString().trim();
    }

    /**
     * Logs in with remember ticked, then checks the stored nick, island, user and pwd values and
     * the main screen that opens next.
     */
    @Test
    public void loginFromTheFtpTabSavesTheAccountAndOpensTheMainScreen() throws Exception {
        ForeOneActivity main = ftpTab();
        main.findViewById(R.id.button_land).performClick();
        // The login button on the tab opens LandActivity.
        assertEquals(LandActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        LandActivity a = login("alice", "pw1234", true);
        awaitToast("登录成功");
        // Waits up to 5 seconds, because the service may log the line just after the toast
        // appears.
        String line = service.requests.poll(5, TimeUnit.SECONDS);
        assertTrue(line, line.startsWith("LandServlet ") && line.contains(" account=alice") && line.contains(" pwd=pw1234"));
        // The nick comes from the service's answer: "Nalice" is the name seeded for alice in
        // startService.
        assertEquals("Nalice", pref("nick", ""));
        assertEquals(true, pref("island", false));
        assertEquals("alice", pref("user", ""));
        assertEquals("", pref("pwd", "x")); // remembered without its password
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ForeOneActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is reopened on tab "2".
        assertEquals("2", next.getStringExtra("info"));
    }

    @Test
    public void loginChecksLengthsAndAnswerCodes() throws Exception {
        // A 3-character user name is rejected on the device; alice (5) and nobody (6) do reach the
        // service later in this test.
        LandActivity a = login("abc", "pw1234", false);
        assertEquals(a.getString(R.string.user_error_text), ShadowToast.getTextOfLatestToast());
        // A 3-character password is rejected the same way; "wrong" (5 characters) passes the local
        // check below.
        login("alice", "pw1", false);
        assertEquals(a.getString(R.string.pwd_error_text), ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt sent anything within 300 ms.
        assertNull(service.requests.poll(300, TimeUnit.MILLISECONDS));

        // island is set to true beforehand, so the false read back below shows that a failed login
        // clears it.
        MYSPF.setParam(a, "island", true);
        a = login("alice", "wrong", false);
        awaitToast("密码错误");
        assertEquals(false, pref("island", true));
        // A failed login opens no other screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        MYSPF.setParam(a, "island", true);
        login("nobody", "pw1234", false);
        awaitToast("用户不存在");
        assertEquals(false, pref("island", true));

        // A previously saved user and password are set here. Logging in without remember must wipe
        // both and still set island.
        MYSPF.setParam(a, "user", "alice");
        MYSPF.setParam(a, "pwd", "pw1234");
        a = login("alice", "pw1234", false);
        awaitToast("登录成功");
        assertEquals("", pref("user", "x"));
        assertEquals("", pref("pwd", "x"));
        assertEquals(true, pref("island", false));
    }

    @Test
    public void registerWithRegionOpensLogin() throws Exception {
        // The register button on the login screen opens EnrollActivity.
        LandActivity land = Robolectric.buildActivity(LandActivity.class).setup().get();
        land.findViewById(R.id.errol_button).performClick();
        assertEquals(EnrollActivity.class.getName(), shadowOf(land).getNextStartedActivity().getComponent().getClassName());

        EnrollActivity a = Robolectric.buildActivity(EnrollActivity.class).setup().get();
        Spinner province = a.findViewById(R.id.spinner1), city = a.findViewById(R.id.spinner2), district = a.findViewById(R.id.spinner3);
        // Runs pending main-looper work so the three spinners are filled before their items are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京市 浙江省 广东省", names(province));
        // Index 1 is 浙江省, and its cities replace the city list.
        province.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("杭州市 宁波市", names(city));
        // Switching to 广东省 also refills districts, showing those of its first city, 广州市.
        province.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广州市 深圳市", names(city));
        assertEquals("越秀区 天河区", names(district));
        // Index 1 is 深圳市, whose districts then replace the list.
        city.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("福田区 南山区", names(district));
        // Index 1 is 南山区; the registration payload must carry this district along with its
        // province and city.
        district.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        View enroll = a.findViewById(R.id.button_enroll);
        ((TextView) a.findViewById(R.id.edit_user)).setText("bob01");
        // A valid user name alone already triggers a uniqueness check. This waits for its answer,
        // the first request finished in this test.
        awaitAnswers(1);
        assertEquals("UserSoleServlet user=bob01", service.requests.poll());
        ((TextView) a.findViewById(R.id.edit_name)).setText("Bob");
        // The button stays off until the name, user and password fields are all valid.
        assertFalse(enroll.isEnabled());
        ((TextView) a.findViewById(R.id.edit_pwd)).setText("pw1234");
        assertTrue(enroll.isEnabled());
        enroll.performClick();
        awaitToast("注册成功");
        assertEquals(LandActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        String line = service.requests.poll(5, TimeUnit.SECONDS);
        // The form is sent as one data= JSON field, which must hold the three fields and the three
        // chosen region names.
        assertTrue(line, line.startsWith("EnrollServlet data={"));
        for (String s : new String[] {"\"name\":\"Bob\"", "\"user\":\"bob01\"", "\"pwd\":\"pw1234\"", "广东省", "深圳市", "南山区"}) {
            assertTrue(line, line.contains(s));
        }
    }

    @Test
    public void registerChecksFieldsAndTakenNames() throws Exception {
        // Checks the on-screen field errors, the bounds of each length rule, and the handling of a
        // name that is already registered.
        EnrollActivity a = Robolectric.buildActivity(EnrollActivity.class).setup().get();
        View enroll = a.findViewById(R.id.button_enroll);
        TextView nickErr = a.findViewById(R.id.nick_error_text), userErr = a.findViewById(R.id.user_error_text),
                pwdErr = a.findViewById(R.id.pwd_error_text), user = a.findViewById(R.id.edit_user);
        ((TextView) a.findViewById(R.id.edit_name)).setText("B");
        // "B" (1 character), "bob" (3) and "pw1" (3) all fail, so all three error texts show.
        user.setText("bob");
        ((TextView) a.findViewById(R.id.edit_pwd)).setText("pw1");
        assertEquals(View.VISIBLE, nickErr.getVisibility());
        assertEquals(a.getString(R.string.nick_error_text), nickErr.getText().toString());
        assertEquals(a.getString(R.string.user_error_text), userErr.getText().toString());
        assertEquals(a.getString(R.string.pwd_error_text), pwdErr.getText().toString());
        assertFalse(enroll.isEnabled());
        // A user name that fails locally does not trigger the uniqueness check.
        assertNull(service.requests.poll(300, TimeUnit.MILLISECONDS));

        user.setText("dave1");
        // dave1 is not registered, so its check clears, and it is the first answer finished here.
        awaitAnswers(1);
        ((TextView) a.findViewById(R.id.edit_name)).setText("Bo");
        ((TextView) a.findViewById(R.id.edit_pwd)).setText("pw12");
        // Two characters are enough for the nick and four for the password: "Bo" and "pw12" hide
        // the errors that "B" and "pw1" showed.
        assertEquals(View.GONE, nickErr.getVisibility());
        assertEquals(View.GONE, pwdErr.getVisibility());
        assertTrue(enroll.isEnabled());
        // Making the user name too short again disables the button at once, without a server round
        // trip.
        user.setText("dav");
        assertFalse(enroll.isEnabled());

        user.setText("alice");
        // alice was registered in startService, so this second answer reports the name as taken.
        awaitAnswers(2);
        assertFalse(enroll.isEnabled());
        // A taken name is cleared from the field, and the error shows the service's message.
        assertEquals("", user.getText().toString());
        assertEquals(View.VISIBLE, userErr.getVisibility());
        assertEquals("用户名已存在", userErr.getText().toString());
    }

    /**
     * Opens the tab with info "2", clicks sign-in, and checks that the scanner was started for a
     * result. It then hands back RESULT_OK with the given text in the "result" extra, as the
     * scanner would.
     */
    private static ForeOneActivity scan(String result) {
        ForeOneActivity main = ftpTab();
        main.findViewById(R.id.sign_in_button).performClick();
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", result));
        return main;
    }

    @Test
    public void signInSendsTheScannedClassForTheSavedUser() throws Exception {
        // The sign-in sends whichever user is saved in preferences; carol was registered at
        // startup.
        MYSPF.setParam(RuntimeEnvironment.getApplication(), "user", "carol");
        // The text has eight comma-separated fields; the payload shows field 6 sent as className
        // and field 8 as subject, while card stays empty.
        scan("wifi,pw,1,127.0.0.1,Room,Class1,127.0.0.2,Math");
        awaitToast("签到成功");
        String line = service.requests.poll(5, TimeUnit.SECONDS);
        for (String s : new String[] {"SignInServlet data={", "\"name\":\"carol\"", "\"subject\":\"Math\"", "\"className\":\"Class1\"", "\"card\":\"\""}) {
            assertTrue(line, line.contains(s));
        }
    }

    @Test
    public void signInNeedsEightFieldsAndAKnownUser() throws Exception {
        // Seven fields are rejected on the device, with a toast shown at once and no waiting.
        scan("wifi,pw,1,127.0.0.1,Room,Class1,127.0.0.2");
        assertEquals("没扫到签到数据", ShadowToast.getTextOfLatestToast());
        // Resets toasts, so the next assertion cannot pass on the toast from the previous scan.
        ShadowToast.reset();
        // Eight fields with the one-letter class name "C" are rejected the same way; Class1 is
        // accepted above.
        scan("wifi,pw,1,127.0.0.1,Room,C,127.0.0.2,Math");
        assertEquals("没扫到签到数据", ShadowToast.getTextOfLatestToast());
        assertNull(service.requests.poll(300, TimeUnit.MILLISECONDS));

        // The service answers for an unknown user, so this toast comes back over the network.
        MYSPF.setParam(RuntimeEnvironment.getApplication(), "user", "nobody");
        scan("wifi,pw,1,127.0.0.1,Room,Class1,127.0.0.2,Math");
        awaitToast("用户不存在");
    }
}
