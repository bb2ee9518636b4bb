/*
 * Converts fixed-width primitives to and from byte arrays through a little-endian ByteBuffer.
 * Encoders allocate an array of exactly the type's size. Decoders wrap the given array and read
 * from index 0.
 */
package com.base.msfoundation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * MSProtoBuffer 定长类型与字节数组互转，统一使用小端字节序（低字节在前）
 */
public class ProtoBufferByteConvert {

    private static ByteBuffer wrap(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer allocate(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Example: (short) 0x1234 becomes {0x34, 0x12}, with the low byte first.
     */
    public static byte[] shortToBytes(short s) {
        return allocate(2).putShort(s).array();
    }

    /**
     * A char takes two bytes here, the same as a short, but it is read back unsigned.
     */
    public static byte[] charToBytes(char c) {
        return allocate(2).putChar(c).array();
    }

    public static byte[] intToBytes(int i) {
        return allocate(4).putInt(i).array();
    }

    public static byte[] longToBytes(long l) {
        return allocate(8).putLong(l).array();
    }

    public static byte[] floatToByte(float f) {
        return allocate(4).putFloat(f).array();
    }

    public static byte[] doubleToBytes(double d) {
        return allocate(8).putDouble(d).array();
    }

    /**
     * Reads only the first two bytes and ignores any extra ones. An array shorter than the type
     * throws BufferUnderflowException, and the same holds for the other decoders.
     */
    public static short bytesToShort(byte[] b) {
        return wrap(b).getShort();
    }

    public static char bytesToChar(byte[] b) {
        return wrap(b).getChar();
    }

    public static int bytesToInt(byte[] b) {
        return wrap(b).getInt();
    }

    public static long bytesToLong(byte[] b) {
        return wrap(b).getLong();
    }

    public static float byteToFloat(byte[] b) {
        return wrap(b).getFloat();
    }

    public static double bytesToDouble(byte[] b) {
        return wrap(b).getDouble();
    }
}
