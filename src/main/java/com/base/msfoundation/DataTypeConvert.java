package com.base.msfoundation;

/**
 * 数据类型转换定义
 */
public class DataTypeConvert {
    /**
     * 2字节无符号转换为Java4字节无符号
     *
     * @param s
     * @return
     */
    public static int shortToInt(short s) {
        int i = 0;
        // Masking with 0xFFFF drops the sign extension, so (short)-1 gives 65535.
        i = 0xFFFF & s;
        return i;
    }

    /**
     * 4字节整数与全1按位与，返回原值
     *
     * @param i
     * @return
     */
    public static int intToLong(int i) {
        int l = 0;
        l = i & 0xFFFFFFFF;
        return l;
    }
}
