package example.teach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import example.teach.R;
import example.teach.base.FindSRBase;

import java.util.List;

/**
 * 教室表：教室、班级、IP 三列
 */
public class FindCRApAdter extends BaseAdapter {

    private Context context;
    private List<FindSRBase> list;

    public FindCRApAdter(Context context, List<FindSRBase> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FindSRBase getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_find_class, parent, false);
        }
        FindSRBase item = list.get(position);
        ((TextView) convertView.findViewById(R.id.text_class_room)).setText(item.getClassType());
        ((TextView) convertView.findViewById(R.id.text_class_name)).setText(item.getClassName());
        ((TextView) convertView.findViewById(R.id.text_ip)).setText(item.getCalssIp());
        return convertView;
    }
}
