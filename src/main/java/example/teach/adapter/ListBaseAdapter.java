/*
 * Shared base for the list adapters that holds the context and the item list and answers count,
 * item and id from them.
 */
package example.teach.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的公共部分：数据源与其条目
 */
abstract class ListBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * Kept by reference, so changes to the caller's list show up after notifyDataSetChanged.
     */
    protected List<T> list;

    ListBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
