/*
 * Watches the external image store and reports newly added images whose path looks like a
 * screenshot. startListen records the start time in seconds and registers an observer that calls
 * handleChange on the main thread. handleChange reads only the newest image and passes its path to
 * the listener when it is new enough, matches a keyword and differs from the last path reported.
 * The listener must be set before images arrive, or those changes are skipped.
 */
package example.teach.utils.screen;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * 监听媒体库中新增的图片，发现新的截屏时回调其路径
 */
public class ScreenShotListenManager {

    /**
     * Matched as substrings of the lower-cased path, e.g. "/Pictures/Screenshots/a.png" matches
     * "screenshot".
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "截屏"};
    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};

    private Context context;
    private OnScreenShotListener listener;
    /**
     * Kept in seconds to compare with DATE_ADDED, which the media store keeps in seconds.
     */
    private long startTime;
    /**
     * One image can trigger several change callbacks; remembering its path stops duplicate
     * reports.
     */
    private String lastPath;

    private ScreenShotListenManager(Context context) {
        this.context = context;
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        startTime = System.currentTimeMillis() / 1000;
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        handleChange();
                    }
                });
    }

    private void handleChange() {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // 只报告开始监听之后加入的、路径像截屏的、没报告过的图片
                if (cursor.getLong(1) >= startTime && isScreenShot(path) && !path.equals(lastPath) && listener != null) {
                    lastPath = path;
                    listener.onShot(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private boolean isScreenShot(String path) {
        String lower = path == null ? "" : path.toLowerCase();
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }
}
