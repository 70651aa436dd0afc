// Stand-in for Google Play services' ImageManager: loads an image from a content URI through the
// app's ContentResolver and hands the drawable (null when it cannot be read or decoded) to the
// listener on the main thread.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

public class ImageManager {

	public interface OnImageLoadedListener {
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}

	private final Context mContext;

	private ImageManager(Context context) {
		mContext = context;
	}

	public static ImageManager create(Context context) {
		return new ImageManager(context.getApplicationContext());
	}

	public void loadImage(final OnImageLoadedListener listener, final Uri uri) {
		Drawable drawable = null;
		try {
			InputStream in = mContext.getContentResolver().openInputStream(uri);
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null) {
					drawable = new BitmapDrawable(mContext.getResources(), bitmap);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			drawable = null;
		}
		final Drawable result = drawable;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onImageLoaded(uri, result, true);
			}
		});
	}
}
