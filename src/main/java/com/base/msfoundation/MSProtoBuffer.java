/*
 * Reads and writes primitive values, UTF-8 strings and variable-length counts through a byte
 * array, moving one shared cursor (m_lCurPos) that is bounded by a logical length rather than by
 * the array's size. A buffer is in load or store mode, set by init. The typed read and write
 * methods turn values into byte arrays via ProtoBufferByteConvert and pass them to readBytes or
 * writeBytes, which funnel into copyBuffer, where checkBuffer vets the range before the cursor
 * moves. Strings carry either a 4-byte int length or a compact 1-to-5-byte prefix from
 * writeLength, and the static helpers encode the same formats at an explicit offset without
 * touching any cursor.
 */
package com.base.msfoundation;

/**
 * 可以序列化的值
 */
public class MSProtoBuffer {
    /**
     * checkBuffer puts -65536 (the value of ERROR_READ_BUF) into its exception text in load mode,
     * and -65535 (ERROR_WRITE_BUF) in store mode.
     */
    public static final int ERROR_READ_BUF = -65536;
    public static final int ERROR_READ_BUF_COPY = -65534;
    public static final int ERROR_READ_BYTE = -65532;
    public static final int ERROR_WRITE_BUF = -65535;
    public static final int ERROR_WRITE_BUF_COPY = -65533;
    public static final int ERROR_WRITE_BYTE = -65531;

    protected byte[] m_pBuf;    //需要插入的数据
    /**
     * The logical end used by every bounds check; it may be smaller than m_pBuf.length, and
     * cursor-based methods never reach bytes past it.
     */
    protected int m_lBufLen;    //数据长度
    /**
     * Stays within 0..m_lBufLen, because only init (resetting it to 0) and copyBuffer (after
     * checkBuffer passes) assign it.
     */
    protected int m_lCurPos;    //当前值
    protected boolean m_bLoad;  //true 读取，false 写入

    /**
     * 构建
     *
     * @param pBuf
     * @param lLen
     * @param bLoad
     */
    public MSProtoBuffer(byte[] pBuf, int lLen, boolean bLoad) {
        init(pBuf, lLen, bLoad);
    }

    /**
     * 初始化
     *
     * @param pBuf
     * @param lLen
     * @param bLoad
     */
    public void init(byte[] pBuf, int lLen, boolean bLoad) {
        // init can rebind an existing instance to a new array and mode, and it resets the cursor
        // to 0 so that no earlier position carries over.
        this.m_pBuf = pBuf;
        this.m_lCurPos = 0;
        this.m_lBufLen = lLen;
        this.m_bLoad = bLoad;
    }

    public byte[] getData() {
        // Returns the backing array itself, so bytes written in store mode are visible through it;
        // its length may exceed m_lBufLen, and tell() gives the cursor.
        return this.m_pBuf;
    }

    public void checkBuffer(int lNewPos, int ulSize) {
        // The sum is widened to long so that a large position plus a size cannot wrap to a
        // negative int and pass the test; e.g. with m_lBufLen 100, checkBuffer(98, 2) passes and
        // checkBuffer(98, 3) throws. Ending exactly at m_lBufLen is allowed.
        if (lNewPos < 0 || ulSize < 0 || ((long) lNewPos + ulSize) > this.m_lBufLen) {
            int lError = (this.m_bLoad ? -65536 : -65535);
            String strError = new String("MSProtBuffer error=");
            strError += lError;
            throw new IndexOutOfBoundsException(strError);
        }
    }

