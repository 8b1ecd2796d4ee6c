/*
 * Returns a drawable for a URL straight from a soft-reference cache, or starts a thread that
 * downloads it, caches it and posts it to the main thread through the caller's ImageCallback. The
 * cache map is shared by the calling thread and the download threads, so each read and write holds
 * its lock.
 */
package com.torrevik.ListMessageImage.tools;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载列表图片：有缓存直接返回，否则在子线程下载后回调
 */
public class AsyncImageLoader {
	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}

	/**
	 * Returns null whenever the image is not cached yet, including a null or empty URL, and the
	 * caller then receives it through imageCallback. Two calls for the same uncached URL each
	 * start their own download.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView, final ImageCallback imageCallback) {
		synchronized (imageCache) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference != null && softReference.get() != null) {
				return softReference.get();
			}
		}
		if (imageUrl == null || "".equals(imageUrl)) {
			return null;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(imageUrl).openStream();
					final Drawable drawable;
					try {
						drawable = Drawable.createFromStream(in, "src");
					} finally {
						in.close();
					}
					if (drawable == null) {
						return;
					}
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageCallback.imageLoaded(drawable, imageView, imageUrl);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}
}
