/*
 * Runs the scan loop between the main thread and a decode thread. The constructor sets up the
 * reader, starts the decode thread, starts the preview and asks for the first frame, which
 * CameraManager delivers to decodeHandler. decode runs there and answers this main-thread handler
 * with success or failure. A failure requests the next frame; a success ends the loop. The running
 * flag is cleared by the first success or by quitSynchronously, and from then on late messages are
 * ignored.
 */
package com.drasaza.market.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.drasaza.market.ui.activity.MipcaActivityCapture;
import com.drasaza.market.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan loop for MipcaActivityCapture. It starts the preview and asks the camera for one
 * frame at a time; each frame is decoded on a separate thread with zxing's MultiFormatReader. A
 * frame with no code asks for the next one; the first decoded code goes to
 * activity.handleDecode with a thumbnail of the scanned square.
 */
public final class CaptureActivityHandler extends Handler {
    /**
     * DECODE is handled by decodeHandler; the other two codes come back to this handler.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final MipcaActivityCapture activity;
    /**
     * Once setHints has run in the constructor, the reader is used only in decode, on the decode
     * thread, one frame at a time.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private boolean running;

    /**
     * decodeFormats null or empty means QR codes only. characterSet, when given, is the charset
     * tried for the decoded text.
     */
    public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            // With no formats given, only QR codes are tried.
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        } else {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Bound to the decode thread's looper, so its handleMessage and the decode it calls run
        // off the main thread.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };

        running = true;
        // The order matters: the preview must already be running, or requestPreviewFrame drops the
        // request.
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        activity.drawViewfinder();
    }

    /**
     * On the decode thread.
     */
    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // decodeWithState keeps the hints set in the constructor rather than resetting them
            // for each frame.
            Result result = reader.decodeWithState(bitmap);
            int[] pixels = source.renderThumbnail();
            Bitmap thumbnail = Bitmap.createBitmap(pixels, 0, source.getThumbnailWidth(),
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            // Sent to this handler, so the result crosses back to the main thread.
            obtainMessage(DECODE_SUCCEEDED, new Object[]{result, thumbnail}).sendToTarget();
        } catch (ReaderException e) {
            // No code found, a checksum error and a format error all arrive as ReaderException and
            // lead to a fresh frame request.
            sendEmptyMessage(DECODE_FAILED);
        } finally {
            // Clears the reader's per-frame state before the next frame.
            reader.reset();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the loop has stopped, a result from a frame that was still being decoded is
        // dropped.
        if (!running) {
            return;
        }
        if (msg.what == DECODE_SUCCEEDED) {
            // Stops the loop: after a success, no further frame is requested.
            running = false;
            Object[] decoded = (Object[]) msg.obj;
            activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
        } else if (msg.what == DECODE_FAILED) {
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * Stops the preview and the decode thread, waiting up to half a second for a frame being
     * decoded, and drops any result not yet delivered.
     */
    public void quitSynchronously() {
        running = false;
        // Stopping the preview also clears the one-shot callback, so no new DECODE message is
        // sent.
        CameraManager.get().stopPreview();
        // quit discards DECODE messages not yet handled. A decode already running still finishes;
        // its result is either removed below or, if it arrives later, ignored because running is
        // false.
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Leaves the thread to finish on its own.
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