    public void copyBuffer(int lOffset, int ulSize, byte[] pIOData) {
        // lOffset is relative to the cursor; the check runs before the cursor is assigned, so a
        // failed move leaves the position unchanged and copies nothing.
        int lNewPos = this.m_lCurPos + lOffset;
        checkBuffer(lNewPos, ulSize);
        // The cursor advances before the copy; a null pIOData therefore only repositions, which is
        // how seek and skip move.
        this.m_lCurPos = lNewPos + ulSize;
        if (pIOData != null) {
            if (this.m_bLoad) {
                // In load mode the destination index is lOffset; every caller in this class that
                // supplies an array passes lOffset 0, so data lands at the start of pIOData.
                System.arraycopy(this.m_pBuf, lNewPos, pIOData, lOffset, ulSize);
            } else {
                System.arraycopy(pIOData, 0, this.m_pBuf, lNewPos, ulSize);
            }
        }
    }

    /**
     * 是否是load
     *
     * @return
     */
    public final boolean isLoading() {
        return m_bLoad;
    }

    /**
     * 取反
     *
     * @return
     */
    public final boolean isStoring() {
        return !m_bLoad;
    }

    /**
     * 读取
     */
    public void readBytes(byte[] pData, int ulSize) {
        try {
            if (!this.m_bLoad) {
                int lError = -65531;
                String strError = new String("MSProtBuffer error=");
                strError += lError;
                throw new Exception(strError);
            }
        } catch (Exception e) {
        }
        // A zero size returns without touching the cursor or pData.
        if (ulSize != 0) {
            copyBuffer(0, ulSize, pData);
        }
    }

    /**
     * 写操作，将pData数组的数据ulSize长，写入到m_pBuf相应位置
     */
    public void writeBytes(byte[] pData, int ulSize) {
        try {
            if (this.m_bLoad) {
                int lError = -65532;
                String strError = new String("MSProtBuffer error=");
                strError += lError;
                throw new Exception(strError);
            }
        } catch (Exception e) {

        }
        // As in readBytes, writing zero bytes leaves the cursor and m_pBuf untouched.
        if (ulSize != 0) {
            copyBuffer(0, ulSize, pData);
        }
    }

    /**
     * 定位信息
     *
     * @param lNewPos
     * @return
     */
    public int seek(int lNewPos) {
        int lOldPos = this.m_lCurPos;
        // The target is turned into an offset from the cursor; e.g. at position 10, seek(4) passes
        // -6, which lands on 4 and returns 10. A target below 0 or past m_lBufLen throws and the
        // cursor stays where it was.
        copyBuffer(lNewPos - this.m_lCurPos, 0, null);
        return lOldPos;
    }

    public void skip(int lOffset) {
        // Moves the cursor by lOffset (a negative value moves back) without copying; a result out
        // of range throws IndexOutOfBoundsException and leaves the cursor in place.
        copyBuffer(lOffset, 0, null);
    }

    public int tell() {
        return m_lCurPos;
    }

    public int getUnusedSize() {
        // Never negative, because the cursor never passes m_lBufLen.
        return m_lBufLen - m_lCurPos;
    }

    public String readString(boolean bFixedLen) {
        int lLen;

        // read the string length
        if (bFixedLen) {
            // The fixed form is a 4-byte int from readInt; the other form is the compact prefix
            // decoded by readLength.
            lLen = this.readInt();
        } else {
            lLen = this.readLength();
        }
        // check against the buffer size
        this.checkBuffer(this.m_lCurPos, lLen);

        // read the data amount
        byte[] pData = new byte[lLen];
        readBytes(pData, lLen);

        String s = "";
        try {
            // A zero length yields an empty array and so an empty string; the String constructor
            // replaces malformed UTF-8 sequences with replacement characters.
            s = new String(pData, "UTF-8");
        } catch (Exception e) {
        }
        return s;
    }

