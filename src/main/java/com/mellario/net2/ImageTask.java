/*
 * Ensures one DownloadItem's bitmap is in the shared ImageCache, keyed by its decoded URL, then
 * posts a message to the handler. On a cache miss, an HTTP URL is downloaded and decoded, and
 * landscape images can be turned upright. If that yields nothing, a drawable from request.extra is
 * tried, then an icon looked up by request.name. Status becomes 2 once the item is processed, even
 * with no bitmap found, or 3 when an exception escapes.
 */
package com.mellario.net2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;

import com.mellario.common.CommonUtils;
import com.mellario.download2.DownloadItem;

final class ImageTask implements Runnable {
	DownloadItem request;
	int position;
	int messageWhat;
	Handler handler;
	boolean rotateIfLandscape;

	public ImageTask(Handler handler, DownloadItem request, int position, int messageWhat,
			boolean rotateIfLandscape) {
		this.request = request;
		this.position = position;
		this.messageWhat = messageWhat;
		this.handler = handler;
		this.rotateIfLandscape = rotateIfLandscape;
	}

	public final void run() {
		try {
			if (request != null) {
				String ckey = request.getDecodedUrl();
				// An empty key skips all loading, but status still becomes 2.
				if (!TextUtils.isEmpty(ckey)) {
					Bitmap bitmap = (Bitmap) ImageLoader.cacheManager.get(ckey);
					if (bitmap == null) {
						Bitmap ret = null;
						try {
							if (request.isHttpUrl()) {
								byte[] data = HttpUtil.getBytes(request
										.getUrl());
								if (data != null && data.length > 0) {
									ret = BitmapFactory.decodeByteArray(data,
											0, data.length);
									// 横向显示需要显示竖向的
									if (rotateIfLandscape && ret != null
											&& ret.getWidth() > ret.getHeight()) {
										Matrix matrix = new Matrix();
										// A 90-degree turn makes, for example, an 800x600 image
										// 600x800; the original is recycled once the rotated copy
										// exists.
										matrix.postRotate(90);
										Bitmap temp = Bitmap
												.createBitmap(ret,
														0,
														0,
														ret.getWidth(),
														ret.getHeight(),
														matrix, true);
										ret.recycle();
										ret = temp;
									}
								}
							}
						} catch (ErrorCodeException e1) {
							e1.printStackTrace();
						}
						if (ret == null) {
							//加载之前已经安装的应用程序图标
							if (request.extra != null) {
								BitmapDrawable preIcon = (BitmapDrawable) CommonUtils
										.loadDrawable(
												ImageLoader.appContext,
												request.extra);
								if (preIcon != null) {
									ret = preIcon.getBitmap();
								}
							}
							// 加载安装应用程序AP编码的图标
							if (ret == null) {
								ret = CommonUtils.loadIcon(
										ImageLoader.appContext
												.getPackageManager(),
										request.name);
							}
						}
						// loadIcon 有可能返回null，null 不放入缓存
						if (ret != null) {
							ImageLoader.cacheManager.put(ckey, ret);
						}
					}
				}
				request.status = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (request != null) {
				request.status = 3;
			}
		}

		// Sent outside the try, so the listener hears back on success and failure alike; arg1 and
		// arg2 both hold the position.
		handler.obtainMessage(messageWhat, position, position).sendToTarget();
	}
}
