/*
 * Static byte and bitmap helpers: PNG encoding of a Bitmap, fetching a URL into bytes, draining a
 * stream, reading a slice of a file and making a downsampled thumbnail. Failures are logged and
 * reported as a null result instead of being thrown, except that extractThumbNail catches only
 * OutOfMemoryError.
 */
package com.belvatix.starskiller.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Util {
	
	private static final String TAG = "SDK_Sample.Util";
	
	/**
	 * Upper bound on decoded pixels, 2,764,800, used to raise the sample size in extractThumbNail.
	 */
	private static final int MAX_DECODE_PICTURE_SIZE = 1920 * 1440;
	
	/**
	 * transfer bmp to byte[] data
	 * @param bmp
	 * @param needRecycle
	 * @return
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		// The quality argument has no effect for PNG, which is lossless. The bitmap is recycled
		// only after compress has written its bytes to the stream.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Get the temporary file's content with the given url decoded as byte[]
	 * @param url
	 * @return The file's content with given url.
	 */
	public static byte[] getHtmlByteArray(final String url) {
		// A non-200 status leaves inStream null; inputStreamToByte then fails on read, catches the
		// exception and returns null.
		URL htmlUrl = null;
		InputStream inStream = null;
		try {
			htmlUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) htmlUrl.openConnection();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inStream = connection.getInputStream();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return inputStreamToByte(inStream);
	}
	
	/**
	 * inputStreamToByte
	 * @param is The inputStream to be decoded.
	 * @return The byte[] decoded from the inputStream.
	 */
	public static byte[] inputStreamToByte(final InputStream is) {
		// Copies one byte per read call. Any exception, including a null stream, gives null
		// instead of a partial array.
		try {
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			
			int ch;
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}

			byte imgdata[] = bytestream.toByteArray();
			bytestream.close();
			
			return imgdata;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Read bytes form the given file.
	 * @param fileName 
	 * @param offset
	 * @param len
	 * @return
	 */
	public static byte[] readFromFile(final String fileName, final int offset, int len) {
		if (fileName == null) {
			return null;
		}
		
		File file = new File(fileName);
        if (!file.exists()) {
        	Log.i(TAG, "readFromFile: file not found");
            return null;
        }
	
        // -1 means the whole file length, so it only passes the bounds check with offset 0: with a
        // 100-byte file, offset 10 and -1 gives 10 + 100 > 100, so null.
        if(len == -1){
        	len = (int) file.length();
        }
        
		Log.d(TAG, "readFromFile : offset = " + offset + " len = " + len + " offset + len = " + (offset + len));
		if(offset < 0){
			Log.e(TAG, "readFromFile invalid offset:" + offset);
			return null;
		}
		if(len <= 0 ){
			Log.e(TAG, "readFromFile invalid len:" + len);
			return null;			
		}
		// The slice must lie inside the file; offset 90 with len 20 on a 100-byte file is
		// rejected.
		if(offset + len > (int) file.length()){
			Log.e(TAG, "readFromFile invalid file len:" + file.length());
			return null;			
		}
		
		byte[] b = null;
		try{
			RandomAccessFile in = new RandomAccessFile(fileName, "r"); 
			b = new byte[len]; //创建合适文件大小的数组用于接收文件个字节 
			in.seek(offset); 
			in.readFully(b); 
			in.close(); 
		
		} catch(Exception e){
			Log.e(TAG, "readFromFile : errMsg = " + e.getMessage());	
			e.printStackTrace();			
			b = null;
		}
		
		return b;
	}
	
	/**
	 * To create the thumb image of the given path.
	 * @param path
	 * @param h The height of the destination bitmap.
	 * @param w The width of the destination bitmap.
	 * @param crop
	 * @return
	 */
	public static Bitmap extractThumbNail(final String path, final int h, final int w, final boolean crop) {
		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		try {
			// The first pass fills only outWidth and outHeight; no pixels are allocated.
			options.inJustDecodeBounds = true;

			bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap != null) {
				bitmap.recycle();
			}

			Log.d(TAG, "extractThumbNail: round=" + w + "x" + h + ", crop=" + crop);
			final double beY = options.outHeight * 1.0 / h;
			final double beX = options.outWidth * 1.0 / w;
			Log.d(TAG, "extractThumbNail: extract beX = " + beX + ", beY = " + beY);
			// For a 4000x3000 source and w=200, h=100: beX=20 and beY=30. crop takes the smaller
			// ratio, 20, so the image still covers the box; otherwise it takes 30.
			options.inSampleSize = (int) (crop ? ((beY > beX) ? beX : beY) : ((beY < beX) ? beX : beY));
			if (options.inSampleSize <= 1) {
				options.inSampleSize = 1;
			}

			// NOTE: out of memory error
			while (options.outHeight * options.outWidth / options.inSampleSize > MAX_DECODE_PICTURE_SIZE) {
				options.inSampleSize++;
			}

			int newHeight = h;
			int newWidth = w;
			// Keeps the source aspect ratio. With crop the size covers the box (4000x3000 into
			// 200x100 gives 200x150); without it the size fits inside (133x100).
			if (crop) {
				if (beY > beX) {
					newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
				} else {
					newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
				}
			} else {
				if (beY < beX) {
					newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
				} else {
					newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
				}
			}

			options.inJustDecodeBounds = false;

			Log.i(TAG, "bitmap required size=" + newWidth + "x" + newHeight + ", orig=" + options.outWidth + "x" + options.outHeight + ", sample=" + options.inSampleSize);
			bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				Log.e(TAG, "bitmap decode failed");
				return null;
			}

			Log.i(TAG, "bitmap decoded size=" + bitmap.getWidth() + "x" + bitmap.getHeight());
			final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
			// The source is recycled only when scaling returned a new object.
			if (scaledBitmap != null && scaledBitmap != bitmap) {
				bitmap.recycle();
				bitmap = scaledBitmap;
			}

			if (crop) {
				// Centres the crop; for 200x150 cut to 200x100 the offsets are 0 and (150-100)>>1
				// = 25.
				final Bitmap b = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) >> 1, (bitmap.getHeight() - h) >> 1, w, h);
				if (b == null || b == bitmap) {
					return bitmap;
				}

				bitmap.recycle();
				Log.i(TAG, "bitmap croped size=" + b.getWidth() + "x" + b.getHeight());
				bitmap = b;
			}
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "decode bitmap failed: " + e.getMessage());
			bitmap = null;
		}

		return bitmap;
	}
}
