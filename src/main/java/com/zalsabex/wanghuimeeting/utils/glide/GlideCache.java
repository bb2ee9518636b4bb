/*
 * Glide module that decodes images as RGB_565, which uses two bytes per pixel instead of four and
 * has no alpha. It keeps a disk cache of up to 100,000,000 bytes (about 95 MiB) in a GlideCache
 * folder under the product's file root. It registers no extra components.
 */
package com.zalsabex.wanghuimeeting.utils.glide;

import android.content.Context;

import com.base.include.WHProductInfo;
import com.base.msfoundation.WHGlobalFunc;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class GlideCache implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);

        String downloadDirectoryPath = WHGlobalFunc.getFilePath(WHProductInfo.getFileRootPath(0),"GlideCache");
        // 设置磁盘缓存
        int cacheSize = 100 * 1000 * 1000;
        builder.setDiskCache(new DiskLruCacheFactory(downloadDirectoryPath, cacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
