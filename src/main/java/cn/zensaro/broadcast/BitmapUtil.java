/*
 * Decodes image files into bitmaps scaled down to a target edge length and writes bitmaps out as
 * PNG files under a base path plus a subdirectory suffix. decodeAndSave chains the two halves:
 * decodeSampledBitmap reads the image bounds, calculateInSampleSize turns them into a power-of-two
 * or multiple-of-eight sample size, and saveBitmapInternal writes the result through writeBitmap.
 * Log tags, messages and subdirectory suffixes come from the strings table, which the static
 * initializer fills before any method runs. Every public decode and save method except
 * decodeAndSave is synchronized on the class, so such calls run one at a time.
 */
package cn.zensaro.broadcast;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.zensaro.log.Logger;

public final class BitmapUtil {

	// 计算缩放比例
	public static int calculateInSampleSize(BitmapFactory.Options options, float u, int v) {
		// The target edge is u * v, truncated to int. Example: u = 1.0 and v = 150 give w = 150
		// and z = 22500; a 1200x900 image has 1,080,000 pixels, so sqrt(48) ≈ 6.93 gives scale 7.
		// The per-side ratio is min(8, 6) = 6, which is below 7 and is raised to 7. Rounding up to
		// a power of two gives 8.
		Logger.debug(strings[3], new StringBuilder(strings[1]).append(u).append(strings[5]).append(v).toString());

		int w = (int) (u * v);

		// 获取图片的期望像素总数，即w的平方
		int z = (int) Math.pow(w, 2);
		// 获取图片的实际像素总数
		double wt = (double) options.outWidth * options.outHeight;
		// 根据期望像素数和实际像素数结算出合适的scale
		int scale = z == -1 ? 1 : (int) Math.ceil(Math.sqrt(wt / z));
		// 按宽高分别计算缩放比例，w为-1时默认为128
		int initialSize = w == -1 ? 128 : (int) Math.min(Math.floor((double) options.outWidth / w),
				Math.floor((double) options.outHeight / w));

		// The larger of the area-based and side-based estimates wins, so the decoded image is
		// never larger than the area target allows. When w is -1, initialSize ends up as scale on
		// both the first and the third branch.
		if (initialSize < scale)
			initialSize = scale;
		else if (z == -1 && w == -1)
			initialSize = 1;
		else if (w == -1)
			initialSize = scale;

		// 不大于8时取2的幂，否则向上取8的倍数
		int roundedSize;
		// Small values step up through 1, 2, 4, 8, so 3 becomes 4. Larger values round up to the
		// next multiple of 8, so 10 becomes (17 / 8) * 8 = 16.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = ((initialSize + 7) / 8) * 8;
		}

