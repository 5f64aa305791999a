/*
 * Loads images by URL through a single shared loader that keeps a soft-reference memory cache and
 * a disk copy under Setting.DIR_IMAGE. loadDrawable returns a drawable at once when the cache
 * still holds it. Otherwise it returns null and starts a thread that fetches the URL, saves the
 * file when needed, decodes it, caches it and posts the result to a Handler. That Handler is
 * created on the calling thread, so the ImageCallback runs there.
 */
package com.lansatro.base.util;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载图片类<br>
 * 单例模式
 */
@SuppressLint("HandlerLeak")
public class AsyncImageLoader {

	private static AsyncImageLoader loader = null;
	/**
	 * Keyed by the exact URL string, and each value may be cleared by the garbage collector under
	 * memory pressure.
	 */
	private Map<String, SoftReference<Drawable>> imageCache;

	/**
	 * 异步调用回调函数
	 */
	public interface ImageCallback {

		/**
		 * 回调函数
		 * 
		 * @param imageTag 图片TAG
		 * @param imageDrawable 图片流
		 * @param imageUrl 图片URL
		 */
		public void imageLoaded(String imageTag, Drawable imageDrawable, String imageUrl);
	}

	/**
	 * 单例
	 */
	public static AsyncImageLoader getInstance() {
		// Creates the one instance lazily on the first call.
		if (loader == null) {
			loader = new AsyncImageLoader();
		}
		return loader;
	}

	private AsyncImageLoader() {
		// 下载线程写入、主线程读取，故使用同步的Map
		this.imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	}

	public void putDrawable(String urlString, Drawable drawable) {
		imageCache.put(urlString, new SoftReference<Drawable>(drawable));
	}

	public Drawable getDrawable(String imageUrl) {
		// Returns null both for a missing URL and for an entry whose soft reference has been
		// cleared.
		return imageCache.containsKey(imageUrl) ? imageCache.get(imageUrl).get() : null;
	}

	/**
	 * 读取图片函数
	 * 
	 * @param tag 图片TAG
	 * @param imageUrl 图片url地址
	 * @return Drawable
	 */
	public Drawable loadDrawable(final String tag, final String imageUrl, final ImageCallback imageCallback) {

		// A cleared reference falls through to a fresh download rather than returning null.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			// 缓存中的图片是有效的，直接返回图片
			if (drawable != null) {
				return drawable;
			}
		}

		// A Handler built with no arguments binds to the current thread's Looper, so loadDrawable
		// must be called from a thread that has one, such as the main thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded(tag, (Drawable) message.obj, imageUrl);
			}
		};

		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				String imgPath = "";
				InputStream inputStream = null;
				FileOutputStream fos = null;
				try {
					imgPath = Setting.DIR_IMAGE + "/"+ imageUrl.replaceAll("http://", "").replaceAll(":", "_").replaceAll("/", "_");
					File imgFile = new File(imgPath);
					URL url = new URL(imageUrl);
					URLConnection connection = url.openConnection();
					// The connection is opened before the disk check, so a network request happens
					// even when the saved file is reused.
					inputStream = (InputStream) connection.getContent();
					boolean needDownload = true;
					// 判断文件是否存在，获取文件大小与网络内容的长度是否一致
					if (imgFile.exists()) {
						FileInputStream fis = new FileInputStream(imgFile);
						// 文件大小不一致判断执行下载操作
						if (fis.available() != connection.getContentLength()) {
							needDownload = true;
						} else {
							needDownload = false;
						}
						fis.close();
					}
					if (needDownload) {
						fos = new FileOutputStream(imgPath);
						byte[] buff = new byte[1024];
						int len = 0;
						while ((len = inputStream.read(buff)) != -1) {
							fos.write(buff, 0, len);
						}
						fos.flush();
						fos.close();
						// 下载完成
						fos = null;
					}
					// Decodes from the saved file in both cases. If decoding fails the result is
					// null, and that null is what gets cached and sent.
					drawable = BitmapDrawable.createFromPath(imgPath);
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 关闭网络流；下载中断时关闭并删除不完整的图片文件
					try {
						// fos is still non-null only when writing failed before it was reset, so
						// the partial file is deleted.
						if (fos != null) {
							fos.close();
							new File(imgPath).delete();
						}
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Sent even after an exception, with a null drawable, so the callback runs once
				// for each download started.
				Message message = handler.obtainMessage(0, drawable);
				//发送消息到主界面
				handler.sendMessage(message);
			}
		}.start();
		// Null here means the image will arrive later through the callback.
		return null;
	}
}
