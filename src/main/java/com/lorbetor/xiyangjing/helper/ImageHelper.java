/*
 * Makes JPEG thumbnails for captured screenshots and provides bitmap helpers for sizing,
 * centering, overlaying, encoding and saving images. makeThumbnail gets the screenshot and
 * thumbnail paths from FileUtils and passes them to extractThumb. extractThumb gets a bitmap from
 * decodeThumbnail and writes it through saveBitmap at JPEG quality 60. decodeThumbnail first reads
 * only the image bounds. From those it picks a sample size and a target size, then decodes, scales
 * and optionally center-crops the result.
 */
package com.lorbetor.xiyangjing.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.wrapper.ScreenWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageHelper {
	public static final String TAG = "ImageHelper";

	public static void makeThumbnail(String fileName) {
		String screenShotPath = FileUtils.getScreencapFilePath(fileName);
		// The thumbnail side is 100 pixels times the screen density, so a density of 3.0 gives
		// 300x300. With crop set to true below, the output is exactly that square.
		int xpi = (int) (100 * ScreenWrapper.getInstance().getDensity());
		int ypi = (int) (100 * ScreenWrapper.getInstance().getDensity());
		extractThumb(screenShotPath, FileUtils.getThumbnailFilePath(fileName),
				xpi, ypi, true, true);
		// Album sync is off unless "setting_albumsync" is set. It copies the full screenshot, not
		// the thumbnail, under fileName plus "_jpg".
		if (PreferenceHelper.getPreferences().getBoolean(
				"setting_albumsync", false)) {
			FileUtils.syncPicToAlbum(MyApplication.getAppContext(),
					screenShotPath, fileName + "_jpg");
		}

	}

	/*
	 * 从图片文件中提取缩略图 bmpFile 原始图片文件路径 thumbFile 生成的缩略图文件路径 xpi 缩略图像素宽度
	 * ypi 缩略图像素高度 crop 是否裁剪为指定宽高 recycle 是否自动释放原始图片
	 */
	public static void extractThumb(String bmpFile, String thumbFile, int xpi,
			int ypi, boolean crop, boolean recycle) {
		if (TextUtils.isEmpty(bmpFile)) {
			LogUtils.error(TAG, "extractThumb:  bmpPath is null");
			return;
		}
		if (TextUtils.isEmpty(thumbFile)) {
			LogUtils.error(TAG, "extractThumb: destFilePath is null");
			return;
		}
		// decodeThumbnail returns null for an empty path, a missing file, a non-positive size, a
		// failed decode or out-of-memory. In those cases no thumbnail file is written.
		Bitmap bitmap = decodeThumbnail(bmpFile, xpi, ypi, crop);
		if (null != bitmap) {
			saveBitmap(bitmap, thumbFile, recycle, Bitmap.CompressFormat.JPEG, 60);
		}
		LogUtils.debug(TAG, "extractThumb: ");
	}

	/**
	 * decodeThumbNail
	 * 
	 * @param bmpFile
	 *            路径
	 * @param xpi
	 *            缩略图像素宽度
	 * @param ypi
	 *            缩略图像素高度
	 * @param crop
	 *            是否裁剪为指定宽高
	 * @return the Bitmap
	 */
	public static Bitmap decodeThumbnail(String bmpFile, int xpi, int ypi,
			boolean crop) {

		Bitmap tempBitmap = null;

		if (TextUtils.isEmpty(bmpFile)) {
			LogUtils.error(TAG, "extractThumb: bmpPath is null");
			return tempBitmap;
		}

		File file = new File(bmpFile);
		if (!file.exists()) {
			LogUtils.error(TAG, "extractThumb: bmpPath is not exists");
			return tempBitmap;
		}

		// Zero sizes must be rejected here because xpi and ypi are divisors in the ratio step
		// below.
		if (xpi <= 0 || ypi <= 0) {
			LogUtils.error(TAG, "extractThumb:  width, height is normal");
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		try {
			// A bounds-only decode fills outWidth and outHeight without allocating pixels. The
			// recycle is only a guard in case a bitmap comes back anyway.
			opts.inJustDecodeBounds = true;
			Bitmap temp = BitmapFactory.decodeFile(bmpFile, opts);
			if (temp != null) {
				temp.recycle();
			}
			LogUtils.debug(TAG, "extractThumbNail: round=" + xpi + "x" + ypi
					+ ", crop=" + crop);

			// These are per-axis ratios of source size to target size. For a 1080x1920 source and
			// a 300x300 target, beX is 3.6 and beY is 6.4.
			double beX = 1.0 * opts.outWidth / xpi;
			double beY = 1.0 * opts.outHeight / ypi;
			double be = beX;
			LogUtils.debug(TAG, "extractThumbNail: extract beX = " + beX
					+ ", beY = " + beY);
			// 计算缩放比例
			if (crop) {
				// Cropping takes the smaller ratio, so the decoded image still covers the target
				// on both axes and the excess can be cut. In the example, 3.6 gives inSampleSize
				// 3.
				be = (beX > beY ? beY : beX);
			} else {
				// Without cropping, the larger ratio is used so the whole image fits inside the
				// target. In the example, 6.4 gives inSampleSize 6.
				be = (beX < beY ? beY : beX);
			}
			// The cast truncates toward zero. Any ratio below 2 ends up as 1, which means no
			// downsampling.
			opts.inSampleSize = (int) be;
			if (opts.inSampleSize <= 1) {
				opts.inSampleSize = 1;
			}

			// The sample size is raised until the pixel count divided by it is at most 2764800.
			// For a 4000x3000 image, 12000000 divided by 4 is 3000000, still too large, so the
			// loop stops at 5 with 2400000.
			while (opts.outHeight * opts.outWidth / opts.inSampleSize > 2764800) {
				opts.inSampleSize++;
			}

			// The required size keeps the source aspect ratio. With crop, the side whose ratio is
			// smaller is set to the target and the other side overshoots. For 1080x1920, beY is
			// larger, so the width is 300 and the height is 300*1920/1080, which truncates to 533.
			int requiredWidth = xpi;
			int requiredHeight = ypi;
			if (crop) {
				if (beY > beX) {
					requiredWidth = xpi;
					requiredHeight = (int) (1.0 * xpi * opts.outHeight / opts.outWidth);
				} else {
					requiredHeight = ypi;
					requiredWidth = (int) (1.0 * ypi * opts.outWidth / opts.outHeight);
				}

			} else {
				// Without crop, the side with the larger ratio is set to the target and the other
				// side falls short. For 1080x1920 the height is 300 and the width is 168.
				if (beY < beX) {
					requiredWidth = xpi;
					requiredHeight = (int) (1.0 * xpi * opts.outHeight / opts.outWidth);
				} else {
					requiredHeight = ypi;
					requiredWidth = (int) (1.0 * ypi * opts.outWidth / opts.outHeight);
				}
			}

			// The second decode reuses inSampleSize from above but this time allocates pixels.
			opts.inJustDecodeBounds = false;

			LogUtils.debug(TAG, "bitmap required size=" + requiredWidth + "x"
					+ requiredHeight + ", orig=" + opts.outWidth + "x"
					+ opts.outHeight + ", sample=" + opts.inSampleSize);
			Bitmap tmp = BitmapFactory.decodeFile(bmpFile, opts);
			if (tmp == null) {
				LogUtils.error(TAG, "bitmap decode failed");
				return tempBitmap;
			}
			tempBitmap = tmp;
			LogUtils.debug(TAG, "bitmap decoded size=" + tempBitmap.getWidth()
					+ "x" + tempBitmap.getHeight());
			// Scaling happens only when the decoded size differs from the required size.
			if (tempBitmap.getWidth() != requiredWidth
					|| tempBitmap.getHeight() != requiredHeight) {
				// Filtered scaling is applied. The previous bitmap is recycled only when a new one
				// was actually returned.
				tmp = Bitmap.createScaledBitmap(tempBitmap, requiredWidth,
						requiredHeight, true);
				if (tmp != null) {
					tempBitmap.recycle();
					tempBitmap = tmp;
				}
			}

			// Cropping happens whenever the bitmap is not yet xpi by ypi, also when the decoded
			// size already was the required one.
			if (crop && (tempBitmap.getWidth() != xpi || tempBitmap.getHeight() != ypi)) {
				// The subtraction binds tighter than the shift, so this is half the excess and the
				// crop is centered. For 300x533, the offset is (533-300)>>1 = 116 on the height
				// and 0 on the width.
				int cropDeltaWidth = tempBitmap.getWidth() - xpi >> 1;
				int cropDeltaHeight = tempBitmap.getHeight() - ypi >> 1;
				tmp = Bitmap
						.createBitmap(tempBitmap, cropDeltaWidth,
								cropDeltaHeight, xpi, ypi);
				// If the crop call gives nothing, the scaled but uncropped bitmap is returned.
				if (tmp == null) {
					return tempBitmap;
				}
				tempBitmap.recycle();
				tempBitmap = tmp;
				LogUtils.debug(
						TAG,
						"bitmap croped size=" + tempBitmap.getWidth() + "x"
								+ tempBitmap.getHeight());
			}
			return tempBitmap;
		} catch (OutOfMemoryError e) {
			LogUtils.error(TAG, "decode bitmap failed: " + e.getMessage());
			return null;
		}
	}

	/*
	 * 将Bitmap转换成byte[]，如果出错，返回null bmp 要转换的bitmap对象 recycle
	 * 是否自动释放原始图片被转换后所占用的内存，true为是，false为否
	 */
	public static byte[] bitmapToByteArray(Bitmap bmp, boolean recycle) {
		// A null bitmap gives null. Otherwise the bitmap is encoded as JPEG at quality 100 into
		// memory.
		if (bmp == null) {
			LogUtils.error(TAG, "bmpToByteArray: bmp is null");
			return null;
		}
		byte[] bytes = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Recycling is safe at this point because the encoded bytes already sit in the stream.
		// They are read out after the pixels are freed.
		if (recycle) {
			bmp.recycle();
		}
		bytes = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			LogUtils.error(TAG, "bmpToByteArray: " + e.toString());
		}
		return bytes;
	}

	/**
	 * 保存bitmap
	 * 
	 * @param quality
	 *            指定 JPEG 和 WEBP 格式压缩率(0-100), 0 压缩率最大 PNG 该参数无效果
	 */
	public static void saveBitmap(Bitmap bitmap, String destFile,
			boolean recycle, Bitmap.CompressFormat format, int quality) {

		if (bitmap == null) {
			LogUtils.error(TAG, "saveBitmap:  bitmap is null");
			return;
		}

		if (TextUtils.isEmpty(destFile)) {
			LogUtils.error(TAG, "saveBitmap: destFilePath is null");
			return;
		}

		OutputStream outputStream = null;
		try {
			// This creates or truncates destFile. If the parent directory is missing, a
			// FileNotFoundException is logged and no image is written.
			outputStream = new FileOutputStream(new File(destFile));
			bitmap.compress(format, quality, outputStream);
		} catch (FileNotFoundException e) {
			LogUtils.error(TAG, "saveBitmap: " + e.toString());
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					LogUtils.error(TAG, "saveBitmap: " + e.toString());
				}
			}
		}

		// The bitmap is recycled even when the write failed. A caller that passes true must not
		// touch the bitmap afterwards.
		if (recycle) {
			bitmap.recycle();
		}
	}

	public static Bitmap createCenteredBitmap(String filename, int bgColor,
			Bitmap unfilledBitmap, int xSize, int ySize) {

		// A new ARGB_8888 bitmap of xSize by ySize is filled with bgColor. The caller keeps
		// ownership of unfilledBitmap, which is not recycled.
		Bitmap finalBitmap = Bitmap
				.createBitmap(xSize, ySize, Bitmap.Config.ARGB_8888);
		finalBitmap.eraseColor(bgColor);
		Canvas canvas = new Canvas(finalBitmap);

		// The source is drawn at integer-centered offsets, so a 100-wide image in a 300-wide frame
		// starts at x 100. A larger source gets negative offsets and is clipped equally on both
		// sides.
		canvas.drawBitmap(unfilledBitmap, (finalBitmap.getWidth() - unfilledBitmap.getWidth()) / 2, (finalBitmap.getHeight() - unfilledBitmap.getHeight()) / 2, null);
		
		
		return finalBitmap;
	}

	public static void overlayBitmap(String filename, String destFile,
			Bitmap overlay) {

		Bitmap bitmap = BitmapFactory.decodeFile(filename);
		// A missing or undecodable image gives nothing to draw on, and no file is written.
		if (bitmap == null) {
			return;
		}
		// Canvas needs a mutable bitmap, so a mutable copy is made and the decoded original is
		// freed.
		Bitmap result = bitmap.copy(bitmap.getConfig(), true);
		bitmap.recycle();
		Canvas canvas = new Canvas(result);
		// The overlay is drawn unscaled at the top-left corner. The result is saved as JPEG at
		// quality 100 and recycled by saveBitmap; the overlay itself stays owned by the caller.
		canvas.drawBitmap(overlay, 0, 0, null);
		saveBitmap(result, destFile, true, Bitmap.CompressFormat.JPEG, 100);

	}

	/**
	 * get thumb
	 * 
	 * @param videoPath
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap extractVideoThumbnail(String videoPath, int width,
			int height) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
				Thumbnails.MINI_KIND);

		// extractThumbnail scales and center-crops the frame to width by height.
		// OPTIONS_RECYCLE_INPUT frees the frame once the crop is made.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		return bitmap;
	}

	/**
	 * get image's info
	 * 
	 * @param imagePath
	 * @return
	 */
	public static int[] getImageSize(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only the header is read, so no pixel memory is used. Index 0 holds the width and index 1
		// the height. getImageWidth and getImageHeight each repeat this decode.
		BitmapFactory.decodeFile(imagePath, options);

		int[] imageWH = new int[] { options.outWidth, options.outHeight };
		return imageWH;
	}

	public static int getImageWidth(String imagePath) {
		return getImageSize(imagePath)[0];
	}

	public static int getImageHeight(String imagePath) {
		return getImageSize(imagePath)[1];
	}

}
