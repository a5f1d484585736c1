/*
 * Loads remote images into ImageViews through Volley's ImageLoader on the shared VolleyUtil
 * request queue, keeping decoded bitmaps in one LRU memory cache shared by every instance.
 */
package com.dorsarix.miningcircle.imageloder;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.dorsarix.miningcircle.util.VolleyUtil;

/**
 * 网络图片加载，带内存缓存
 */
public class ImageLoaderManager {

	/**
	 * Budget in bytes, since sizeOf weighs entries by byte count; a 512x512 ARGB_8888 bitmap costs
	 * 1 MiB, so four such bitmaps fill the cache.
	 */
	private static final int CACHE_SIZE = 4 * 1024 * 1024;

	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			CACHE_SIZE) {

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	private ImageLoader mImageLoader;

	public ImageLoaderManager(Context context) {
		mImageLoader = new ImageLoader(VolleyUtil.getInstance(context)
				.getRequestQueue(), new ImageLoader.ImageCache() {

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/**
	 * placeholderRes 为 0 时不显示占位图
	 */
	public void setViewImage(ImageView view, String url, int placeholderRes) {
		mImageLoader.get(url, ImageLoader.getImageListener(view,
				placeholderRes, placeholderRes));
	}
}
