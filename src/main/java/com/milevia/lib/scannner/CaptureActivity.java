/*
 * The camera is opened in onResume and released in onPause and onDestroy, while the SurfaceView
 * callback records the holder whenever it exists, so the preview display is attached by whichever
 * of openCamera or surfaceCreated runs second. Each preview frame is decoded on the thread that
 * delivers it. The finished flag stops further decoding and keeps the camera from reopening once a
 * code has been found.
 */
package com.milevia.lib.scannner;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import image.decode.HybridBinarizer;

/**
 * 二维码扫描：相机预览帧（NV21）交给 ZXing 识别，识别成功返回 RESULT_OK + "resultText"。
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private MultiFormatReader reader;
    /**
     * Set once a result is delivered; blocks later frames and reopening the camera.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while scanning.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FrameLayout root = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        surfaceView.getHolder().addCallback(this);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only QR codes are tried, so the reader does not try every format on each frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    private void openCamera() {
        // camera != null prevents a double open; finished keeps a closing activity from reopening
        // it.
        if (camera != null || finished) {
            return;
        }
        try {
            // Camera.open returns null when the device has no back-facing camera, which is turned
            // into an exception for the catch below.
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no camera");
            }
            // Rotates only the on-screen preview for portrait; the frames passed to onPreviewFrame
            // stay in sensor orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when supported, since setParameters with an unsupported
            // mode can throw.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // If the surface is not created yet, surfaceCreated attaches it later.
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a half-opened camera before finishing.
            releaseCamera();
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame arrives during release; nulling camera
            // lets openCamera open it again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (finished || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame starts with width*height luminance bytes, so a shorter buffer cannot hold
        // the Y plane; 1280x720 needs at least 921600 bytes.
        if (size == null || data.length < size.width * size.height) {
            return;
        }
        // Uses only the Y plane over the whole frame, not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            // Uses the QR-only hints from onCreate; a ReaderException means no code was found in
            // this frame.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            finished = true;
            Intent intent = new Intent();
            intent.putExtra("resultText", result.getText());
            setResult(RESULT_OK, intent);
            releaseCamera();
            finish();
        } catch (ReaderException e) {
            // 这一帧没有二维码，继续等下一帧
        } finally {
            // reset clears the reader's state after every attempt, whether or not it succeeded.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so openCamera can attach the display when the camera opens after the surface.
        surfaceHolder = holder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later openCamera does not attach a destroyed surface.
        surfaceHolder = null;
    }
}