    //注意:长度超过缓冲区时抛出IndexOutOfBoundsException,不写入任何数据.
    public void writeString(String str, boolean bFixedLen) {
        try {
            // A null str throws NullPointerException here, which the generic catch below absorbs,
            // so nothing is written; only IndexOutOfBoundsException is rethrown.
            byte[] bUtf8 = str.getBytes("UTF-8");
            // Room for the prefix plus the payload is checked up front, sized with getLengthSBC to
            // match what writeLength will emit; e.g. a 200-byte string needs 2 + 200 bytes in
            // compact form or 4 + 200 in fixed form.
            this.checkBuffer(this.m_lCurPos, (bFixedLen ? 4 : getLengthSBC(bUtf8.length)) + bUtf8.length);
            if (bFixedLen) {
                writeInt(bUtf8.length);
            } else {
                writeLength(bUtf8.length);
            }
            // An empty string writes only its zero length prefix.
            if (!str.isEmpty()) {
                writeBytes(bUtf8, bUtf8.length);
            }
        } catch (IndexOutOfBoundsException e) {
            throw e;
        } catch (Exception e) {

        }
    }

    /**
     * 读取数据长度
     */
    public int readLength() {
        // Decodes the prefix made by writeLength: the first byte's range gives how many bytes
        // follow (0-127 none, 128-191 one, 192-223 two, 224-239 three, 240 four), and its
        // remaining low bits are the value's top bits. lenBytes gathers the prefix bytes so that
        // each can be read as unsigned.
        byte[] lenBytes = new byte[5];
        readBytes(lenBytes, 1);
        int len0 = ByteConvert.bytesToUbyte(lenBytes, 0);


        if (len0 > 127) {
            if (len0 <= 191) {
                byte[] curByte = new byte[1];
                readBytes(curByte, 1);

                System.arraycopy(curByte, 0, lenBytes, 1, 1);
                // Example: the bytes 0x81, 0x2C give 0x81 & 0x3F = 1, then 1 << 8 = 256, plus 44 =
                // 300.
                len0 = ByteConvert.bytesToUbyte(lenBytes, 0) & 0x3f;
                len0 = len0 << 8;
                len0 = len0 + ByteConvert.bytesToUbyte(lenBytes, 1);
            } else if (len0 <= 223) {
                byte[] curByte = new byte[2];
                readBytes(curByte, 2);

                System.arraycopy(curByte, 0, lenBytes, 1, 2);
                // Example: 0xC1, 0x86, 0xA0 give 1, then 1 << 8 + 0x86 = 390, then 390 << 8 + 0xA0
                // = 100000.
                len0 = ByteConvert.bytesToUbyte(lenBytes, 0) & 0x1f;
                len0 = len0 << 8;
                len0 = len0 + ByteConvert.bytesToUbyte(lenBytes, 1);
                len0 = len0 << 8;
                len0 = len0 + ByteConvert.bytesToUbyte(lenBytes, 2);
            } else if (len0 <= 239) {
                byte[] curByte = new byte[3];
                readBytes(curByte, 3);

                System.arraycopy(curByte, 0, lenBytes, 1, 3);
                // The low four bits plus three more bytes give up to 28 bits, matching the
                // 268435455 limit in writeLength.
                len0 = ByteConvert.bytesToUbyte(lenBytes, 0) & 0x0F;
                len0 = len0 << 8;
                len0 = len0 + ByteConvert.bytesToUbyte(lenBytes, 1);
                len0 = len0 << 8;
                len0 = len0 + ByteConvert.bytesToUbyte(lenBytes, 2);
                len0 = len0 << 8;
                len0 = len0 + ByteConvert.bytesToUbyte(lenBytes, 3);
            } else if (len0 == 240) {
                byte[] curByte = new byte[4];
                readBytes(curByte, 4);

                System.arraycopy(curByte, 0, lenBytes, 1, 4);
                // After marker 240 the first byte contributes nothing, and the next four bytes
                // form the full 32-bit value, high byte first; values above 0x7FFFFFFF come out
                // negative as an int.
                len0 = ByteConvert.bytesToUbyte(lenBytes, 1);
                len0 = len0 << 8;
                len0 = len0 + ByteConvert.bytesToUbyte(lenBytes, 2);
                len0 = len0 << 8;
                len0 = len0 + ByteConvert.bytesToUbyte(lenBytes, 3);
                len0 = len0 << 8;
                len0 = len0 + ByteConvert.bytesToUbyte(lenBytes, 4);
            } else {
                // First bytes 241-255 decode to length 0 after only that one byte has been
                // consumed.
                len0 = 0;
                int lError = -65536;
                try {
                    String strError = new String("MSProtBuffer error=");
                    strError += lError;
                    throw new Exception(strError);
                } catch (Exception e) {

                }
            }
        }

        return len0;
    }

