/*
 * Wraps a native drawer from the ms2 library. Open creates it once for a source and window size
 * and keeps the view. Draw renders each frame onto that view's current surface, and Close destroys
 * the drawer so that Open can run again.
 */
package com.norvira;

import android.view.Surface;
import android.view.SurfaceView;

/**
 * Draws I420 frames fitted into the view, keeping their aspect ratio, centred.
 */
public class MSDraw {

    private int m_handle = 0;
    SurfaceView m_view = null;

    public native int xCreate(int src_w, int src_h, int win_w, int win_h);

    public native void xDestroy(int handle);

    public native void xDraw(int handle, Surface surface, byte[] yuv);

    static {
        System.loadLibrary("ms2");
    }

    public void Open(SurfaceView view, int src_w, int src_h, int win_w, int win_h) {
        // A second Open is ignored until Close resets the handle.
        if (m_handle != 0)
            return;

        m_handle = xCreate(src_w, src_h, win_w, win_h);
        m_view = view;
    }

    public void Draw(byte[] yuv) {
        if (m_handle != 0) {
            // The surface is fetched from the view's holder on every draw rather than cached.
            xDraw(m_handle, m_view.getHolder().getSurface(), yuv);
        }
    }

    public void Close() {
        if (m_handle != 0) {
            xDestroy(m_handle);
            m_handle = 0;
        }
    }
}
