/*
 * Static helpers for bitmaps: decode from a local file or a URL, write a bitmap to disk as JPEG,
 * and compute a BitmapFactory sample size. Most failures come back as null or -1 instead of
 * exceptions. computeSampleSize needs options whose outWidth and outHeight are already set, e.g.
 * by a decode with inJustDecodeBounds.
 */
package com.alritra.gamesdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PicUtils {
	public static int nWidth = 0;

	/**
	 * 加载图片方法
	 * 
	 * 
	 * @param path
	 *            图片路径
	 * @return
	 */
	public static Bitmap LoadImg(String path) {
		Bitmap bmp = null;
		File pic = new File(path);

		// A missing file gives null; decodeFile also gives null when the file is not a decodable
		// image.
		if (pic.exists()) {
			bmp = BitmapFactory.decodeFile(path);
		}
		return bmp;
	}
	/**
	 * 把画布保存为图片文件(这里保存的是jpeg格式的图片),
	 * 
	 * @param Path
	 *            图片存放的位置 包括文件名字
	 * @param backMap
	 *            已经存在的Btimap图片对象
	 * @return
	 */
	public static int SaveBMFile(String Path, Bitmap backMap) {
		File file = new File(Path);
		try {
			// A false result for an existing file is ignored; FileOutputStream then truncates and
			// overwrites that file.
			file.createNewFile();
		} catch (IOException e) {
			return -1;
		}
		FileOutputStream filestream = null;
		try {
			filestream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
		// Always JPEG at quality 100, whatever the extension; the method returns 0 once the stream
		// is flushed and closed, and -1 if a step fails.
		backMap.compress(Bitmap.CompressFormat.JPEG, 100, filestream);
		try {
			filestream.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
			return -1;
		}
		try {
			filestream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * 计算图片缩放的大小
	 * 
	 * 
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		// Up to 8 the size is rounded up to a power of two, e.g. 5 steps through 1, 2, 4 to 8;
		// above 8 it rounds up to a multiple of 8, e.g. 10 gives (10+7)/8*8 = 16.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}
	/**
	 * 计算图片缩放的开始大小
	 * 
	 * 
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		// lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels, e.g.
		// 4000x3000 with 1,000,000 gives ceil(sqrt(12)) = 4; upperBound is the largest factor that
		// keeps both sides at least minSideLength. -1 turns off either limit.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		// When the two limits conflict, the pixel limit wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}

	}
	/**
	 * 获取网络图片
	 * 
	 * 
	 * @param url
	 *            图片的url
	 * @return bitmap
	 * @throws IOException
	 */
	public static Bitmap getURLBitmap(String url) throws IOException {
		Bitmap img = null;
		URL picurl = null;

		try {
			picurl = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}
		try {
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) picurl
					.openConnection();
			// The request runs on the calling thread; on Android's main thread the network
			// exception is caught like any other and null is returned.
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();// 获得图片的数据流
			img = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace(); 
			return null;
		}
		return img;
	}
}
