package example.teach;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import example.teach.activity.ForeOneActivity;
import example.teach.activity.PutMusicActivity;
import example.teach.activity.PutVideoActivity;
import example.teach.base.MusicBase;
import example.teach.utils.SoundMeter;
import example.teach.utils.cache.MYSPF;
import example.teach.utils.dialog.DialogBroadcase;
import example.teach.utils.multi_media.MusicUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowToast;

import stubs.ClassroomPc;

/** Uploads to the classroom PC (UDP 127.0.0.2:9898): pictures, files, music, recordings, videos, screenshots. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** The device's media store: the rows the test put for a Uri, else none. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; tests fill it directly and
         * setUp clears it.
         */
        static final Map<String, Cursor> rows = new HashMap<>();

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            Cursor c = rows.get(u.toString());
            // An unknown Uri gives an empty cursor with a _data column, so the app sees no rows
            // instead of a null cursor.
            return c != null ? c : new MatrixCursor(new String[]{"_data"});
        }
        /** "scan_file" (for a camera intent's file:// output): a content Uri whose path is the file's. */
        public Bundle call(String method, String arg, Bundle extras) {
            // arg is the file path; path(arg) keeps it, so getPath() on the returned content Uri
            // gives the file's path back.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority("media").path(arg).build());
            return out;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Holds every file the tests write, including those the PC writes into its folder.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private ClassroomPc pc;
    /**
     * Number of toasts already consumed; toast() waits until the count exceeds it.
     */
    private int toasts;

    @Before
    public void setUp() {
        // The map is static and would otherwise carry rows into the next test.
        Media.rows.clear();
        // MediaStore Uris use the "media" authority, so registering under it routes the app's
        // queries to Media.
        Robolectric.setupContentProvider(Media.class, "media");
        MYSPF.setParam(app, "ip", "127.0.0.2");
    }

    @After
    public void tearDown() {
        if (pc != null) pc.close();
    }

    /**
     * A cursor with a single row in the given columns.
     */
    private static MatrixCursor rows(String[] cols, Object... row) {
        MatrixCursor c = new MatrixCursor(cols);
        c.addRow(row);
        return c;
    }

    private static File file(File f, int size) throws Exception {
        byte[] b = new byte[size];
        // Seeded with the size, so the same size always gives the same bytes and different sizes
        // give different contents.
        new Random(size).nextBytes(b);
        // Parents are created for paths such as Screenshots/ or a capture output.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b);
        return f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void yes() {
        // Presses the latest dialog's positive button, then drains the looper so work posted by
        // the click runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Idles the main looper until a new toast shows and the uploader has freed its port 8989. */
    private String toast() throws Exception {
        long end = System.currentTimeMillis() + 40000;
        // Waits for a toast beyond those already seen, draining the looper in 20 ms steps and
        // failing after 40 s.
        while (ShadowToast.shownToastCount() <= toasts) {
            assertTrue("no toast", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        // Marks this toast as seen, so the next call waits for a newer one.
        toasts = ShadowToast.shownToastCount();
        while (true) {
            try {
                // Binding 8989 only works once the uploader has released it; a SocketException
                // means it is still held, so the loop retries within the same 40 s deadline.
                new DatagramSocket(8989).close();
                return ShadowToast.getTextOfLatestToast();
            } catch (SocketException e) {
                assertTrue("port 8989 busy", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        }
    }

    /** The PC wrote the file intact, and the caller showed the given toast. */
    private File uploaded(File sent, String toast) throws Exception {
        // Waits up to 20 s for the PC to have written a file.
        File got = pc.files.poll(20, SECONDS);
        assertNotNull("PC got no file", got);
        // The copy must match byte for byte, so a dropped, repeated or reordered packet fails
        // here.
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(got.toPath()));
        assertEquals(toast, toast());
        return got;
    }

    private File output(Intent capture) {
        // The capture intent's EXTRA_OUTPUT is a file Uri; the test writes the "captured" file at
        // its path before delivering the result.
        return new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    @Test
    public void pictureFromGalleryAndFromCameraIsUploaded() throws Exception {
        pc = ClassroomPc.files("127.0.0.2", tmp.newFolder());
        File img = file(tmp.newFile("a.jpg"), 3000);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        Media.rows.put(picked.toString(), rows(new String[]{"_data"}, img.getPath()));
        ForeOneActivity a = Robolectric.buildActivity(ForeOneActivity.class).setup().get();

        a.findViewById(R.id.image_picture).performClick();
        // Item 0 of the picture dialog opens the gallery and item 1 the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals("image/*", gallery.getType());
        // A result without a data Uri must be ignored; the next pick on the same activity must
        // still work.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", "no Uri")); // nothing to send
        a.findViewById(R.id.image_picture).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        gallery = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        uploaded(img, app.getString(R.string.win));

        a.findViewById(R.id.image_picture).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = file(output(camera), 5000);
        // No result data: the file at EXTRA_OUTPUT is what gets sent.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        uploaded(photo, app.getString(R.string.win));
    }

    /** The name sent is the file's name in pinyin, "[1]" dropped, dashes and spaces removed. */
    @Test
    public void pickedFileIsUploadedUnderItsPinyinName() throws Exception {
        pc = ClassroomPc.files("127.0.0.2", tmp.newFolder());
        // Expected name: "ketang biji-2[1].txt" in pinyin, then "[1]" dropped and spaces and
        // dashes removed, giving "ketangbiji2.txt".
        File f = file(new File(tmp.newFolder(), "课堂 笔记-2[1].txt"), 4500);
        ForeOneActivity a = Robolectric.buildActivity(ForeOneActivity.class).setup().get();

        a.findViewById(R.id.image_file).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertEquals("ketangbiji2.txt", uploaded(f, app.getString(R.string.win)).getName());

        // Full-width parentheses become ASCII ones, giving "kejian(yi).ppt".
        File ppt = file(new File(tmp.newFolder(), "课件（一）.ppt"), 2500);
        a.findViewById(R.id.image_file).performClick();
        pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(ppt)));
        assertEquals("kejian(yi).ppt", uploaded(ppt, app.getString(R.string.win)).getName());
    }

    @Test
    public void musicIsListedAndATrackOrARecordingIsUploaded() throws Exception {
        PutMusicActivity none = Robolectric.buildActivity(PutMusicActivity.class).setup().get();
        // No audio rows in Media, so the empty-list view shows.
        assertEquals(View.VISIBLE, none.findViewById(R.id.not_data).getVisibility());

        pc = ClassroomPc.files("127.0.0.2", tmp.newFolder());
        // recording needs no music on the phone
        View tape = none.findViewById(R.id.button_tape);
        // Pressing the record button shows the recording popup.
        tape.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, none.findViewById(R.id.rcChat_popup).getVisibility());
        // mSensor is private; its path is where the recording is written, so the test writes 3000
        // bytes there as the microphone's output before the release.
        Field sensor = PutMusicActivity.class.getDeclaredField("mSensor");
        sensor.setAccessible(true);
        File recording = file(new File(((SoundMeter) sensor.get(none)).getPaths()), 3000); // what the microphone gave
        tape.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.GONE, none.findViewById(R.id.rcChat_popup).getVisibility());
        // Releasing hides the popup and asks whether to upload; yes() confirms.
        yes();
        // This screen's toast is a literal string, not the win resource.
        uploaded(recording, "成功");

        File song = file(tmp.newFile("qingtian.mp3"), 2100);
        ByteArrayOutputStream art = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", art);
        // Album art for album_id 3, the value in the row below, so the track gets a cover bitmap.
        shadowOf(app.getContentResolver()).registerInputStream(
                Uri.parse("content://media/external/audio/albumart/3"), new ByteArrayInputStream(art.toByteArray()));
        Media.rows.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString(),
                rows(new String[]{"_id", "_display_name", "artist", "_data", "duration", "album_id", "_size"},
                        1, "周杰伦-晴天.mp3", "<unknown>", song.getPath(), 269000, 3, 2100L));
        PutMusicActivity a = Robolectric.buildActivity(PutMusicActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.not_data).getVisibility());
        ListView list = (ListView) a.findViewById(R.id.music_list_View);
        View row = list.getAdapter().getView(0, null, list);
        // The display name is split at the dash: the part after it is the song, the part before it
        // the singer, and the "<unknown>" artist column is not used.
        assertEquals("晴天.mp3", ((TextView) row.findViewById(R.id.text_song)).getText().toString());
        assertEquals("周杰伦", ((TextView) row.findViewById(R.id.text_singer)).getText().toString());
        // 269000 ms = 269 s = 4 min 29 s.
        assertEquals("4:29", ((TextView) row.findViewById(R.id.text_duration)).getText().toString());
        // Non-null because the album art for album_id 3 was found.
        assertNotNull(((MusicBase) list.getAdapter().getItem(0)).getSpecit());

        shadowOf(list).performItemClick(0);
        yes();
        uploaded(song, "成功");
    }

    @Test
    public void videoIsListedAndAClipOrARecordingIsUploaded() throws Exception {
        PutVideoActivity none = Robolectric.buildActivity(PutVideoActivity.class).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.not_data).getVisibility());

        pc = ClassroomPc.files("127.0.0.2", tmp.newFolder());
        // 4000 bytes fill exactly two 2000-byte data packets, so the last packet carries no data.
        File clip = file(tmp.newFile("clip.mp4"), 4000); // two full packets, then an empty end packet
        Media.rows.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString(), rows(new String[]{"_data"}, clip.getPath()));
        PutVideoActivity a = Robolectric.buildActivity(PutVideoActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.not_data).getVisibility());
        shadowOf((ListView) a.findViewById(R.id.put_video_list_View)).performItemClick(0);
        yes();
        uploaded(clip, app.getString(R.string.win));

        ((ViewGroup) a.findViewById(R.id.not_data).getParent()).getChildAt(2).performClick(); // onClick="record"
        // The fourth... rather: the view clicked above is the record control, which starts a video
        // capture.
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        File recorded = file(output(capture), 2600);
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        uploaded(recorded, app.getString(R.string.win));
    }

    @Test
    public void newScreenshotIsOfferedAndUploaded() throws Exception {
        pc = ClassroomPc.files("127.0.0.2", tmp.newFolder());
        ForeOneActivity a = Robolectric.buildActivity(ForeOneActivity.class).setup().get();
        a.findViewById(R.id.image_shot).performClick();
        yes();
        assertEquals(app.getString(R.string.is_hint_ok), toast());

        File shot = file(new File(tmp.getRoot(), "Screenshots/Screenshot_20240101.png"), 2500);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Media.rows.put(images.toString(), rows(new String[]{"_data", "date_added"},
                shot.getPath(), System.currentTimeMillis() / 1000 + 1));
        // Notifying the images Uri wakes the app's observer, which queries Media and offers the
        // new screenshot in a dialog.
        a.getContentResolver().notifyChange(images, null);
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.is_screen_loading_hint), shadowOf(ask).getMessage().toString());
        yes();
        uploaded(shot, app.getString(R.string.win));
    }

    // ---- rules of the uploader, with a PC played here packet by packet

    private static DatagramSocket rawPc() throws Exception {
        // Takes the PC's own address and port; the 10 s timeout turns a missing packet into a
        // failure.
        DatagramSocket s = new DatagramSocket(new InetSocketAddress("127.0.0.2", 9898));
        s.setSoTimeout(10000);
        return s;
    }

    private static byte[] take(DatagramSocket s) throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
        s.receive(p);
        // Trims the packet to the length actually received.
        return Arrays.copyOf(p.getData(), p.getLength());
    }

    private static ByteBuffer le(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void answer(DatagramSocket s, int tag, int id) throws Exception {
        byte[] b = new byte[8];
        // An answer is 8 bytes: the tag of the packet being answered, then the id, both
        // little-endian.
        le(b).putInt(tag).putInt(id);
        s.send(new DatagramPacket(b, 8, new InetSocketAddress("127.0.0.1", 8989)));
    }

    private void offer(File f) {
        // Calls the receiver directly with the path in "info", then confirms the dialog it shows.
        new DialogBroadcase().onReceive(app, new Intent().putExtra("info", f.getPath()));
        yes();
    }

    @Test
    public void packetsAreLaidOutAndResentUntilTheRightAnswer() throws Exception {
        File f = file(tmp.newFile("ab.bin"), 2500);
        byte[] data = Files.readAllBytes(f.toPath());
        try (DatagramSocket s = rawPc()) {
            offer(f);
            byte[] head = take(s);
            ByteBuffer h = le(head);
            // Head packet: 2012 bytes; tag 3, then 17 + name length (17 + 6 = 23), id 0, file size
            // 2500, name length 6, and the ASCII name from byte 20.
            assertEquals(2012, head.length);
            assertEquals(3, h.getInt(0));
            assertEquals(17 + 6, h.getInt(4));
            assertEquals(0, h.getInt(8));
            assertEquals(2500, h.getInt(12));
            assertEquals(6, h.getInt(16));
            assertEquals("ab.bin", new String(head, 20, 6, "US-ASCII"));

            answer(s, 9, 0); // no packet tag: resent
            assertArrayEquals(head, take(s));
            // Only id 0 is valid for the head, so an answer with id 7 is not accepted and the head
            // comes again.
            answer(s, 3, 7); // id beyond the file: resent
            assertArrayEquals(head, take(s));
            answer(s, 3, 0);

            byte[] mid = take(s);
            // Data packet: tag 4, data length 2000, id 1, then 2000 data bytes from offset 12 (12
            // + 2000 = 2012).
            assertEquals(Arrays.asList(4, 2000, 1), Arrays.asList(le(mid).getInt(0), le(mid).getInt(4), le(mid).getInt(8)));
            assertArrayEquals(Arrays.copyOf(data, 2000), Arrays.copyOfRange(mid, 12, 2012));
            answer(s, 4, 1);

            byte[] end = take(s);
            assertEquals(2012, end.length);
            // Last packet: tag 5, the 500 remaining bytes (2500 - 2000), id 2, still padded to
            // 2012.
            assertEquals(Arrays.asList(5, 500, 2), Arrays.asList(le(end).getInt(0), le(end).getInt(4), le(end).getInt(8)));
            assertArrayEquals(Arrays.copyOfRange(data, 2000, 2500), Arrays.copyOfRange(end, 12, 512));
            answer(s, 4, 1); // the PC asks again from packet 1
            // After an answer for packet 1 the next packet goes out again, so the data packet is
            // resent first, then the last one.
            assertArrayEquals(mid, take(s));
            answer(s, 4, 1);
            assertArrayEquals(end, take(s));
            // Only tag 5 with id 2 ends the upload with the win toast.
            answer(s, 5, 2);
            assertEquals(app.getString(R.string.win), toast());
        }
    }

    @Test
    public void silentPcIsGivenUpAfterNineTries() throws Exception {
        try (DatagramSocket s = rawPc()) {
            offer(file(tmp.newFile("c.bin"), 100));
            // The defeat toast comes only after the uploader gives up, so all its tries are
            // already queued on the socket.
            assertEquals(app.getString(R.string.defeat), toast());
            s.setSoTimeout(200);
            int tries = 0;
            try {
                while (le(take(s)).getInt(0) == 3) tries++;
            } catch (SocketTimeoutException e) {
                // all read
            }
            assertEquals(9, tries);
        }
        // With 8989 held the upload cannot bind its port and must fail with the defeat toast.
        DatagramSocket busy = new DatagramSocket(8989); // another upload holds the port
        offer(file(tmp.newFile("d.bin"), 100));
        // Gives the failure up to 5 s to happen while the port is still held; toast() below then
        // needs the port free to return.
        for (long end = System.currentTimeMillis() + 5000; ShadowToast.shownToastCount() <= toasts && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
        busy.close();
        assertEquals(app.getString(R.string.defeat), toast());
    }

    @Test
    public void timeIsMinutesAndTwoDigitSeconds() {
        // Seconds are truncated and always two digits: 185000 ms = 185 s = 3:05; minutes are not
        // capped, so 3725 s gives 62:05.
        assertEquals("3:05", MusicUtils.formatTime(185000));
        assertEquals("3:45", MusicUtils.formatTime(225000));
        // 9999 ms truncates to 9 s.
        assertEquals("0:09", MusicUtils.formatTime(9999));
        assertEquals("1:00", MusicUtils.formatTime(60000));
        assertEquals("62:05", MusicUtils.formatTime(3725000));
    }

    @Test
    public void volumeImageShowsTwoAmplitudeStepsEach() {
        PutMusicActivity a = Robolectric.buildActivity(PutMusicActivity.class).setup().get();
        ImageView volume = (ImageView) a.findViewById(R.id.volume);
        // Each image covers two amplitude units: 1.9 gives volume1, 2 volume2, 5.9 volume3, 7
        // volume4, 9 volume5, 11.9 volume6, 12 and above volume7; -1 also maps to volume7.
        double[] amplitude = {1.9, 2, 5.9, 7, 9, 11.9, 12, -1};
        int[] image = {R.mipmap.volume1, R.mipmap.volume2, R.mipmap.volume3, R.mipmap.volume4,
                R.mipmap.volume5, R.mipmap.volume6, R.mipmap.volume7, R.mipmap.volume7};
        for (int i = 0; i < amplitude.length; i++) {
            // updateDisplay is called by reflection with a double argument.
            ReflectionHelpers.callInstanceMethod(a, "updateDisplay", ClassParameter.from(double.class, amplitude[i]));
            assertEquals(image[i], shadowOf(volume.getDrawable()).getCreatedFromResId());
        }
    }
}
