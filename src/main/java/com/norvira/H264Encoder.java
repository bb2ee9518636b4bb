/*
 * Java wrapper over a native H.264 encoder loaded from the ms2 library. X264Open stores the native
 * handle and the frame size, X264Encode passes frames through while the handle is non-zero, and
 * X264Close frees the encoder and zeroes the handle.
 */
package com.norvira;

/**
 * Encodes I420 frames of the size given to X264Open; a new size needs a new encoder.
 */
public class H264Encoder {
    //c语言句柄
    int m_handle = 0;
    int m_iWidth = 0;
    int m_iHeight = 0;

    public native int Open(int width, int height, int bitrate, int keyint, int fps);
    public native int Close(int iHandle);
    /**
     * Returns the encoded length in the low 24 bits, with 0x01000000 set for a key frame; 0 when
     * nothing was written to out.
     */
    public native int Encode(int iHandle, byte[] yuv, byte[] out, int forceKey);

    static {
        System.loadLibrary("ms2");
    }

    public void X264Open(int width, int height, int bitrate, int keyint, int fps) {
        m_handle = Open(width, height, bitrate, keyint, fps);
        m_iWidth = width;
        m_iHeight = height;
    }

    public int X264Encode(byte[] yuv, byte[] out, int forceKey) {
        // A zero handle means there is no live encoder, so encoding reports nothing written
        // instead of calling native code.
        if (m_handle == 0)
            return 0;
        return Encode(m_handle, yuv, out, forceKey);
    }

    public int getX264EncodetWidth() {
        return m_iWidth;
    }

    public int getX264EncodeHeight() {
        return m_iHeight;
    }

    public void X264Close() {
        if (m_handle != 0) {
            Close(m_handle);
            // Zeroing the handle turns a second close and any later encode into no-ops.
            m_handle = 0;
        }
    }
}