    // １：只能表示　127　以内的数值，　１个字节； 　第一个字节最高位为０;
    // ２：可表示 　16383,16384个数值（约等于１万五），　使用２个字节； 　第一个字节最高位为 1，第二位为０;
    // ３：可表示 2097151 个数值（约等于 200 万）；　使用３个字节，第一个字节的最高两位为１，第三位为０;
    // ４：可表示 268435455 个数值（约２亿多），　使用４个字节，第一个字节的最高三位为１，第四位为０;
    // ５：　第一个字节为 0xF0，后面４个字节可表示４２亿个数值；
    public int writeLength(int len) {
        // Returns how many bytes were written, which equals getLengthSBC(len). Example: 300 is
        // 0x012C, so the two-byte branch emits 0x81 (0x01 + 128) and then 0x2C.
        int count = 0;
        byte[] lenBytes = new byte[5];
        // A negative len also passes this test and is stored as its low byte alone.
        if (len <= 127) {
            lenBytes[count++] = (byte) (len);
        } else if (len <= 16383) {
            lenBytes[count++] = (byte) (((len & 0xFF00) >> 8) + 128);
            lenBytes[count++] = (byte) (len & 0xFF);
        } else if (len <= 2097151) {
            lenBytes[count++] = (byte) (((len & 0x00FF0000) >> 16) + 192);
            lenBytes[count++] = (byte) ((len & 0xFF00) >> 8);
            lenBytes[count++] = (byte) (len & 0xFF);
        } else if (len <= 268435455) {
            // Adding 224 marks a four-byte prefix; since len is at most 0x0FFFFFFF here, the top
            // byte is at most 0x0F and leaves the marker bits intact.
            lenBytes[count++] = (byte) (((len & 0xFF000000) >> 24) + 224);
            lenBytes[count++] = (byte) ((len & 0x00FF0000) >> 16);
            lenBytes[count++] = (byte) ((len & 0xFF00) >> 8);
            lenBytes[count++] = (byte) (len & 0xFF);
        } else {
            lenBytes[count++] = (byte) (240);
            lenBytes[count++] = (byte) ((len & 0xFF000000) >> 24);
            lenBytes[count++] = (byte) ((len & 0x00FF0000) >> 16);
            lenBytes[count++] = (byte) ((len & 0xFF00) >> 8);
            lenBytes[count++] = (byte) (len & 0xFF);
        }

        // All prefix bytes go out in one writeBytes call at the cursor.
        writeBytes(lenBytes, count);

        return count;
    }

    //字节序列依次对调
    public static void swap(byte[] pData, int size) {
        byte chTemp;
        // Reverses the first size bytes in place; e.g. {1,2,3,4} becomes {4,3,2,1}, and with an
        // odd size the middle byte stays put.
        for (int i = 0; i < size / 2; i++) {
            chTemp = pData[i];
            pData[i] = pData[size - 1 - i];
            pData[size - 1 - i] = chTemp;
        }
    }

    //从字节数组读取相应数据
    public static boolean readBool(byte[] pBuf, int off) {
        // Any nonzero byte counts as true here, whereas the instance readBool returns true only
        // for the byte value 1.
        byte value = pBuf[off++];
        if (value == (byte) 0) {
            return false;
        } else {
            return true;
        }
    }

    public static byte readByte(byte[] pBuf, int off) {
        return pBuf[off];
    }

    /**
     * The static readers copy a fixed-width slice starting at off and decode it with the same
     * ProtoBufferByteConvert calls as the cursor readers; they neither check m_lBufLen nor advance
     * anything, so the caller tracks off.
     */
    public static short readShort(byte[] pBuf, int off) {
        byte[] sRead = new byte[2];
        System.arraycopy(pBuf, off, sRead, 0, 2);
        return ProtoBufferByteConvert.bytesToShort(sRead);
    }

