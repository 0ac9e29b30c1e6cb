/*
 * Binds FindSRBase items to three text columns, reusing recycled rows but looking the three views
 * up again on every bind.
 */
package example.teach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import example.teach.R;
import example.teach.base.FindSRBase;

import java.util.List;

/**
 * 教室表：教室、班级、IP 三列
 */
public class FindCRApAdter extends ListBaseAdapter<FindSRBase> {

    public FindCRApAdter(Context context, List<FindSRBase> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the row take layout params from the
            // list without being added to it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_find_class, parent, false);
        }
        // Every column is set on every bind, so a recycled row never shows the previous item's
        // text.
        FindSRBase item = list.get(position);
        ((TextView) convertView.findViewById(R.id.text_class_room)).setText(item.getClassType());
        ((TextView) convertView.findViewById(R.id.text_class_name)).setText(item.getClassName());
        ((TextView) convertView.findViewById(R.id.text_ip)).setText(item.getCalssIp());
        return convertView;
    }
}
