/*
 * Process-wide image loader: init stores the context, half the screen size and a new LoaderImpl
 * over static maps, then points the file cache at the app cache directory. A download first checks
 * the pending-URL set, then the memory lookup, and otherwise starts a DownloadTask that clears the
 * pending mark when it finishes. init must run before downloads or cache settings, because it
 * creates loader and downloadingUrls.
 */
package com.prilador.sdk.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.WindowManager;

import com.prilador.sdk.utils.SDKLog;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class ImageLoader {
    private Context context;
    private static ImageLoader instance;
    /**
     * Static, so these maps outlive repeated init calls and are shared by each LoaderImpl built
     * there.
     */
    private static Map<String, SoftReference<Bitmap>> memoryCache;
    private static Map<String, Long> lastModified;
    LoaderImpl loader;// 真正的实现加载类
    Set<String> downloadingUrls;
    int halfWidth, halfHeight; // 屏幕宽度和高度的一半

    private ImageLoader(){

    }

    public static ImageLoader getInstance() {
        // Created lazily; the inner check stops two threads that both saw null from each building
        // an instance.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public ImageLoader init(Context context) {
        this.context = context;
        // Replaced on every init, so URLs marked pending before a new init are forgotten.
        downloadingUrls = Collections.synchronizedSet(new HashSet<String>());

        if (memoryCache == null) {
            memoryCache = new HashMap<String, SoftReference<Bitmap>>();
        }
        if (lastModified == null) {
            lastModified = new HashMap<String, Long>();
        }

        //获取分辨率
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // For example, a 1080x1920 display gives 540 and 960, the bounds passed on every bitmap
        // lookup.
        halfWidth = display.getWidth() / 2;
        halfHeight = display.getHeight() / 2;
        
        loader = new LoaderImpl(memoryCache, lastModified);
        setCachedDir(context.getCacheDir().getAbsolutePath());
        return this;
    }

    public Bitmap getBitmapFromMemory(String url) {
        // Returns null instead of failing when init has not run.
        if (loader == null){
            return null;
        }
        return loader.getBitmapFromMemory(url, halfWidth, halfHeight);
    }

    /**
     * 设置图片硬盘缓存
     *
     */
    public ImageLoader setCache2File(boolean flag) {
        loader.setCache2File(flag);
        return this;
    }

    /**
     * 更改默认的缓存文件夹所在位置
     *
     */
    public ImageLoader setCachedDir(String cachedDir) {
        loader.setCachedDir(cachedDir);
        return this;
    }

    /**
     * 访问网络加载一个图片（不在mainThread中执行）
     *
     */
    public void downloadImage(String url, OnImageLoadedListener listener) {
        this.startDownload(url, true,listener);
    }

    /**
     * 下载的实现方法
     */
    private void startDownload(String url, boolean isAsync,OnImageLoadedListener listener) {
        SDKLog.e("AsyncImageLoader", "lpic downloadImage");
        // A second request for a URL still being fetched is dropped, and its listener is never
        // called.
        if(downloadingUrls.contains(url)){
            SDKLog.e("AsyncImageLoader", "lpic ###该图片正在下载，不能重复下载！");
            return;
        }
        Bitmap bitmap = loader.getBitmapFromMemory(url, halfWidth, halfHeight);
        if (bitmap != null) {
            SDKLog.e("AsyncImageLoader", "lpic 缓存或sd卡获取文件成功");
            if (listener != null) {
                listener.onImageLoaded(bitmap, url);
                downloadingUrls.remove(url);
            }
        } else {

            SDKLog.e("AsyncImageLoader", "lpic 从网络端下载图片");
            // Each download gets a newly created cached thread pool, with the URL as its only
            // parameter.
            new DownloadTask(this, url,listener).executeOnExecutor(
                    Executors.newCachedThreadPool(), url);
        }
    }

    /**
     * 预加载下一个image
     *
     */
    public void preLoadNextImage(String url) {
        // With a null listener the image is fetched and no callback is made.
        downloadImage(url, null);
    }

    /**
     * 当AsyncImageLoader加载完图片后需要为某个View设置图片时调用该方法。
     *
     */
    public interface OnImageLoadedListener {
        // 当加载完毕时调用
        public void onImageLoaded(Bitmap bitmap, String imageUrl);
    }

}
