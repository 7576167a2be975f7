/*
 * Fetches one image URL off the main thread through the shared loader and hands the bitmap to the
 * listener on the main thread. The URL stays in the loader's pending set from construction until
 * delivery, which lets ImageLoader skip repeat requests.
 */
package com.prilador.sdk.imagecache;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.prilador.sdk.utils.SDKLog;

class DownloadTask extends AsyncTask<String, Void, Bitmap> {
    final ImageLoader imageLoader;
    final String url;
    final ImageLoader.OnImageLoadedListener listener;

    DownloadTask(ImageLoader imageLoader,String url,ImageLoader.OnImageLoadedListener listener) {
        this.imageLoader = imageLoader;
        this.url = url;
        this.listener = listener;
        // The URL is marked pending before the task starts, so a second call for it made meanwhile
        // is skipped.
        imageLoader.downloadingUrls.add(url);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverResult(result);
    }
    protected Bitmap loadBitmap(String... params) {
        SDKLog.e("AsyncImageLoader", "lpic 网络获取图片成功");
        // Only the first parameter is used, and the image is requested within half the screen size
        // recorded at init.
        return imageLoader.loader.getBitmapFromUrl(params[0], true, imageLoader.halfWidth, imageLoader.halfHeight);
    }
    protected void deliverResult(Bitmap result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onImageLoaded(result, url);
        }
        // Clearing the pending mark after the callback lets a later request for the same URL start
        // again.
        imageLoader.downloadingUrls.remove(url);
    }
}
