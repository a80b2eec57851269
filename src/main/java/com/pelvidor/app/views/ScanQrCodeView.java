/*
 * Hosts a SurfaceView and relays its surface lifecycle callbacks to a listener, so the owner can
 * react as the surface appears, changes size and goes away. onFinishInflate configures the holder
 * and registers this view as its callback as soon as the layout is inflated. Each callback is
 * forwarded only when a listener is set, so events arriving earlier are lost.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvidor.app.R;

public class ScanQrCodeView extends RelativeLayout implements SurfaceHolder.Callback
{
    public interface ScanQrCodeListener
    {
        void surfaceCreated(SurfaceHolder holder);
        void surfaceDestroyed(SurfaceHolder holder);
        void surfaceChanged(SurfaceHolder holder, int format, int width, int height);
    }

    /**
     * Receives the surface events; null until setListener is called.
     */
    private ScanQrCodeListener m_listener;
    private SurfaceView m_surfaceView;
    private Context m_context;

    /**
     * The cast holds only while the layout's root element is this class.
     */
    public static ScanQrCodeView getInstance(Context context)
    {
        ScanQrCodeView view = (ScanQrCodeView) View.inflate(context, R.layout.activity_qrcode, null);
        return view;
    }

    public ScanQrCodeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        m_context = context;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        m_surfaceView = (SurfaceView)findViewById(R.id.qrCodeSurfaceView);
        SurfaceHolder holder = m_surfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering here means surface events can start before any listener is attached.
        holder.addCallback(this);
    }

    public void setListener(ScanQrCodeListener listener)
    {
        m_listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        if (m_listener != null)
            m_listener.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (m_listener != null)
            m_listener.surfaceDestroyed(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        if (m_listener != null)
            m_listener.surfaceChanged(holder, format, width, height);
    }
}
