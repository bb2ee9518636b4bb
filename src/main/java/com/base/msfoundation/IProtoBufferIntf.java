package com.base.msfoundation;

/**
 * 序列化接口
 */
public abstract class IProtoBufferIntf {
    /**
     * 序列化
     *
     * @param s
     */
    abstract public void serialize(MSProtoBuffer s);

    /**
     * 反序列化
     *
     * @param s
     */
    abstract public void unserialize(MSProtoBuffer s);
}
