/*
 * Configures the global Universal Image Loader and displays images with a progressive fallback.
 * initImageLoader must run first because the display methods read that loader's memory and disk
 * caches. It installs a thread pool of twice the CPU count, an LRU memory cache sized from the
 * heap, MD5 disk-cache names and AdvancedImageDownLoader. For a uri ending in "_<size>",
 * displayImageWithListener shows the largest cached smaller size from IMAGE_SIZES while the
 * requested one loads. Options from createIgnoreNetworkOptionsBuilder carry a marker that makes
 * the downloader skip network fetches.
 */
package com.galvavel.seetao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {
    private static final String TAG = ImageHelper.class.getSimpleName();

    private final static int CONNECT_TIMEOUT = 10000;
    private final static int READ_TIMEOUT = 30000;

    // Separates the size suffix in an image uri.
    private final static char SEPARATOR = '_';

    /**
     * 预设的尺寸列表，按照从小到大的顺序排列
     */
    private static int[] IMAGE_SIZES = {160, 240, 320, 360, 480, 540, 640, 720, 1080};

    private static DisplayImageOptions cachedOptions = null;

    public static void initImageLoader(Context context) {

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPoolSize(getThreadPoolSize())
                .threadPriority(3)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(createOptionsBuilder().build())
                .memoryCache(new LRULimitedMemoryCache(getMemoryCacheSize()))
                .imageDownloader(new AdvancedImageDownLoader(context, CONNECT_TIMEOUT, READ_TIMEOUT))
                .build();

        ImageLoader.getInstance().init(config);
    }

    // computes the memory cache size
    private final static int getMemoryCacheSize() {
        long totalMemorySize = Runtime.getRuntime().maxMemory();

        if (totalMemorySize > Integer.MAX_VALUE) {
            // the max memory is more than 2g
            // restricting the cache to about 1g
            return Integer.MAX_VALUE / 2;
        }
        // Otherwise the cache gets a quarter of the heap limit; for example, a 256 MB maximum
        // gives a 64 MB cache.
        return (int) (totalMemorySize * 0.25);
    }

    private final static int THREAD_POOL_FACTOR = 2;

    // sets the thread pool factor
    private final static int getThreadPoolSize() {
        int processors = Runtime.getRuntime().availableProcessors();
        // For example, 4 cores give 8 loader threads.
        return (processors * THREAD_POOL_FACTOR);
    }

    private final static double MEMORY_CACHE_FRACTION = 0.25;

    // gets the default display options builder
    public static DisplayImageOptions.Builder createOptionsBuilder() {

        // Images are sampled down by powers of two to fit, cached in memory and on disk, and the
        // view is cleared before each load. The 300 ms fade applies only to images that came from
        // the network, not to those from disk or memory.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565) // 降为原来的一半占用
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(300, true, false, false));
    }

    public static DisplayImageOptions.Builder createIgnoreNetworkOptionsBuilder() {

        // The extra reaches AdvancedImageDownLoader.getStreamFromNetwork, which then returns null
        // instead of fetching.
        return createOptionsBuilder()
                .extraForDownloader(AdvancedImageDownLoader.IGNORE_NETWORK_REQUEST); // Do not download image.
    }

    public static DisplayImageOptions getDefaultOptions() {

        // Built on the first call and reused afterwards. ARGB_8888 here overrides the base
        // builder's RGB_565, using twice the memory per pixel in exchange for full color and
        // alpha.
        if (cachedOptions != null) {
            return cachedOptions;
        }
        cachedOptions = createOptionsBuilder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        return cachedOptions;
    }

    public static void displayImage(String imageUri, ImageView imageView, DisplayImageOptions options) {
        displayImageWithListener(imageUri, imageView, options, null);
    }

    public static void displayImageWithListener(final String imageUri, final ImageView imageView,
                                                final DisplayImageOptions options, final ImageLoadingListener listener) {
        final ImageLoader loader = ImageLoader.getInstance();
        MemoryCache memoryCache = loader.getMemoryCache();
        DiskCache diskCache = loader.getDiskCache();

        // When the exact uri is already in memory or on disk, no placeholder is needed and the
        // loader gets it directly.
        Bitmap bitmap = memoryCache.get(imageUri);
        if (bitmap != null) {
            loader.displayImage(imageUri, imageView, options, listener);
            return;
        }

        File file = diskCache.get(imageUri);
        if ((file != null) && file.exists()) {
            loader.displayImage(imageUri, imageView, options, listener);
            return;
        }

        // The requested size is the number after the last '_', so "photo_500" gives 500. A uri
        // with no separator, or with a non-numeric suffix, gets a plain load.
        int p = imageUri.lastIndexOf(SEPARATOR);
        if (p < 0) {
            loader.displayImage(imageUri, imageView, options, listener);
            return;
        }

        int size;
        try {
            size = Integer.parseInt(imageUri.substring(p + 1));
        } catch (NumberFormatException e) {
            loader.displayImage(imageUri, imageView, options, listener);
            return;
        }

        // Scans from the largest preset down to the first one strictly below the requested size. A
        // request for 500 stops at 480; a size of 160 or less leaves i at -1 and loads directly.
        int i = IMAGE_SIZES.length - 1;
        while (i >= 0) {
            if (IMAGE_SIZES[i] < size) {
                break;
            }
            i--;
        }
        if (i < 0) {
            loader.displayImage(imageUri, imageView, options, listener);
            return;
        }

        // Look for a cached smaller version to show while the requested one loads.
        final String prefix = imageUri.substring(0, p + 1);
        while (i >= 0) {
            String referImageUri = prefix + Integer.toString(IMAGE_SIZES[i]);

            bitmap = memoryCache.get(referImageUri);
            if (bitmap != null) {
                // A memory hit is shown at once as a placeholder, and the requested load then
                // replaces it in the same view.
                imageView.setImageBitmap(bitmap);
                loader.displayImage(imageUri, imageView, options, listener);
                return;
            }

            file = diskCache.get(referImageUri);
            if ((file != null) && file.exists()) {
                // A disk hit is loaded through the loader first; the requested uri loads only when
                // that load completes or fails. If the smaller load is cancelled, the requested
                // image is not loaded.
                loader.displayImage(referImageUri, imageView, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String uri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String uri, View view, FailReason failReason) {
                        loader.displayImage(imageUri, imageView, options, listener);
                    }

                    @Override
                    public void onLoadingComplete(String uri, View view, Bitmap loadedBitmap) {
                        loader.displayImage(imageUri, imageView, options, listener);
                    }

                    @Override
                    public void onLoadingCancelled(String uri, View view) {
                    }
                });
                return;
            }

            i--;
        }

        // No smaller size is cached anywhere, so the requested uri loads without a placeholder.
        loader.displayImage(imageUri, imageView, options, listener);
    }

    public static class AdvancedImageDownLoader extends BaseImageDownloader{

        public final static String IGNORE_NETWORK_REQUEST = "ignore_network_request";

        public AdvancedImageDownLoader(Context context) {

            super(context);
        }

        public AdvancedImageDownLoader(Context context, int connectTimeout, int readTimeout) {

            super(context, connectTimeout, readTimeout);
        }

        @Override
        protected InputStream getStreamFromNetwork(String imageUrl, Object extra) throws IOException {

            // When the options carry the marker, returning null skips the network request. Any
            // other extra, including null, downloads normally.
            if ((extra != null) && extra.equals(IGNORE_NETWORK_REQUEST)) {
                return null;
            }
            return super.getStreamFromNetwork(imageUrl, extra);
        }
    }

}
