/*
 * Binds MusicBase items to rows showing cover art, song, singer and duration, inflating only when
 * no recycled row is given.
 */
package example.teach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import example.teach.R;
import example.teach.base.MusicBase;

import java.util.List;

/**
 * 本地音乐列表：封面、歌名、歌手、时长
 */
public class MusicSAdapter extends ListBaseAdapter<MusicBase> {

    /**
     * Takes the list before the context, the reverse of the base constructor.
     */
    public MusicSAdapter(List<MusicBase> list, Context context) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_music, parent, false);
        }
        MusicBase item = list.get(position);
        ImageView art = (ImageView) convertView.findViewById(R.id.image_art);
        // A null bitmap falls back to the logo, which also replaces the art a recycled row showed
        // before.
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
