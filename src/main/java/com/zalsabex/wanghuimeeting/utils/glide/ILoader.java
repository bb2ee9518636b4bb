/*
 * Image-loading contract reached through WHPicLoader, which returns a GlideLoader. Each load
 * method fills an ImageView from one source. The round argument becomes r in GlideLoader: 0 means
 * no shape, 1000 a circle, and any other value a corner radius. Options holds the placeholder and
 * error drawables.
 */
package com.zalsabex.wanghuimeeting.utils.glide;

import android.content.Context;
import android.widget.ImageView;

import com.wh2007.whmeeting.R;

public interface ILoader
{
    void init(Context context);

    //网络路径加载
    void loadNet(ImageView imageView,String url,Options options);

    //网络路径加载
    void loadNet(ImageView imageView,String url,Options options,int round);

    //资源文件加载
    void loadResource(ImageView imageView, int resId, Options options);

    //资源文件加载
    void loadResource(ImageView imageView, int resId, Options options,int round);

    //assets文件加载
    void loadAssets(ImageView imageView,String name,Options options);

    //sdcard文件
    void loadLocal(ImageView imageView, String filepath, Options options);

    //sdcard文件
    void loadLocal(ImageView imageView, String filepath, Options options, int round);

    //sdcard文件
    void loadLocal(ImageView imageView, String filepath, Options options, int overWidth, int overHeight);

    /**
     * Reports the result through callback instead of Options drawables; a size of 0 or less means
     * no override.
     */
    void loadLocal(ImageView imageView, String filepath, int overWidth, int overHeight, IGlideLoadCallback callback);

    //清理内存缓存
    void clearMemoryCache(Context context);

    //清理磁盘缓存
    void clearDiskCache(Context context);

    public static class Options{
        /**
         * Marks a slot as unset, so load skips the placeholder or error call.
         */
        public static final int RES_NONE = -1; //没有资源
        public int loadingResId = RES_NONE; //加载中的显示资源id
        public int loadErrorResId = RES_NONE; //加载出错的显示资源id

        public Options(int loadingResId, int loadErrorResId) {
            this.loadingResId = loadingResId;
            this.loadErrorResId = loadErrorResId;
        }

        /**
         * Uses the same default drawable for both loading and error.
         */
        public static Options defaultOptions(){
            return new Options(R.drawable.im_default720x720, R.drawable.im_default720x720);
        }
    }
}
