/*
 * A process-wide singleton around the old android.hardware.Camera API, used by the scanner. init
 * must run once before get returns anything. openDriver attaches the camera to a surface,
 * startPreview and stopPreview keep the previewing flag in step, requestPreviewFrame asks for
 * exactly one frame, and closeDriver stops the preview and releases the camera.
 * buildLuminanceSource crops each delivered frame to the same 5/8 square that ViewfinderView
 * draws.
 */
package com.drasaza.market.zxing.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The back camera for the QR scanner: opens it onto the preview surface, starts and stops the
 * preview, hands single preview frames to a decode handler, and cuts a frame down to the square
 * in its middle that the viewfinder shows.
 */
public final class CameraManager {
    /**
     * Set by the first init and never replaced; a later init with another context keeps the first
     * instance.
     */
    private static CameraManager cameraManager;
    private final Context context;
    private Camera camera;
    private boolean previewing;

    private CameraManager(Context context) {
        // Held for the life of the process through the static field, and read only to check the
        // screen orientation.
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        // Returns null until init has been called.
        return cameraManager;
    }

    /**
     * Opens the camera onto the surface; in a portrait screen the preview is turned upright. Does
     * nothing if it is open already.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        // Camera.open() opens the first back-facing camera and returns null when the device has
        // none.
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("No back camera");
        }
        camera.setPreviewDisplay(holder);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 90 degrees turns the sensor's landscape image upright on screen. The frames handed
            // to the preview callback are not rotated.
            camera.setDisplayOrientation(90);
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous picture focus is set only when the camera lists it; otherwise the default
        // parameters are left unchanged.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // stopPreview runs first, so the previewing flag is false before the camera is
            // released and dropped.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot callback, so no frame reaches a handler after the
            // preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what, with the NV21 bytes in obj and the
     * frame width and height in arg1 and arg2.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        // Without a running preview no frame would arrive, so the request is dropped rather than
        // kept for later.
        if (camera == null || !previewing) {
            return;
        }
        // A one-shot callback fires for a single frame and is then removed, so the caller must ask
        // again for every frame.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // The preview size is read when the frame arrives, so the handler receives the
                // dimensions it needs to read the NV21 bytes.
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        });
    }

    /**
     * The luminance of the centered square, 5/8 of the frame's shorter side, which is the part the
     * viewfinder frames on screen.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Integer arithmetic: a 1280x720 frame gives a side of 450, left 415 and top 135.
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        // The final false means the crop is not mirrored horizontally.
        return new PlanarYUVLuminanceSource(data, width, height, left, top, side, side, false);
    }
}
