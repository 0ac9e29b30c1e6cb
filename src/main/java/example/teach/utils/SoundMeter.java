/*
 * Records the microphone to a 3GP/AMR file under FileUtils' folder and reports a scaled loudness
 * while recording. start, getAmplitude and stop all share one recorder.
 */
package example.teach.utils;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音，并给出当前音量
 */
public class SoundMeter {

    private MediaRecorder mRecorder;
    private String path;

    public void start(String name) {
        // Only one recording runs at a time; a second start is ignored until stop.
        if (mRecorder != null) {
            return;
        }
        path = FileUtils.getPath(name);
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(path);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * 音量 0 到约 12
     */
    public double getAmplitude() {
        // getMaxAmplitude returns the peak since the previous call, up to 32767, so a peak of
        // 27000 reads as 10.
        return mRecorder != null ? mRecorder.getMaxAmplitude() / 2700.0 : 0;
    }

    public String getPaths() {
        return path;
    }
}
