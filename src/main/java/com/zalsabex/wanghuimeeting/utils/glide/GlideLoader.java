/*
 * Implements ILoader on top of Glide. Each public load method picks a RequestManager for the
 * view's context and turns its source (a URL, resource id, asset URI or file URI) into a request.
 * It then hands that request to the private load, which applies placeholders, an optional size
 * override and the r transform before loading into the ImageView. The callback variant of
 * loadLocal instead requests a Bitmap and sets it itself. The cache methods delegate to Glide's
 * shared instance.
 */
package com.zalsabex.wanghuimeeting.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class GlideLoader implements ILoader{
    /**
     * Glide needs no setup here, so this is empty.
     */
    @Override
    public void init(Context context) {
    }

    /**
     * 加载路径
     */
    @Override
    public void loadNet(ImageView imageView, String url, Options options) {
        RequestManager requestManager = getRequestManager(imageView.getContext());
        DrawableTypeRequest drawableTypeRequest = requestManager.load(url);
        load(drawableTypeRequest,imageView,options,0);

    }

    @Override
    public void loadNet(ImageView imageView, String url, Options options, int r) {
        RequestManager requestManager = getRequestManager(imageView.getContext());
        DrawableTypeRequest drawableTypeRequest = requestManager.load(url);
        load(drawableTypeRequest,imageView,options,r);

    }

    @Override
    public void loadResource(ImageView imageView, int resId, Options options) {
        RequestManager requestManager = getRequestManager(imageView.getContext());
        DrawableTypeRequest drawableTypeRequest = requestManager.load(resId);
        load(drawableTypeRequest,imageView,options,0);

    }

    @Override
    public void loadResource(ImageView imageView, int resId, Options options, int r) {

        RequestManager requestManager = getRequestManager(imageView.getContext());
        DrawableTypeRequest drawableTypeRequest = requestManager.load(resId);
        load(drawableTypeRequest,imageView,options,r);

    }

    @Override
    public void loadAssets(ImageView imageView, String name, Options options) {
        RequestManager requestManager = getRequestManager(imageView.getContext());
        DrawableTypeRequest drawableTypeRequest = requestManager.load("file:///android_asset/"+name);
        load(drawableTypeRequest,imageView,options,0);
    }

    @Override
    public void loadLocal(ImageView imageView, String filepath, Options options) {
        filepath = "file://"+filepath;

        RequestManager requestManager = getRequestManager(imageView.getContext());
        DrawableTypeRequest drawableTypeRequest = requestManager.load(filepath);
        load(drawableTypeRequest,imageView,options,0);
    }

    @Override
    public void loadLocal(ImageView imageView, String filepath, Options options, int r) {
        filepath = "file://"+filepath;

        RequestManager requestManager = getRequestManager(imageView.getContext());
        DrawableTypeRequest drawableTypeRequest = requestManager.load(filepath);
        load(drawableTypeRequest,imageView,options,r);
    }

    @Override
    public void loadLocal(ImageView imageView, String filepath, Options options, int overWidth, int overHeight) {
        filepath = "file://"+filepath;

        RequestManager requestManager = getRequestManager(imageView.getContext());
        DrawableTypeRequest drawableTypeRequest = requestManager.load(filepath);
        // The only Options overload that passes a size override; r is fixed at 0, so no shape
        // transform is applied.
        load(drawableTypeRequest,imageView,options,overWidth,overHeight,0);
    }

    @Override
    public void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }

    @Override
    public void clearDiskCache(Context context) {
        // Glide requires this call to run off the main thread.
        Glide.get(context).clearDiskCache();//清理磁盘
    }

    /**
     * An Activity context ties the requests to that activity's lifecycle; any other context goes
     * through Glide.with(Context).
     */
    private RequestManager getRequestManager(Context context){
        RequestManager requestManager;
        if (context instanceof Activity) {
            requestManager = Glide.with((Activity) context);
        } else {
            requestManager = Glide.with(context);
        }
        return requestManager;
    }

    /**
     * Passing 0 by 0 fails the size check below, so no override is applied.
     */
    private void load(DrawableTypeRequest drawableTypeRequest,ImageView imageView, Options options ,int r){
        load(drawableTypeRequest,imageView,options,0,0,r);
    }

    /**
     * A null options falls back to defaultOptions, so loading and error drawables show unless the
     * caller sets them to RES_NONE.
     */
    private void load(DrawableTypeRequest drawableTypeRequest,ImageView imageView, Options options ,int overrideWidth, int overrideHeight,int r){
        if (options==null) {
            options = Options.defaultOptions();
        }

        if (options.loadingResId!=Options.RES_NONE) {
            drawableTypeRequest.placeholder(options.loadingResId);
        }

        if (options.loadErrorResId!=Options.RES_NONE) {
            drawableTypeRequest.error(options.loadErrorResId);
        }

        // r 为 0 不做变换, 为 1000 裁成圆形, 其他值为圆角半径
        if (overrideWidth>0&&overrideHeight>0) {
            // Both sizes must be positive for override to apply. In every branch, dontAnimate
            // turns off the fade-in, and RESULT caches the transformed, resized image on disk
            // rather than the source.
            if (r==0)
                drawableTypeRequest.dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT).override(overrideWidth, overrideHeight).into(imageView);
            else if (r==1000)
                drawableTypeRequest.dontAnimate().transform(new BitmapTransformation[]{new GlideCircleTransform(imageView.getContext())}).diskCacheStrategy(DiskCacheStrategy.RESULT).override(overrideWidth,overrideHeight).into(imageView);
            else
                drawableTypeRequest.dontAnimate().transform(new BitmapTransformation[]{new GlideRoundTransform(imageView.getContext(),r)}).diskCacheStrategy(DiskCacheStrategy.RESULT).override(overrideWidth,overrideHeight).into(imageView);

        }else{
            // The same three cases without override, so Glide sizes the image to the ImageView.
            if (r==0)
                drawableTypeRequest.dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
            else if (r==1000)
                drawableTypeRequest.dontAnimate().transform(new BitmapTransformation[]{new GlideCircleTransform(imageView.getContext())}).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
            else
                drawableTypeRequest.dontAnimate().transform(new BitmapTransformation[]{new GlideRoundTransform(imageView.getContext(),r)}).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
        }
    }

    /**
     * Bitmap variant with no Options, so no placeholder or error image is set; the size override
     * applies only when both sizes are positive.
     */
    @Override
    public void loadLocal(@NonNull final ImageView imageView, @NonNull String filepath, int overWidth, int overHeight, final IGlideLoadCallback callback) {
        filepath = "file://"+filepath;

        RequestManager requestManager = getRequestManager(imageView.getContext());
        BitmapTypeRequest<String> bitmapTypeRequest = requestManager.load(filepath).asBitmap();
        if(overWidth>0&&overHeight>0){
            bitmapTypeRequest.override(overWidth, overHeight);
        }
        bitmapTypeRequest.listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                // Returning true consumes the failure, so Glide leaves the view to the callback;
                // without a callback, false lets Glide handle it.
                if (callback!=null) {
                    callback.onFail(e);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Returning true tells Glide the resource was handled, which is why the bitmap is
                // set here before onSuccess. With no callback, false lets Glide set it on the view
                // itself.
                if (resource!=null&&callback!=null) {
                    imageView.setImageBitmap(resource);
                    callback.onSuccess();
                    return true;
                }
                return false;
            }
        }).into(imageView);
    }
}
