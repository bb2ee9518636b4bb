/*
 * Native audio routines in the ms2 library. Create returns a handle for a sample rate, AddNode
 * returns per-node ids under that handle, and WriteData and GetData move audio. Device names are
 * written into caller byte arrays.
 */
package com.norvira;

public class AudioStream {
    public native int Create(int iSampleRate);
    public native void Destroy(int iHandle);
    public native int AddNode(int iHandle);
    public native void RemoveNode(int iHandle, int node_id);
    public native void WriteData(int iHandle, int node_id, byte[] wave, int len);
    public native int GetData(int iHandle, byte[] wave);
    public native int GetMax(int iHandle, int node_id);
    public native int GetLocalMax(int iHandle);
    public native int GetCaptureName(int iHandle,byte[] name);
    public native int GetPlayName(int iHandle,byte[] name);
    static {
        System.loadLibrary("ms2");
    }
}