    public static int readInt(byte[] pBuf, int off) {
        byte[] sRead;
        sRead = new byte[4];
        System.arraycopy(pBuf, off, sRead, 0, 4);
        return ProtoBufferByteConvert.bytesToInt(sRead);
    }

    public static long readLong(byte[] pBuf, int off) {
        byte[] sRead = new byte[8];
        System.arraycopy(pBuf, off, sRead, 0, 8);
        return ProtoBufferByteConvert.bytesToLong(sRead);
    }

    public static float readFloat(byte[] pBuf, int off) {
        byte[] sRead = new byte[4];
        System.arraycopy(pBuf, off, sRead, 0, 4);
        return ProtoBufferByteConvert.byteToFloat(sRead);
    }

    public static double readDouble(byte[] pBuf, int off) {
        byte[] sRead = new byte[8];
        System.arraycopy(pBuf, off, sRead, 0, 8);
        return ProtoBufferByteConvert.bytesToDouble(sRead);
    }

    /**
     * 读取长度的相关信息
     *
     * @param pBuf
     * @param off
     * @return
     */
    public static int readLength(byte[] pBuf, int off) {
        // Uses the same decoding as the instance readLength but reads from pBuf at off; it returns
        // only the value, not how many bytes it consumed, and reading past the array end throws
        // ArrayIndexOutOfBoundsException.
        int len0 = 0;
        byte[] length = new byte[5];

        length[0] = pBuf[off++];
        len0 = ByteConvert.bytesToUbyte(length, 0);
        if (len0 <= 127) {
            len0 = len0;
        } else if (len0 <= 191) {
            length[1] = pBuf[off++];
            len0 = ByteConvert.bytesToUbyte(length, 0) & 0x3F;
            len0 = len0 << 8;
            len0 = len0 + ByteConvert.bytesToUbyte(length, 1);
        } else if (len0 <= 223) {
            length[1] = pBuf[off++];
            length[2] = pBuf[off++];
            len0 = ByteConvert.bytesToUbyte(length, 0) & 0x1F;
            len0 = len0 << 8;
            len0 = len0 + ByteConvert.bytesToUbyte(length, 1);
            len0 = len0 << 8;
            len0 = len0 + ByteConvert.bytesToUbyte(length, 2);
        } else if (len0 <= 239) {
            length[1] = pBuf[off++];
            length[2] = pBuf[off++];
            length[3] = pBuf[off++];
            len0 = ByteConvert.bytesToUbyte(length, 0) & 0x0F;
            len0 = len0 << 8;
            len0 = len0 + ByteConvert.bytesToUbyte(length, 1);
            len0 = len0 << 8;
            len0 = len0 + ByteConvert.bytesToUbyte(length, 2);
            len0 = len0 << 8;
            len0 = len0 + ByteConvert.bytesToUbyte(length, 3);
        } else if (len0 == 240) {
            length[1] = pBuf[off++];
            length[2] = pBuf[off++];
            length[3] = pBuf[off++];
            length[4] = pBuf[off++];
            len0 = ByteConvert.bytesToUbyte(length, 1);
            len0 = len0 << 8;
            len0 = len0 + ByteConvert.bytesToUbyte(length, 2);
            len0 = len0 << 8;
            len0 = len0 + ByteConvert.bytesToUbyte(length, 3);
            len0 = len0 << 8;
            len0 = len0 + ByteConvert.bytesToUbyte(length, 4);
        } else {
            // First bytes 241-255 decode to 0 here as well.
            len0 = 0;
        }
        return len0;
    }

