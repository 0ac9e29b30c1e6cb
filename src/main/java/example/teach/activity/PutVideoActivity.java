/*
 * Lists video files from the device's media store and uploads a tapped one, or a freshly recorded
 * clip, over UDP to the IP saved under "ip". Recording hands off to the system camera with an
 * output file named here. The file path is kept in a field so that onActivityResult can upload it
 * once the camera returns RESULT_OK.
 */
package example.teach.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import example.teach.R;
import example.teach.adapter.VideoAdapter;
import example.teach.utils.FileUtils;
import example.teach.utils.cache.MYSPF;
import example.teach.utils.thread.ThreadM;
import example.teach.utils.udp.UDPIamgeSend;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PutVideoActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView videoView;
    private VideoAdapter ma;
    private LinearLayout notVideoDataLayout;

    @Override
    public void bindLayout() {
        setContentView(R.layout.activity_put_video);
    }

    @Override
    public void initView() {
        videoView = (ListView) findViewById(R.id.put_video_list_View);
        notVideoDataLayout = (LinearLayout) findViewById(R.id.not_data);
    }

    @Override
    public void nextStep() {
        List<String> list = listAlldir();

        if (list.size() > 0) {
            notVideoDataLayout.setVisibility(View.GONE);
            ma = new VideoAdapter(this, list, 1);
            videoView.setAdapter(ma);
            videoView.setOnItemClickListener(this);
        } else {
            notVideoDataLayout.setVisibility(View.VISIBLE);

        }
    }


    /**
     * 读SD中的视频文件，写到list中
     *
     * @return 返回视频List
     */
    public List<String> listAlldir() {
        // The intent only carries the external video content URI, which getData returns; it is
        // never started. Each row's DATA column holds a file path, which is turned into an
        // absolute path through File.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        Uri uri = intent.getData();
        List<String> list = new ArrayList<String>();
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            File file = new File(path);
            list.add(file.getAbsolutePath());
        }
        cursor.close();

        return list;
    }


    //接受ListView中的数据
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter supplies the path for the tapped row, and the same dialog used for a
        // recording then offers it for upload.
        show(ma.getItem(position));

    }

    //弹出对话框
    private void show(final String path) {
        // The single-choice item is just a label with an empty handler. Only the positive button
        // calls loading, and the dialog closes on either button.
        String str[] = new String[]{getString(R.string.upload)};
        new AlertDialog.Builder(this).setTitle(getString(R.string.please))//设置对话框标题
                .setSingleChoiceItems(str, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(getString(R.string.is_no), null)
                .setPositiveButton(getString(R.string.is_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loading(path);
                    }
                }).create().show();

    }

    private void loading(String path) {
        // Uses the IP saved by the scan or settings screen, or an empty string if none. The
        // transfer runs on the ThreadM pool, and Fruit reports a win or defeat message.
        String ip = (String) MYSPF.getParam(this, "ip", "");
        UDPIamgeSend ui = new UDPIamgeSend(path, ip, this);
        ThreadM.execute(ui);
        ui.setFruit(new UDPIamgeSend.Fruit() {
            @Override
            public void fileOK() {
                print(getString(R.string.win));
            }

            @Override
            public void fileFail() {
                print(getString(R.string.defeat));
            }
        });
    }


    private String path;

    /**
     * 捕获短视频
     */
    public void record(View view) {
        // The path is stored before the camera is launched because onActivityResult reads this
        // field to know which file to upload. A quality of 1 asks the camera for its high-quality
        // setting.
        path = FileUtils.getPath(getPhotoFileName());
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        Uri fileUri = Uri.fromFile(new File(path));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, 1);
    }

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        // Uses the same timestamp pattern as the audio name but ends in ".MP4", so clips started
        // within one second share a name.
        return dateFormat.format(date) + ".MP4";

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK uploads; a cancelled or failed capture sends nothing.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case RESULT_OK:
                        loading(path);
                        break;
                }
                break;
        }

    }
}
