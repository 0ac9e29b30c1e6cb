/*
 * Builds a list of MusicBase entries from the external MediaStore audio table, one per row, with
 * name, artist, path, formatted length, size and album art, and splits "artist-title" display
 * names into their two parts. formatTime turns milliseconds into a minutes:seconds string.
 */
package example.teach.utils.multi_media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import example.teach.base.MusicBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MusicUtils {
	
	public static List<MusicBase> getMusicData(Context context) {
		List<MusicBase> list = new ArrayList<MusicBase>();
		ContentResolver resolver = context.getContentResolver();
		/** MediaStore.Audio.Media.IS_MUSIC:音频文件是否为音乐 */
		Cursor cursor = resolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				null, null, MediaStore.Audio.Media.IS_MUSIC);
		// A null cursor yields an empty list. The last query argument is the sort order, so rows
		// are ordered by IS_MUSIC; with no selection, every row of the table is read.
		if (cursor != null) {
			int i = 0;
			while (cursor.moveToNext()) {
				MusicBase items = new MusicBase();
				// Positions are 1-based strings in cursor order: the first row gets "1".
				int position = ++i;
				items.setPosition(position + "");
				items.setSong(cursor.getString(cursor.getColumnIndexOrThrow
						(MediaStore.Audio.Media.DISPLAY_NAME)));
				items.setSinger(cursor.getString(cursor.getColumnIndexOrThrow
						(MediaStore.Audio.Media.ARTIST)));
/**APP不同则返回的column(0,1,2...)不一定相同,要用getColumnIndexOrThrow()来精确获取*/
				items.setPath(cursor.getString(cursor.getColumnIndexOrThrow
						(MediaStore.Audio.Media.DATA)));
				items.setDuration(formatTime(cursor.getInt
						(cursor.getColumnIndexOrThrow
								(MediaStore.Audio.Media.DURATION))));
				items.setSize(cursor.getLong(cursor.getColumnIndexOrThrow
						(MediaStore.Audio.Media.SIZE)));
				Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
				// The album art URI ends with the album id.
				Uri uri = ContentUris.withAppendedId(albumArtUri,
						cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
				InputStream in = null;
				try {
					in = context.getContentResolver().openInputStream(uri);
					// Art is decoded only when the stream reports bytes; an open or read failure
					// is caught below and leaves the art unset.
					if (in.available() > 0) {
						items.setSpecit(BitmapFactory.decodeStream(in));
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();							
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// For a display name "A-B", the singer becomes "A" and the song "B", replacing the
				// ARTIST value.
				if (items.getSong().contains("-")) {
					String[] str = items.getSong().split("-");
					items.setSinger(str[0]);
					items.setSong(str[1]);
				}
				list.add(items);
			}
			cursor.close();	
		}
		return list;
	}

	public static String formatTime(int time) {
		String min = time / (1000 * 60) + "";
		String sec = time % (1000 * 60) + "";
		// sec holds the leftover milliseconds; below 10000 the seconds are one digit and get a
		// leading zero. 65000 ms gives "1:05", 75000 ms gives "1:15".
		if (Integer.parseInt(sec) < 10000) {
			sec = "0" + time % (1000 * 60) / 1000;
		} else {
			sec = time % (1000 * 60) / 1000 + "";
		}
		return min + ":" + sec;
	}
}
