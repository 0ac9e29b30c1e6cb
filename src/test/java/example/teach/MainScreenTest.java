/*
 * Robolectric tests of ForeOneActivity's home screen, built with setup() and driven by clicks on
 * the bottom bar. Each switch is checked on the ViewPager's current page and on the tab icons'
 * resource ids, read back through Robolectric shadows. Other tests check that setup registers
 * exactly one DialogBroadcase receiver with the application and destroy removes it, and that an
 * "info" extra in the start intent selects the page.
 */
package example.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import example.teach.activity.ForeOneActivity;
import example.teach.adapter.MainPagerApadter;
import example.teach.fragment.FTPFragment;
import example.teach.fragment.ForeFragment;
import example.teach.fragment.ZKTControlFragment;
import example.teach.utils.dialog.DialogBroadcase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Main screen: three tabs in the ViewPager, the bottom bar switches them, "info" picks the first one. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private int icon(ForeOneActivity a, int id) {
        // Reads the resource id Robolectric recorded when the drawable was loaded, so icons are
        // compared by R.mipmap id rather than by pixels.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bottomBarSwitchesTheThreeTabs() {
        ForeOneActivity a = Robolectric.buildActivity(ForeOneActivity.class).setup().get();
        ViewPager vp = (ViewPager) a.findViewById(R.id.viewPager);
        a.findViewById(R.id.ll_home).performClick(); // the tab already shown keeps a visible label
        // Opaque ARGB colour that the home label must show after its own tab is clicked again.
        assertEquals(0xff1b940a, ((TextView) a.findViewById(R.id.tv_home)).getCurrentTextColor());
        MainPagerApadter adapter = (MainPagerApadter) vp.getAdapter();
        // The page order matters: the getCurrentItem checks below rely on index 1 being
        // ZKTControlFragment and index 2 being FTPFragment.
        assertEquals(3, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof ForeFragment);
        assertTrue(adapter.getItem(1) instanceof ZKTControlFragment);
        assertTrue(adapter.getItem(2) instanceof FTPFragment);

        a.findViewById(R.id.ll_address).performClick();
        assertEquals(1, vp.getCurrentItem());
        assertEquals(R.mipmap.zkt_select, icon(a, R.id.iv_address));
        // Selecting a tab must also reset the previous tab's icon, not only light up the new one.
        assertEquals(R.mipmap.home_normal, icon(a, R.id.iv_home));

        a.findViewById(R.id.ll_friend).performClick();
        assertEquals(2, vp.getCurrentItem());
        assertEquals(R.mipmap.set_select, icon(a, R.id.iv_friend));
        assertEquals(R.mipmap.zkt_normal, icon(a, R.id.iv_address));
    }

    private static long screenshotReceivers() {
        // Counts the DialogBroadcase receivers on the application's shadow, so a registration made
        // by any component of the activity is seen.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof DialogBroadcase).count();
    }

    @Test
    public void homeTabsScreenshotReceiverGoesWithIt() {
        ActivityController<ForeOneActivity> c = Robolectric.buildActivity(ForeOneActivity.class).setup();
        // Exactly one, so a second registration on setup would also fail; after destroy the count
        // must fall to zero.
        assertEquals(1, screenshotReceivers());
        c.destroy();
        assertEquals(0, screenshotReceivers());
    }

    @Test
    public void infoExtraOpensThatTab() {
        // The extra is the string "2", not an int, and it selects page index 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForeOneActivity.class).putExtra("info", "2");
        ForeOneActivity a = Robolectric.buildActivity(ForeOneActivity.class, intent).setup().get();
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        // isShown needs the button and all its ancestors visible, so the selected page must really
        // be on screen.
        assertTrue(a.findViewById(R.id.sign_in_button).isShown());
    }
}
