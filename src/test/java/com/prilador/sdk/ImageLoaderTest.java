package com.prilador.sdk;

import static com.prilador.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;

import com.prilador.sdk.imagecache.ImageLoader;
import com.prilador.sdk.utils.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Test
    public void fetchesAnImageKeepsItInMemoryAndOnDiskAndAnswersFromTheCache() throws Exception {
        SdkTestSupport.setUp();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
        // Turning on the file cache and pointing it at a directory the test knows lets the saved
        // copy be decoded below.
        ImageLoader loader = ImageLoader.getInstance().init(RuntimeEnvironment.getApplication()).setCache2File(true)
                .setCachedDir(dir.getPath());
        String url = "http://api.ads.example/img?w=64&h=32&rgb=ff0000&test=" + System.nanoTime();
        final List<Bitmap> loaded = new ArrayList<>();
        ImageLoader.OnImageLoadedListener listener = new ImageLoader.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                loaded.add(bitmap);
            }
        };
        loader.downloadImage(url, listener);
        await(() -> loaded.size() == 1);
        assertEquals(64, loaded.get(0).getWidth());
        assertEquals(Color.RED, loaded.get(0).getPixel(10, 10));
        Bitmap saved = BitmapFactory.decodeFile(new File(dir, MD5.getMD5(url)).getPath());
        assertEquals(32, saved.getHeight());

        // the next time it comes from the cache, without a request
        loader.downloadImage(url, listener);
        // The cached answer is delivered synchronously, so the listener has already run without
        // any await.
        assertEquals(2, loaded.size());
        assertSame(loaded.get(0), loaded.get(1));
        assertSame(loaded.get(0), loader.getBitmapFromMemory(url));
        assertEquals(1, StandInServer.hits(url).size());

        // an image that can't be had comes back as null
        loader.downloadImage("http://files.gone.example/logo.png", listener);
        await(() -> loaded.size() == 3);
        assertNull(loaded.get(2));
        assertTrue(loader.getBitmapFromMemory("http://files.gone.example/logo.png") == null);

        // two requests for an image not fetched yet start one download, even before its task runs
        String twice = "http://api.ads.example/img?w=8&h=8&rgb=00ff00&test=" + System.nanoTime();
        List<Runnable> held = new ArrayList<>();
        // Holding the AsyncTask runnables means neither request's task has run when the second
        // request is made, so only the loader's own bookkeeping can merge the two.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        loader.downloadImage(twice, listener);
        loader.downloadImage(twice, listener);
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Releasing the held tasks onto the real thread pool lets the single download go ahead.
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        await(() -> loaded.size() >= 4);
        // The pause gives a second fetch time to reach the server before the count.
        Thread.sleep(200);
        assertEquals(1, StandInServer.hits(twice).size());
    }
}
