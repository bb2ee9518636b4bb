/*
 * Lazily creates one shared GlideLoader and returns it as the app-wide ILoader.
 */
package com.zalsabex.wanghuimeeting.utils.glide;

public class WHPicLoader {
    private static ILoader loader;

    public static ILoader getInstance(){
        if(loader == null){
            synchronized (WHPicLoader.class){
                if(loader == null){
                    loader = new GlideLoader();
                }
            }
        }
        return loader;
    }
}
