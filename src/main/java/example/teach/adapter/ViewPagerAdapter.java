/*
 * Pages through a fixed list of prepared views for a guide screen. Each view is its own key
 * object: it is added to the pager when instantiated and removed when destroyed. The last page's
 * start button forwards to the Scans callback when one is set.
 */
package example.teach.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import example.teach.R;

import java.util.List;

/**
 * 向导页；最后一页的按钮调用 Scans.goHome()
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;
    private Activity activity;
    private Scans scans;

    public ViewPagerAdapter(List<View> views, Activity activity) {
        this.views = views;
        this.activity = activity;
    }

    public void setScan(Scans scans) {
        this.scans = scans;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        // The listener reads scans at click time, so setScan may come after the page is built.
        if (position == views.size() - 1) {
            view.findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (scans != null) {
                        scans.goHome();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instance that instantiateItem added.
        container.removeView(views.get(position));
    }

    public interface Scans {
        void goHome();
    }
}