    /**
     * 写入长度的相关信息
     *
     * @param pBuf
     * @param off
     * @param len
     * @return
     */
    public static int writeLength(byte[] pBuf, int off, int len) {
        // Writes the same encoding as the instance writeLength directly at off and returns the
        // byte count so the caller can advance; e.g. 100000 (0x0186A0) becomes 0xC1, 0x86, 0xA0
        // and the method returns 3.
        if (len <= 127) {
            pBuf[off + 0] = (byte) (len);
            return 1;
        } else if (len <= 16383) {
            pBuf[off + 0] = (byte) (((len & 0xFF00) >> 8) + 128);
            pBuf[off + 1] = (byte) (len & 0xFF);
            return 2;
        } else if (len <= 2097151) {
            pBuf[off + 0] = (byte) (((len & 0x00FF0000) >> 16) + 192);
            pBuf[off + 1] = (byte) ((len & 0xFF00) >> 8);
            pBuf[off + 2] = (byte) (len & 0xFF);

            return 3;
        } else if (len <= 268435455) {
            pBuf[off + 0] = (byte) (((len & 0xFF000000) >> 24) + 224);
            pBuf[off + 1] = (byte) ((len & 0x00FF0000) >> 16);
            pBuf[off + 2] = (byte) ((len & 0xFF00) >> 8);
            pBuf[off + 3] = (byte) (len & 0xFF);

            return 4;
        } else {
            pBuf[off + 0] = (byte) (240);
            pBuf[off + 1] = (byte) ((len & 0xFF000000) >> 24);
            pBuf[off + 2] = (byte) ((len & 0x00FF0000) >> 16);
            pBuf[off + 3] = (byte) ((len & 0xFF00) >> 8);
            pBuf[off + 4] = (byte) (len & 0xFF);

            return 5;
        }
    }

    //写入字节数据
    public static int writeByte(byte[] pBuf, int off, byte b) {
        // Each static writer returns the number of bytes it stored, for the caller to add to off.
        pBuf[off] = b;
        return 1;
    }

    public static int writeBool(byte[] pBuf, int off, boolean b) {
        if (b) {
            pBuf[off] = 1;
        } else {
            pBuf[off] = 0;
        }
        return 1;
    }

    public static int writeShort(byte[] pBuf, int off, short s) {
        byte[] sWrite = ProtoBufferByteConvert.shortToBytes(s);
        System.arraycopy(sWrite, 0, pBuf, off, 2);
        return 2;
    }

    public static int writeInt(byte[] pBuf, int off, int i) {
        byte[] sWrite = ProtoBufferByteConvert.intToBytes(i);
        System.arraycopy(sWrite, 0, pBuf, off, 4);
        return 4;
    }

    public static int writeLong(byte[] pBuf, int off, long l) {
        byte[] sWrite = ProtoBufferByteConvert.longToBytes(l);
        System.arraycopy(sWrite, 0, pBuf, off, 8);
        return 8;
    }

    public static int writeFloat(byte[] pBuf, int off, float f) {
        byte[] sWrite = ProtoBufferByteConvert.floatToByte(f);
        System.arraycopy(sWrite, 0, pBuf, off, 4);
        return 4;
    }

    public static int writeDouble(byte[] pBuf, int off, double d) {
        byte[] sWrite = ProtoBufferByteConvert.doubleToBytes(d);
        System.arraycopy(sWrite, 0, pBuf, off, 8);
        return 8;
    }

    /**
     * write type to output buffer
     */
    public void writeBool(boolean b) {
        // true is stored as 1 and false as 0, as one byte at the cursor.
        byte[] bWrite = new byte[1];
        if (b) {
            bWrite[0] = 1;
        } else {
            bWrite[0] = 0;
        }
        writeBytes(bWrite, 1);
    }

    public void writeByte(byte b) {
        byte[] bWrite = {b};
        writeBytes(bWrite, 1);
    }

    public void writeShort(short s) {
        // The fixed-width writers convert through ProtoBufferByteConvert and push exactly 2, 4 or
        // 8 bytes through writeBytes, so the cursor advances by that width; the readers below
        // mirror these widths.
        byte[] sWrite = ProtoBufferByteConvert.shortToBytes(s);
        writeBytes(sWrite, 2);
    }

