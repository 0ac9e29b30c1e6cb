/*
 * Lists local video files by path, showing a thumbnail and the bare file name for each.
 */
package example.teach.adapter;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import example.teach.R;

import java.io.File;
import java.util.List;

/**
 * 本地视频列表：缩略图与文件名；kind 为缩略图大小（1 = MediaStore MINI_KIND）
 */
public class VideoAdapter extends ListBaseAdapter<String> {

    private int kind;

    public VideoAdapter(Context context, List<String> list, int kind) {
        super(context, list);
        this.kind = kind;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        }
        String path = list.get(position);
        ((ImageView) convertView.findViewById(R.id.image_thumb)).setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, kind));
        ((TextView) convertView.findViewById(R.id.text_path)).setText(new File(path).getName());
        return convertView;
    }
}
