/*
 * Callback that receives each encoded screen-share frame together with its frame attributes.
 */
package com.ZalteRio.InterfaceZalteRio;

import com.base.include.FrameAttribute;

public interface IScreenShareCaptureSink {
    int OnScrshareEncdata(byte[] data, byte datatype, byte[] extendata, int extendlen, FrameAttribute frameattr);
}
