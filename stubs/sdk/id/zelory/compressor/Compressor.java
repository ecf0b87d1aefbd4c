package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the image compressor library's Compressor (id.zelory.compressor, not served by any
 * registry): a small working replacement. compressToFile scales the image down to fit the maximum
 * width and height (keeping its shape, never enlarging) and writes it in the given format and
 * quality to a file of the same name under the app's cache folder "images".
 */
public class Compressor {
	private final Context context;
	private int maxWidth = 612, maxHeight = 816, quality = 80;
	private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

	private Compressor(Context context) {
		this.context = context;
	}

	public File compressToFile(File file) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), o);
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			throw new IOException("not an image: " + file);
		}
		o.inSampleSize = 1;
		while (o.outWidth / (o.inSampleSize * 2) >= maxWidth && o.outHeight / (o.inSampleSize * 2) >= maxHeight) {
			o.inSampleSize *= 2;
		}
		o.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), o);
		float ratio = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
				Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
		File dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
		File out = new File(dir, file.getName());
		FileOutputStream fos = new FileOutputStream(out);
		try {
			scaled.compress(format, quality, fos);
		} finally {
			fos.close();
		}
		return out;
	}

	public static class Builder {
		private final Compressor compressor;

		public Builder(Context context) {
			compressor = new Compressor(context);
		}

		public Builder setMaxWidth(int maxWidth) {
			compressor.maxWidth = maxWidth;
			return this;
		}

		public Builder setMaxHeight(int maxHeight) {
			compressor.maxHeight = maxHeight;
			return this;
		}

		public Builder setQuality(int quality) {
			compressor.quality = quality;
			return this;
		}

		public Builder setCompressFormat(Bitmap.CompressFormat format) {
			compressor.format = format;
			return this;
		}

		public Compressor build() {
			return compressor;
		}
	}
}
