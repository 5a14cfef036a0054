/*
 * Barcode scanner that shows the back camera's preview on a SurfaceView and tries to decode each
 * preview frame with ZXing. The preview starts only when both the camera (opened in onResume) and
 * the surface holder (set in surfaceCreated) exist, whichever arrives second. The first successful
 * decode releases the camera and returns the text as the "number" extra with result code 2.
 * Pausing the activity releases the camera.
 */
package com.mivetia.www.shangjia.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mivetia.www.shangjia.R;

import java.io.IOException;

public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceView scan_layout_sv;
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * One reader is reused for every frame.
     */
    private MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_layout);
    }

    @Override
    protected void findView() {
        scan_layout_sv = (SurfaceView) findViewById(R.id.scan_layout_sv);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setOnClick() {
        scan_layout_sv.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera opens on every resume and is released in onPause, so it is held only while
        // the screen is in the foreground.
        camera = Camera.open(0);
        camera.setPreviewCallback(this);
        // If the surface already exists, the preview starts now; otherwise surfaceCreated starts
        // it later.
        if (holder != null) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        // Covers the case where the surface appears after onResume has already opened the camera.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the holder stops the next onResume from attaching the preview to a destroyed
        // surface.
        holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Reads the whole preview frame at the camera's preview size, with no cropping and no
        // mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // The camera is released before finishing so no further frames are delivered after a
            // successful decode.
            releaseCamera();
            Intent intent = new Intent();
            intent.putExtra("number", result.getText());
            setResult(2, intent);
            finish();
        } catch (ReaderException e) {
            //本帧未识别到条码
        }
    }

    private void releaseCamera() {
        // Setting camera to null makes repeated calls, from a decode and then onPause, do nothing.
        if (camera != null) {
            // The callback is removed before stopping so that onPreviewFrame is not called on a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }
}
