/*
 * Shows region names from CityChooserBase items, one per row, inflating a row only when no
 * recycled one is offered.
 */
package example.teach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import example.teach.R;
import example.teach.base.CityChooserBase;

import java.util.List;

/**
 * 省市区下拉框，每行显示名称
 */
public class CityChooserAdapter extends ListBaseAdapter<CityChooserBase> {

    public CityChooserAdapter(Context context, List<CityChooserBase> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getName());
        return convertView;
    }
}
