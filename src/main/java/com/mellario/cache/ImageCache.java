/*
 * Singleton bitmap cache that the base cache calls back to turn files into bitmaps and back, using
 * the key string unchanged as the file key. The instance is created lazily under the class lock,
 * with init receiving 1 when a storage root exists and 0 otherwise. Decode and write errors are
 * printed and swallowed, so a failed read yields null and a failed write throws nothing.
 */
package com.mellario.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存
 * 
 */
public final class ImageCache extends BaseCache {
	private static ImageCache instance;

	private ImageCache() {
		super(ReferenceType.SOFT);
	}

	public synchronized static ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache();
			if (getStorageRoot() != null)
				instance.init(context, 1, "image");
			else
				instance.init(context, 0, "image");
		}
		return instance;
	}

	private static Bitmap decodeBitmap(File bytesFile) {
		Bitmap result = null;
		FileInputStream imgStream = null;
		try {
			imgStream = new FileInputStream(bytesFile);
			result = BitmapFactory.decodeStream(imgStream, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStream(imgStream);
		}
		return result;
	}

	@Override
	protected final Object readFile(File bytesFile) {
		return decodeBitmap(bytesFile);
	}

	@Override
	protected final String keyFor(Object key) {
		return (String) key;
	}

	@Override
	protected final void writeFile(File file, Object obj) {
		Bitmap result = (Bitmap) obj;
		if (result != null && file != null) {
			BufferedOutputStream bmpBuffer = null;
			try {
				FileOutputStream bmpIo = new FileOutputStream(file);
				bmpBuffer = new BufferedOutputStream(bmpIo);
				// PNG is tried first at quality 100; only if compress reports false is JPEG
				// written to the same stream.
				if (!result.compress(Bitmap.CompressFormat.PNG, 100, bmpBuffer))
					result.compress(Bitmap.CompressFormat.JPEG, 100,
							bmpBuffer);
				bmpBuffer.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeStream(bmpBuffer);
			}
		}
	}
}
