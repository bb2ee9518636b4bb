/*
 * Draws YUV frames onto a SurfaceView through a native scaler from ms2. Open creates the native
 * handle, rounds the window size up to a multiple of 4, and computes a percentage scale and
 * offsets that fit the source centred in the window. Draw either uses those stored values or takes
 * explicit ones. Close frees the handle so Open can run again. Draw does nothing while the handle
 * is 0.
 */
package com.norvira;

import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

public class MSDrawScale {

    private int m_handle = 0;
    SurfaceView m_view = null;
    int m_win_w = 0;
    int m_win_h = 0;
    int m_src_w = 0;
    int m_src_h = 0;
    int m_scale1 = 0;
    int m_dx1 = 0;
    int m_dy1 = 0;
    int m_scale2 = 0;
    int m_dx2 = 0;
    int m_dy2 = 0;


    public native int xCreate(int src_w, int src_h, int win_w, int win_h);

    public native void xDestroy(int handle);

    public native void xDraw(int handle, Surface surface, byte[] yuv, int dx, int dy, int scale);


    static {
        System.loadLibrary("ms2");
    }


    public void Open(SurfaceView view, int src_w, int src_h, int win_w, int win_h) {
        // A second Open is ignored until Close runs, so changing sizes needs Close then Open.
        if (m_handle != 0)
            return;

        // Rounds up to a multiple of 4, for example 638 becomes 640 and 640 stays 640.
        m_win_w = (win_w + 3) / 4 * 4;
        m_win_h = (win_h + 3) / 4 * 4;
        m_src_w = src_w;
        m_src_h = src_h;
        m_handle = xCreate(src_w, src_h, m_win_w, m_win_h);
        m_view = view;


        // fit the source into the window keeping its aspect ratio, centered
        int f1 = m_win_w * 100 / m_src_w;
        int f2 = m_win_h * 100 / m_src_h;

        // The smaller factor wins. For src 640x480 and window 1280x720, f1=200 and f2=150, so the
        // scale is 150 with target 960x720, dx=(1280-960)/2=160 and dy=0.
        if (f1 >= f2) {
            m_scale1 = f2;
            int target_w = m_src_w * m_win_h / m_src_h;
            int target_h = m_src_h * m_win_h / m_src_h;
            m_dx1 = (m_win_w - target_w) / 2;
            m_dy1 = (m_win_h - target_h) / 2;
        } else {
            m_scale1 = f1;
            int target_w = m_src_w * m_win_w / m_src_w;
            int target_h = m_src_h * m_win_w / m_src_w;
            m_dx1 = (m_win_w - target_w) / 2;
            m_dy1 = (m_win_h - target_h) / 2;
        }

        String str = "dx = " + m_dx1 + " dy = " + m_dy1 + " Scale = " + m_scale1;

        Log.e("MSDrawScale", str);
    }

    public void Draw(byte[] yuv, int dx, int dy, float scale) {
        if (m_handle != 0) {
            // A float scale of 1.5 is passed as 150000, unlike the no-argument Draw, which passes
            // m_scale1 unchanged.
            int i_scale = (int) (100000 * scale);
            xDraw(m_handle, m_view.getHolder().getSurface(), yuv, dx, dy, i_scale);
        }
    }

    public void Draw(byte[] yuv) {
        if (m_handle != 0) {
            xDraw(m_handle, m_view.getHolder().getSurface(), yuv, m_dx1, m_dy1, m_scale1);
        }
    }

    public void Close() {
        // Zeroing the handle makes later Draw calls no-ops and lets Open create a new native
        // scaler.
        if (m_handle != 0) {
            xDestroy(m_handle);
            m_handle = 0;
        }
    }

}
