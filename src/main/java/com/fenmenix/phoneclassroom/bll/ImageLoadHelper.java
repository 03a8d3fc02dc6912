/*
 * Wraps the Universal Image Loader singleton. initUniversalImageLoader configures it once with
 * memory, disk and download settings, and the instance methods display images with a shared set of
 * placeholder and caching options. Every loadImage overload funnels into the five-argument
 * version, which picks a progress-reporting or plain display by display type. It also wraps the
 * caller's listener so that only completion is forwarded. initUniversalImageLoader must run before
 * any image is displayed.
 */
package com.fenmenix.phoneclassroom.bll;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.file.FileManager;

public class ImageLoadHelper {

    /**
     * Display type codes accepted by loadImage; any other value displays nothing.
     */
    public static final int ImageDisplayType_NewsContentDetails = 0;
    public static final int ImageDisplayType_Common = 1;

    /**
     * Returns a new instance on each call; the class keeps no fields, so callers share nothing
     * through it.
     */
    public static ImageLoadHelper getHelper() {
        return new ImageLoadHelper();
    }

    /**
     * 移除某个图片，清除内存缓存
     *
     * @param uri
     */
    public void removeMemoryCacheImage(String uri) {
        // Drops only the memory-cached bitmap under this key; the disk cache is not touched.
        ImageLoader.getInstance().getMemoryCache().remove(uri);
    }

    /**
     * 加载图片
     *
     * @param imageDisplayType 图片显示模式，参见type
     * @param uri              图片Uri
     * @param imageView        图片显示容器
     */
    public void loadImage(final int imageDisplayType, String uri,
                          ImageView imageView) {
        // Delegates with no progress bar and no listener.
        loadImage(imageDisplayType, uri, imageView, null, null);
    }

    /**
     * 加载图片
     *
     * @param imageDisplayType 图片显示模式，参见type
     * @param uri              图片Uri
     * @param imageView        图片显示容器
     * @param loadingListener  图片加载监听
     */
    public void loadImage(final int imageDisplayType, String uri,
                          ImageView imageView, final VKImageLoadingListener loadingListener) {
        // Delegates with no progress bar, forwarding only the completion listener.
        loadImage(imageDisplayType, uri, imageView, null, loadingListener);
    }

    /**
     * 加载图片
     *
     * @param imageDisplayType 图片显示模式，参见type
     * @param uri              图片Uri
     * @param imageView        图片显示容器
     * @param loadingListener  图片加载监听
     */
    public void loadImage(final int imageDisplayType, String uri,
                          ImageView imageView, final ProgressBar progressBar, final VKImageLoadingListener loadingListener) {
        // News detail images report download progress to the optional bar, while common images
        // pass a null progress listener. An unknown type matches neither branch and leaves the
        // ImageView unchanged.
        if (imageDisplayType == ImageDisplayType_NewsContentDetails) {
            ImageLoader.getInstance().displayImage(
                    uri,
                    imageView,
                    getDisplayImageOptions(R.drawable.vk_default_pic,
                            R.drawable.vk_default_pic),
                    new MImageLoadingListener(loadingListener),
                    new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri,
                                                     View view, int current, int total) {
                            if (progressBar != null) {
                                // The maximum is reset on every update. For example, a total of
                                // 2048 with 512 received shows the bar a quarter full.
                                progressBar.setMax(total);
                                progressBar.setProgress(current);
                            }
                        }
                    });
        } else if (imageDisplayType == ImageDisplayType_Common) {
            ImageLoader.getInstance().displayImage(
                    uri,
                    imageView,
                    getDisplayImageOptions(R.drawable.vk_default_pic,
                            R.drawable.vk_default_pic),
                    new MImageLoadingListener(loadingListener),
                    null);
        }
    }

    /**
     * Must be called once, before any display, after ContentManagement knows the screen size,
     * because the width limits disk-cached images.
     */
    public static void initUniversalImageLoader(Context context) {
        // 应用图像加载工具
        int height = ContentManagement.getContentManagement().getScreenHeigh();
        int width = ContentManagement.getContentManagement().getScreenWidth();
        // Uses two low-priority loader threads and LIFO order, so the most recently requested
        // image loads first. It also uses a weak-reference memory cache, a disk cache in the
        // FileManager directory with images limited to screen width, and downloads with a 5 second
        // connect timeout and 30 second read timeout.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                context)
                .threadPoolSize(2)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(20)
                .memoryCacheExtraOptions(400, 800)
                .diskCacheExtraOptions(width, 99999, null)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(
                        new UnlimitedDiscCache(StorageUtils
                                .getOwnCacheDirectory(
                                        context,
                                        FileManager
                                                .getFileManager()
                                                .getDefaultUniversalImageLoaderCacheDirectoryPath())))
                .imageDownloader(
                        new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    /**
     * Builds new options on each call. The loading placeholder uses loadingPic, while an empty URI
     * and a failed load both use loadErrorPic. Images are scaled exactly to the view, decoded as
     * ARGB_8888, and cached in both memory and on disk.
     */
    public DisplayImageOptions getDisplayImageOptions(int loadingPic,
                                                      int loadErrorPic) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingPic)
                        // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(loadErrorPic)
                        // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(loadErrorPic)
                        // 设置图片加载/解码过程中错误时候显示的图片
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true)
                .cacheOnDisk(true).build();
        return options;
    }

    /**
     * Adapts the library listener to VKImageLoadingListener. Cancel, failure and start events are
     * ignored, so callers hear only of successful loads.
     */
    public class MImageLoadingListener implements ImageLoadingListener {
        private VKImageLoadingListener listener;

        public MImageLoadingListener(VKImageLoadingListener loadingListener) {
            listener = loadingListener;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // The wrapped listener is optional, because the shorter loadImage overloads pass null.
            if (listener != null) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {

        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }
    }

    /**
     * Callback for callers that only need the loaded bitmap.
     */
    public interface VKImageLoadingListener {
        void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
    }
}
