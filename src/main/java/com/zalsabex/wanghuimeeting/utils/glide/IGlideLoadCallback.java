/*
 * Outcome callback for the bitmap overload of ILoader.loadLocal.
 */
package com.zalsabex.wanghuimeeting.utils.glide;

/**
 * 图片加载后结果的回调
 */
public interface IGlideLoadCallback {
    void onSuccess();
    void onFail(Throwable e);
}
