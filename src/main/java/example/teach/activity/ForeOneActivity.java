/*
 * Hosts the three main pages in a ViewPager with a bottom bar of three tabs, each an icon and a
 * label inside a clickable layout. bindLayout keeps an optional "info" extra, initView finds the
 * views, and nextStep builds the fragment list, attaches the adapter and, if the extra was given,
 * jumps to that page. Tab clicks and page swipes both reset every tab to its normal look and then
 * highlight the one for the current page, so the bar and the pager stay in step.
 */
package example.teach.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import example.teach.R;
import example.teach.adapter.MainPagerApadter;
import example.teach.fragment.FTPFragment;
import example.teach.fragment.ForeFragment;
import example.teach.fragment.ZKTControlFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */

public class ForeOneActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "MainActivity";
    private LinearLayout ll_home;
    private LinearLayout ll_address;
    private LinearLayout ll_friend;
    private ImageView iv_home;
    private ImageView iv_address;
    private ImageView iv_friend;
    private TextView tv_home;
    private TextView tv_address;
    private TextView tv_friend;
    private ViewPager vp;
    private MainPagerApadter mpa;


    /**
     * Order matters: indexes 0, 1 and 2 match the ll_home, ll_address and ll_friend tabs and the
     * page numbers used in onClick and onPageSelected.
     */
    List<Fragment> fragmentList = new ArrayList<Fragment>();


    /**
     * Page index as text from the "info" extra, or null when the launching intent had none.
     */
    private String logo = null;

    @Override
    public void bindLayout() {
        setContentView(R.layout.activity_fore_one);
        Intent i = getIntent();
        if (i.getStringExtra("info") != null) {
            logo = i.getStringExtra("info");
            Log.e(TAG, "bindLayout: " + logo);
        }
    }

    @Override
    public void initView() {


        ll_home =  (LinearLayout)findViewById(R.id.ll_home) ;
        ll_address =  (LinearLayout)findViewById(R.id.ll_address) ;
        ll_friend =  (LinearLayout)findViewById(R.id.ll_friend) ;
        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_address = (ImageView) findViewById(R.id.iv_address);
        iv_friend = (ImageView) findViewById(R.id.iv_friend);
        tv_home =  (TextView)findViewById(R.id.tv_home) ;
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_friend = (TextView) findViewById(R.id.tv_friend);
        vp = (ViewPager) findViewById(R.id.viewPager);
        //向注册当前页面改现的监听事件
        vp.setOnPageChangeListener(this);


    }

    @Override
    public void nextStep() {
        //分别对3个LinearLayout设置点击事件
        ll_home.setOnClickListener(this);
        ll_address.setOnClickListener(this);
        ll_friend.setOnClickListener(this);
        //加载三个碎片
        fragmentList.add(new ForeFragment());
        fragmentList.add(new ZKTControlFragment());
        fragmentList.add(new FTPFragment());

        mpa = new MainPagerApadter(getSupportFragmentManager(), fragmentList);
        // ViewPager treats any value below 1 as 1, so one page on each side of the current one is
        // still kept alive.
        vp.setOffscreenPageLimit(0);
        vp.setAdapter(mpa);
        // The extra must be a whole number; for example "2" selects the third fragment, while a
        // non-numeric value makes Integer.valueOf throw.
        if(logo!=null) {
            int num = Integer.valueOf(logo);
            vp.setCurrentItem(num);
        }
    }

    /**
     * ll 的点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The tab is highlighted here as well as in onPageSelected, because clicking the tab of
        // the page already shown does not fire onPageSelected.
        restartBotton();
        cachFragmnt();
        switch (v.getId()) {
            case R.id.ll_home:
                //改变底部菜单按钮的图片
                iv_home.setImageResource(R.mipmap.home_select);
                // Opaque green in ARGB; restartBotton puts the labels back to opaque black
                // (0xff000000).
                tv_home.setTextColor(0xff1b940a);
                //当前的界面（主页）
                vp.setCurrentItem(0);
                break;
            case R.id.ll_address:
                iv_address.setImageResource(R.mipmap.zkt_select);
                tv_address.setTextColor(0xff1b940a);
                vp.setCurrentItem(1);
                break;
            case R.id.ll_friend:
                iv_friend.setImageResource(R.mipmap.set_select);
                tv_friend.setTextColor(0xff1b940a);
                vp.setCurrentItem(2);
                break;
        }
    }

    /**
     * 改变底部按钮的图片和文字的颜色
     */
    private void restartBotton() {
        //将3个ImageView图片变化晚一前的显示形式
        iv_home.setImageResource(R.mipmap.home_normal);
        iv_address.setImageResource(R.mipmap.zkt_normal);
        iv_friend.setImageResource(R.mipmap.set_normal);
        //将上3个TextView显示的颜色为黑色
        tv_home.setTextColor(0xff000000);
        tv_address.setTextColor(0xff000000);
        tv_friend.setTextColor(0xff000000);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 页面滑动改变时的改变时事件
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // Fires for swipes and for setCurrentItem calls that change the page, so the bar also
        // follows page changes made from onClick or nextStep.
        restartBotton();
        cachFragmnt();
        switch (position) {
            case 0:
                iv_home.setImageResource(R.mipmap.home_select);
                tv_home.setTextColor(0xff1b940a);
                break;
            case 1:
                iv_address.setImageResource(R.mipmap.zkt_select);
                tv_address.setTextColor(0xff1b940a);
                break;
            case 2:
                iv_friend.setImageResource(R.mipmap.set_select);
                tv_friend.setTextColor(0xff1b940a);
                break;
        }
    }

    private void cachFragmnt() {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        cachFragmnt();
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;

        }
    }
}