    public void writeChar(char s) {
        // A char takes 2 bytes, the same width as a short.
        byte[] sWrite = ProtoBufferByteConvert.charToBytes(s);
        writeBytes(sWrite, 2);
    }

    public void writeInt(int l) {
        byte[] lWrite = ProtoBufferByteConvert.intToBytes(l);
        writeBytes(lWrite, 4);
    }

    public void writeLong(long l) {
        byte[] lWrite = ProtoBufferByteConvert.longToBytes(l);
        writeBytes(lWrite, 8);
    }

    public void writeFloat(float f) {
        byte[] lWrite = ProtoBufferByteConvert.floatToByte(f);
        writeBytes(lWrite, 4);
    }

    public void writeDouble(double d) {
        byte[] lWrite = ProtoBufferByteConvert.doubleToBytes(d);
        writeBytes(lWrite, 8);
    }

    public void writeClass(IProtoBufferIntf os) {
        // The object writes its fields by calling back into this buffer, so they land at the
        // current cursor in the order it writes them; reading them back with readClass needs an
        // unserialize that reads the same fields in the same order.
        os.serialize(this);
    }

    /**
     * read type from input buffer
     */
    public boolean readBool() {
        boolean b;
        byte[] bRead = new byte[1];
        readBytes(bRead, 1);
        // Only the byte value 1 yields true; any other byte, such as 2 or 0xFF, reads as false.
        if (bRead[0] == 1) {
            b = true;
        } else {
            b = false;
        }
        return b;
    }

    public byte readByte() {
        byte[] byRead = new byte[1];
        readBytes(byRead, 1);
        return byRead[0];
    }

    public short readShort() {
        byte[] sRead = new byte[2];
        readBytes(sRead, 2);
        return ProtoBufferByteConvert.bytesToShort(sRead);
    }

    public char readChar() {
        byte[] sRead = new byte[2];
        readBytes(sRead, 2);
        return ProtoBufferByteConvert.bytesToChar(sRead);
    }

    public int readInt() {
        byte[] lRead = new byte[4];
        readBytes(lRead, 4);
        return ProtoBufferByteConvert.bytesToInt(lRead);
    }

    public long readLong() {
        byte[] lRead = new byte[8];
        readBytes(lRead, 8);
        return ProtoBufferByteConvert.bytesToLong(lRead);
    }

    public float readFloat() {
        byte[] fRead = new byte[4];
        readBytes(fRead, 4);
        return ProtoBufferByteConvert.byteToFloat(fRead);
    }

    public double readDouble() {
        byte[] dRead = new byte[8];
        readBytes(dRead, 8);
        return ProtoBufferByteConvert.bytesToDouble(dRead);
    }

    public void readClass(IProtoBufferIntf os) {
        os.unserialize(this);
    }

    public static int getLengthSBC(int len) {
        // Uses the same thresholds as writeLength, so it gives the prefix size in bytes: e.g. 127
        // gives 1, 128 gives 2 and 16384 gives 3.
        if (len <= 127) {
            return 1;
        } else if (len <= 16383) {
            return 2;
        } else if (len <= 2097151) {
            return 3;
        } else if (len <= 268435455) {
            return 4;
        } else {
            return 5;
        }
    }

    public static int getStringSBC(String str, boolean bFixedLen) {
        int i = 0;
        try {
            // Counts UTF-8 bytes, not chars: "中" is 3 bytes, so the compact form needs 3 + 1 = 4
            // and the fixed form 3 + 4 = 7. A null str throws inside the try and the method
            // returns 0.
            byte[] bUtf8 = str.getBytes("UTF-8");
            int nStringLen = bUtf8.length;
            i = bFixedLen ? nStringLen + 4 : nStringLen + getLengthSBC(nStringLen);
        } catch (Exception e) {

        }
        return i;
    }
}
