package example.teach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import example.teach.R;
import example.teach.base.MusicBase;

import java.util.List;

/**
 * 本地音乐列表：封面、歌名、歌手、时长
 */
public class MusicSAdapter extends BaseAdapter {

    private List<MusicBase> list;
    private Context context;

    public MusicSAdapter(List<MusicBase> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MusicBase getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_music, parent, false);
        }
        MusicBase item = list.get(position);
        ImageView art = (ImageView) convertView.findViewById(R.id.image_art);
        if (item.getSpecit() != null) {
            art.setImageBitmap(item.getSpecit());
        } else {
            art.setImageResource(R.mipmap.new_logo);
        }
        ((TextView) convertView.findViewById(R.id.text_song)).setText(item.getSong());
        ((TextView) convertView.findViewById(R.id.text_singer)).setText(item.getSinger());
        ((TextView) convertView.findViewById(R.id.text_duration)).setText(item.getDuration());
        return convertView;
    }
}
