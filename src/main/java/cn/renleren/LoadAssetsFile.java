package cn.renleren;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class LoadAssetsFile {

	/**
	 * The named asset as a Drawable, or null when it can't be read.
	 */
	public static Drawable readImageFromAssets(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			Drawable drawable = Drawable.createFromStream(is, fileName);
			is.close();
			return drawable;
		} catch (Exception e) {
			return null;
		}
	}
}