		Logger.debug(strings[3], new StringBuilder(strings[4]).append(options.outWidth).append(strings[2])
				.append(options.outHeight).toString());
		Logger.debug(strings[3], new StringBuilder(strings[0]).append(roundedSize).toString());
		return roundedSize;
	}

	/**
	 * 获取缩略图
	 * 
	 * @param path
	 *            图片路径
	 * @param options
	 *            图片选项
	 * @param maxPixelCount
	 *            与u相乘得到期望的边长
	 * @param u
	 *            缩放系数
	 * @return 解码后的图片
	 */
	public static synchronized Bitmap decodeSampledBitmap(String path, BitmapFactory.Options options,
														  int maxPixelCount, float u) {
		if (options == null) {
			options = new BitmapFactory.Options();
		}
		// With inJustDecodeBounds set, the first decodeFile only fills outWidth and outHeight and
		// returns no pixels. The caller's options object keeps this flag set after the call.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A fresh Options object is used for the real decode, so nothing the caller set on options
		// carries over except the copied size fields. BitmapFactory returns null here when the
		// file cannot be decoded.
		BitmapFactory.Options newOptions = new BitmapFactory.Options();
		// 计算合适的scale
		newOptions.inSampleSize = calculateInSampleSize(options, u, maxPixelCount);
		newOptions.outWidth = options.outWidth;
		newOptions.outHeight = options.outHeight;
		newOptions.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, newOptions);

		return bitmap;
	}

	/**
	 * 保存图片
	 * 
	 * @return 文件的绝对路径
	 */
	public static synchronized String saveBitmap(String path, Bitmap sourceBitmap, String fileName) {
		// saveBitmap, saveBitmapToDir and saveBitmapInternal differ only in which strings entry
		// they pass as the subdirectory.
		return writeBitmap(path, sourceBitmap, strings[8], fileName);
	}

	public static synchronized String saveBitmapToDir(String path, Bitmap sourceBitmap, String fileName) {
		return writeBitmap(path, sourceBitmap, strings[6], fileName);
	}

	/**
	 * 写入图片
	 * 
	 * @return 文件的绝对路径
	 */
	private static synchronized String saveBitmapInternal(String path, Bitmap sourceBitmap, String fileName) {
		return writeBitmap(path, sourceBitmap, strings[7], fileName);
	}

	private static synchronized String writeBitmap(String path, Bitmap sourceBitmap, String dir, String fileName) {
		// A null bitmap returns null before any directory is created.
		if (sourceBitmap == null) {
			return null;
		}
		File newFile = null;
		String newFilePath = null;
		FileOutputStream outputStream = null;
		try {
			// 新建文件路径
			newFile = new java.io.File(path + "" + dir);

			if (!newFile.exists())
				newFile.mkdirs();

			File toFile = new java.io.File(newFile.getAbsoluteFile() + "" + fileName);
			toFile.createNewFile();
			outputStream = new FileOutputStream(toFile);
			// PNG is lossless, so the quality argument 80 has no effect on the output.
			sourceBitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
			outputStream.flush();
			newFilePath = toFile.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null is returned when an IOException or FileNotFoundException was thrown; otherwise the
		// absolute path of the written file is returned.
		return newFilePath;
	}

	public static String decodeAndSave(String path, BitmapFactory.Options options, float u, String fileName, String host) {
		// The target edge is fixed at 150 times u. The result is written under host, not under the
		// source path.
		Bitmap bm = decodeSampledBitmap(path, options, 150, u);
		String resultPath = null;
		if (bm != null) {
			resultPath = saveBitmapInternal(host, bm, fileName);
			// The bitmap is recycled right after it is saved, so it never leaves this method.
			bm.recycle();
		}
		return resultPath;
	}

	/**
	 * Holds the log tags, log messages and subdirectory suffixes used above, filled once by the
	 * static initializer below.
	 */
	private final static String[] strings = new String[9];

	static {
		// Each outer pass turns s into a char array and XORs every character with a key chosen by
		// its position modulo 5. It then stores the string in the slot given by i, and v advances
		// the state so slots 0 through 8 fill in order. State 7 writes the last slot and leaves
		// the loop.
		String s = "";
		int i = 0;
		int v = -1;
		decode:
		while (true) {
			char[] c = s.toCharArray();
			int len = c.length;
			boolean x = len <= 1;
			int y = 0;
			while (true) {
				if (x) {
					int o = y;
					char c1 = c[y];
					int t = o % 5;
					c[y] = ((char) (c1 ^ (t != 0 ? t != 1 ? t != 2 ? t != 3 ? 93 : 39 : 87 : 117 : 10)));
					y = o + 1;
					x = false;
					continue;
				} else if (len > y) {
					x = true;
					continue;
				}

				String w = new String(c).intern();
				switch (v) {
					case 0:
						strings[i] = w;
						s = "";
						v = 1;
						i = 2;
						break;
					case 1:
						strings[i] = w;
						s = "";
						v = 2;
						i = 3;
						break;
					case 2:
						strings[i] = w;
						s = "";
						v = 3;
						i = 4;
						break;
					case 3:
						strings[i] = w;
						s = "";
						v = 4;
						i = 5;
						break;
					case 4:
						strings[i] = w;
						s = "";
						v = 5;
						i = 6;
						break;
					case 5:
						strings[i] = w;
						s = "";
						v = 6;
						i = 7;
						break;
					case 6:
						strings[i] = w;
						s = "";
						v = 7;
						i = 8;
						break;
					case 7:
						strings[i] = w;
						break decode;
					default:
						strings[i] = w;
						s = "";
						v = 0;
						i = 1;
						break;
				}

				break;
			}
		}
	}
}
