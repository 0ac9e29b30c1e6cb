/*
 * Tests SplashActivity's routing on Robolectric's paused main looper: nothing starts before one
 * second, then the guide opens. A second splash built in the same test opens ForeOneActivity
 * instead, because the first launch has already been recorded.
 */
package example.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import example.teach.activity.ForeOneActivity;
import example.teach.activity.GuideActivity;
import example.teach.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start-up: the launcher opens the guide once, then the main screen. Also the README's way to start the app. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private String next(SplashActivity splash) {
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchOpensGuideAfterOneSecondLaterLaunchesOpenMainScreen() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 900 ms is not enough; the next 100 ms reaches the full second and the guide is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(first).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(GuideActivity.class.getName(), next(first));

        // Runs in the same application as the first launch, so it sees what the first one stored
        // and skips the guide.
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ForeOneActivity.class.getName(), next(second));
    }
}
