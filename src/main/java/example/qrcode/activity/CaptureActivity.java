/*
 * Scans a QR code from the live camera preview and hands its text back to the caller. setClick
 * must run before the activity starts, because onCreate reads the static callback once and then
 * clears it. The camera is opened in onResume and released in onPause, while the surface arrives
 * separately through surfaceCreated. startPreview needs both and is called from each side, so
 * whichever arrives second starts the preview. Every preview frame goes to onPreviewFrame, and the
 * first frame that decodes ends the activity with RESULT_OK.
 */
package example.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import example.teach.R;

import java.io.IOException;

/**
 * 扫描二维码：解码相机预览帧，把文本以 extra "result" 返回给调用者
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Static so it can be set before the activity exists; only the next onCreate consumes it.
     */
    private static CaptrueOnClick click;
    /**
     * Non-null only between onResume and onPause.
     */
    private Camera camera;
    /**
     * Non-null only while the preview surface exists.
     */
    private SurfaceHolder holder;

    public static void setClick(CaptrueOnClick onClick) {
        click = onClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // 本次打开所登记的回调；清掉静态登记，之后未登记的打开者不会用到它
        final CaptrueOnClick onClick = click;
        click = null;
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
        findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClick != null) {
                    onClick.startTo(CaptureActivity.this);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        if (camera != null && holder != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Reads the first width*height bytes of the frame as the luminance plane over the full
        // frame, without mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Detaching first keeps frames already queued from decoding again and calling
            // setResult and finish a second time.
            camera.setPreviewCallback(null);
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } catch (ReaderException e) {
            // 这一帧里没有二维码，等下一帧
        }
    }

    /**
     * 扫描界面返回键的回调
     */
    public interface CaptrueOnClick {
        void startTo(Activity ac);
    }
}
