/*
 * Lists the device's music and lets the user record a clip by holding a button. Either a chosen
 * track or the new recording is then sent over UDP to the IP saved under "ip". While the button is
 * held, a Handler polls the SoundMeter every 300 ms and swaps the volume image to match the
 * amplitude. A list tap and a button release both lead to the same confirmation dialog, whose
 * positive button starts the upload.
 */
package example.teach.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import example.teach.R;
import example.teach.adapter.MusicSAdapter;
import example.teach.base.MusicBase;
import example.teach.utils.SoundMeter;
import example.teach.utils.cache.MYSPF;
import example.teach.utils.multi_media.MusicUtils;
import example.teach.utils.thread.ThreadM;
import example.teach.utils.udp.UDPIamgeSend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PutMusicActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "PutMusicActivity";
    private MusicSAdapter mc;
    private ListView musicView;
    private List<MusicBase> list;
    private Button bntRecord;
    private View rcChat_popup;
    private ImageView volume;
    private SoundMeter mSensor;
    private LinearLayout notMusicDataLayout;
    private LinearLayout voice_rcd_hint_rcding;
    /**
     * Milliseconds between amplitude reads while recording; each poll schedules the next one with
     * this delay.
     */
    private static final int POLL_INTERVAL = 300;

    @Override
    public void bindLayout() {
        setContentView(R.layout.activity_put_music);
    }

    @Override
    public void initView() {
        musicView = (ListView) findViewById(R.id.music_list_View);
        bntRecord = (Button) findViewById(R.id.button_tape);
        rcChat_popup = findViewById(R.id.rcChat_popup);
        volume = (ImageView) findViewById(R.id.volume);
        notMusicDataLayout = (LinearLayout) findViewById(R.id.not_data);
        voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        mSensor = new SoundMeter();
    }

    /**
     * Recording is wired up before the list is checked, so the button works even when no music is
     * found and only the empty-state layout shows.
     */
    @Override
    public void nextStep() {
        list = MusicUtils.getMusicData(this);
        startToch();
        if(list.size()>0) {
            notMusicDataLayout.setVisibility(View.GONE);
            mc = new MusicSAdapter(list, this);
            musicView.setAdapter(mc);
            musicView.setOnItemClickListener(this);
        }else {
            notMusicDataLayout.setVisibility(View.VISIBLE);
        }

    }


    //按住录音，松开上传
    private void startToch() {
        bntRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A press starts recording into a new timestamped file and shows the popup. A
                // release stops the sensor and the polling, hides the popup, then offers the
                // recorded path for upload. Returning false leaves the event unconsumed, so the
                // button still handles it itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bntRecord.setText(getString(R.string.loose));
                    start(getPhotoFileName());
                    rcChat_popup.setVisibility(View.VISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bntRecord.setText(getString(R.string.shift));
                    stop();
                    rcChat_popup.setVisibility(View.GONE);
                    show(mSensor.getPaths());
                }

                return false;
            }
        });

    }

    //录音文件名
    private String getPhotoFileName() {
        // The name is the literal IMG, an underscore, the date as yyyyMMdd, an underscore, the
        // time as HHmmss, then ".MP3". Two recordings started within the same second get the same
        // name.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".MP3";

    }

    //接受ListView中的数据
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter was built from, so the tapped row's path
        // is the one offered.
        show(list.get(position).getPath());
    }

    //弹出对话框
    private void show(final String path) {
        // The single-choice item only labels the action, and its handler does nothing. The upload
        // starts from the positive button, which also dismisses the dialog; the negative button
        // just closes it.
        String str[] = new String[]{getString(R.string.upload)};
        new AlertDialog.Builder(this).setTitle(getString(R.string.please))//设置对话框标题
                .setSingleChoiceItems(str, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(getString(R.string.is_no), null)
                .setPositiveButton(getString(R.string.is_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loading(path);
                        dialog.dismiss();
                    }
                }).create().show();

    }

    private void loading(String path) {
        // Reads the IP saved by the scan or settings screen, or an empty string if none. The
        // transfer runs on the ThreadM pool, and the Fruit callbacks print success or failure.
        String ip = (String) MYSPF.getParam(this, "ip", "");
        UDPIamgeSend ui = new UDPIamgeSend(path, ip, this);
        ThreadM.execute(ui);
        ui.setFruit(new UDPIamgeSend.Fruit() {
            @Override
            public void fileOK() {
                print("成功");
            }

            @Override
            public void fileFail() {
                print("失败");
            }
        });

    }

    private Handler mHandler = new Handler();
    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };
    /**
     * Each run reads the amplitude, updates the image and posts itself again, so polling continues
     * until stop removes it from the Handler.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = mSensor.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };

    private void start(String name) {
        mSensor.start(name);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    /**
     * Pending Handler tasks are removed before the sensor stops, so no further poll reads the
     * meter after this.
     */
    private void stop() {
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        mSensor.stop();
    }

    private void updateDisplay(double signalEMA) {

        // Truncates the amplitude and maps each pair of whole values to one image. For example,
        // 5.8 becomes 5 and shows volume3, while 12 or more falls to default and shows volume7.
        switch ((int) signalEMA) {
            case 0:
            case 1:
                volume.setImageResource(R.mipmap.volume1);
                break;
            case 2:
            case 3:
                volume.setImageResource(R.mipmap.volume2);
                break;
            case 4:
            case 5:
                volume.setImageResource(R.mipmap.volume3);
                break;
            case 6:
            case 7:
                volume.setImageResource(R.mipmap.volume4);
                break;
            case 8:
            case 9:
                volume.setImageResource(R.mipmap.volume5);
                break;
            case 10:
            case 11:
                volume.setImageResource(R.mipmap.volume6);
                break;
            default:
                volume.setImageResource(R.mipmap.volume7);
                break;
        }
    }
}
