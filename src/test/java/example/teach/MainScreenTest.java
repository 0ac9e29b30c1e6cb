package example.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import example.teach.activity.ForeOneActivity;
import example.teach.adapter.MainPagerApadter;
import example.teach.fragment.FTPFragment;
import example.teach.fragment.ForeFragment;
import example.teach.fragment.ZKTControlFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Main screen: three tabs in the ViewPager, the bottom bar switches them, "info" picks the first one. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private int icon(ForeOneActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bottomBarSwitchesTheThreeTabs() {
        ForeOneActivity a = Robolectric.buildActivity(ForeOneActivity.class).setup().get();
        ViewPager vp = (ViewPager) a.findViewById(R.id.viewPager);
        MainPagerApadter adapter = (MainPagerApadter) vp.getAdapter();
        assertEquals(3, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof ForeFragment);
        assertTrue(adapter.getItem(1) instanceof ZKTControlFragment);
        assertTrue(adapter.getItem(2) instanceof FTPFragment);

        a.findViewById(R.id.ll_address).performClick();
        assertEquals(1, vp.getCurrentItem());
        assertEquals(R.mipmap.zkt_select, icon(a, R.id.iv_address));
        assertEquals(R.mipmap.home_normal, icon(a, R.id.iv_home));

        a.findViewById(R.id.ll_friend).performClick();
        assertEquals(2, vp.getCurrentItem());
        assertEquals(R.mipmap.set_select, icon(a, R.id.iv_friend));
        assertEquals(R.mipmap.zkt_normal, icon(a, R.id.iv_address));
    }

    @Test
    public void infoExtraOpensThatTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForeOneActivity.class).putExtra("info", "2");
        ForeOneActivity a = Robolectric.buildActivity(ForeOneActivity.class, intent).setup().get();
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(a.findViewById(R.id.sign_in_button).isShown());
    }
}
