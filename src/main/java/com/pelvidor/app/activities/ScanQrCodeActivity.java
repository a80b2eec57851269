/*
 * Reads barcodes from the camera preview and returns their contents to the caller. The camera is
 * opened in onResume, and initCamera sets it up from surfaceCreated, or from onResume when a
 * surface holder is already stored. Each preview frame goes to the ZBar scanner as a Y800 image.
 * When a scan reports symbols, every decoded string is returned in a String array under
 * EXTRA_QRCODE_DATA with RESULT_OK and the activity finishes. Autofocus repeats every second
 * through a Handler loop, onPause releases the camera and stops that loop, and back or Up return
 * RESULT_CANCELED.
 */
package com.pelvidor.app.activities;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.app.R;
import com.pelvidor.app.views.ScanQrCodeView;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanQrCodeActivity extends PrevaFragmentActivity {

    /**
     * Key of the result extra, which holds a String array with the data of every symbol found in
     * the successful frame.
     */
    public static final String EXTRA_QRCODE_DATA = "com.pelvidor.app.qrcode";

    static {
        // The iconv native library is loaded when the class is first initialized, which is before
        // onCreation creates the ImageScanner.
        System.loadLibrary("iconv");
    }

    private ScanQrCodeView m_scanQrCodeView;
    /**
     * Null while paused or when the camera could not be opened; the preview callback and the focus
     * runnable check it before using the camera.
     */
    private Camera m_camera;
    private Handler m_autoFocusHandler;
    private ImageScanner m_scanner;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to decide whether
     * the preview can start now or must wait for the surface.
     */
    private SurfaceHolder m_holder;

    /**
     * releaseCamera removes a pending run, so none reaches a camera opened later, before its
     * preview starts.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (m_camera != null) {
                m_camera.autoFocus(m_autoFocusCb);
            }
        }
    };

    /**
     * Frames arrive on the main thread because the camera is opened from onResume, so this
     * callback runs in turn with the lifecycle methods.
     */
    private Camera.PreviewCallback m_previewCb = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if(m_camera != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();

                // Y800 makes ZBar read the buffer as one 8-bit luminance byte per pixel, so only
                // the first width × height bytes of each preview frame are scanned.
                Image barcode = new Image(size.width, size.height, "Y800");
                barcode.setData(data);

                int result = m_scanner.scanImage(barcode);

                // A non-zero result is taken as success; on zero the frame is dropped and scanning
                // continues with the next frame.
                if (result != 0) {
                    List<String> strings = new ArrayList<String>();
                    SymbolSet syms = m_scanner.getResults();
                    for (Symbol sym : syms) {
                        strings.add(sym.getData());
                    }

                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_QRCODE_DATA, strings.toArray(new String[strings.size()]));
                    setResult(RESULT_OK, intent);

                    finish();
                    overridePendingTransition(R.anim.slide_right_in_animation, R.anim.slide_right_out_animation);
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    private Camera.AutoFocusCallback m_autoFocusCb = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Schedules another focus attempt one second later, whether or not focus succeeded.
            // releaseCamera stops the loop by removing the pending attempt.
            m_autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    @Override
    protected void onCreation(Bundle savedInstanceState) {
        super.onCreation(savedInstanceState);

        m_scanQrCodeView = ScanQrCodeView.getInstance(this);
        m_scanQrCodeView.setListener(new ScanQrCodeView.ScanQrCodeListener() {
            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                handleSurfaceDestroyed(surfaceHolder);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                handleSurfaceCreated(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
                handleSurfaceChanged(holder, format, w, h);
            }
        });

        setContentView(m_scanQrCodeView);

        // The Handler is created on the main thread here, so the one-second focus retries are
        // posted back to it.
        m_autoFocusHandler = new Handler();

        m_scanner = new ImageScanner();
        // Symbol type 0 applies the setting to all symbologies; a density of 3 scans every third
        // pixel line in each direction instead of every line.
        m_scanner.setConfig(0, Config.X_DENSITY, 3);
        m_scanner.setConfig(0, Config.Y_DENSITY, 3);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The camera is released on every pause and opened again in the next onResume.
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        // getCameraInstance may return null. In that case every step of initCamera throws and is
        // caught, so no preview runs.
        m_camera = getCameraInstance();
        // If the surface does not exist yet, setup is left to surfaceCreated.
        if(m_holder != null) {
            initCamera();
        }
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean consumed = false;

        if(item.getItemId() == android.R.id.home) {
            // RESULT_CANCELED tells the caller that no code was read.
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.slide_right_in_animation, R.anim.slide_right_out_animation);
            consumed = true;
        }

        if(!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.slide_right_in_animation, R.anim.slide_right_out_animation);
    }

    public void handleSurfaceCreated(SurfaceHolder holder) {
        // Storing the holder lets a later onResume restart the preview on this surface after a
        // pause.
        m_holder = holder;

        initCamera();
    }

    public void handleSurfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the holder stops onResume from setting up a preview on a destroyed surface. The
        // camera itself is released only in onPause.
        m_holder = null;
    }

    /**
     * Size and format changes need no action, since the preview keeps the settings made in
     * initCamera.
     */
    public void handleSurfaceChanged(SurfaceHolder holder, int format, int w, int h) {

    }

    /**
     * Camera.open() with no argument opens the first back-facing camera. The runtime exception it
     * throws when the camera is busy or missing is caught, so callers receive null.
     */
    private static Camera getCameraInstance() {
        Camera c = null;

        try {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
        }

        return c; // returns null if camera is unavailable
    }

    /**
     * Each step has its own try so one failure does not skip the rest. The preview display and
     * callback are attached before startPreview so the first frames are shown and scanned, and
     * autofocus comes last to start the one-second loop.
     */
    private void initCamera() {
        try {
            m_camera.stopPreview();
        }
        catch(Exception e) {

        }

        try {
            // This rotates only what is shown on screen; the frame bytes passed to the preview
            // callback keep the sensor's orientation.
            m_camera.setDisplayOrientation(90);
        }
        catch(Exception e) {

        }

        try {
            m_camera.setPreviewDisplay(m_holder);
        }
        catch(Exception e) {

        }

        try {
            m_camera.setPreviewCallback(m_previewCb);
        }
        catch(Exception e) {

        }

        try {
            m_camera.startPreview();
        }
        catch(Exception e) {

        }

        try {
            m_camera.autoFocus(m_autoFocusCb);
        }
        catch(Exception e) {

        }
    }

    /**
     * The preview callback is detached before release so no frame arrives for a released camera.
     * The pending autofocus run is removed; initCamera starts the loop again on the next camera.
     * m_camera is cleared last, which is what stops m_previewCb from acting.
     */
    private void releaseCamera() {
        m_autoFocusHandler.removeCallbacks(doAutoFocus);

        try {
            m_camera.setPreviewDisplay(null);
        }
        catch(Exception e) {

        }

        try {
            m_camera.setPreviewCallback(null);
        }
        catch(Exception e) {

        }

        try {
            m_camera.stopPreview();
        }
        catch(Exception e) {

        }

        try {
            m_camera.release();
        }
        catch(Exception e) {

        }

        m_camera = null;
    }
}
