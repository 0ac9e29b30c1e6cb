/*
 * Binds IPListBase items to rows of three texts and a checkbox. The views found in a new row are
 * cached in its tag, so recycled rows skip findViewById.
 */
package example.teach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import example.teach.R;
import example.teach.base.IPListBase;

import java.util.List;

/**
 * 已保存教室的列表，每行带一个勾选框
 */
public class IPListAdapter extends ListBaseAdapter<IPListBase> {

    public IPListAdapter(Context context, List<IPListBase> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cache cache;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ip_list, parent, false);
            cache = new Cache();
            cache.classRoom = (TextView) convertView.findViewById(R.id.text_class_room);
            cache.className = (TextView) convertView.findViewById(R.id.text_class_name);
            cache.ip = (TextView) convertView.findViewById(R.id.text_ip);
            cache.click = (CheckBox) convertView.findViewById(R.id.check_ip);
            convertView.setTag(cache);
        } else {
            // A recycled row always carries the Cache set when it was inflated, since every
            // inflated row gets one.
            cache = (Cache) convertView.getTag();
        }
        IPListBase item = list.get(position);
        cache.classRoom.setText(item.getClassRoomName());
        cache.className.setText(item.getClassName());
        cache.ip.setText(item.getZktIP());
        // The checked state comes from the item on every bind; otherwise a recycled row would keep
        // the box of the item it showed before.
        cache.click.setChecked(item.isClicked());
        return convertView;
    }

    public static class Cache {
        public TextView classRoom, className, ip;
        public CheckBox click;
    }
}
