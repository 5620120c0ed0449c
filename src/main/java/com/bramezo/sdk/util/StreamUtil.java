package com.bramezo.sdk.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具
 */
public class StreamUtil {

	public static byte[] convertToBytes(File file) throws IOException {
		return convertToBytes(new FileInputStream(file));
	}

	/** 读完并关闭流 */
	public static byte[] convertToBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** 保存为PNG */
	public static boolean saveBitmap(String path, Bitmap bm, int quality) throws IOException {
		return saveBitmap(path, bm, Bitmap.CompressFormat.PNG, quality);
	}

	public static boolean saveBitmap(String path, Bitmap bm, Bitmap.CompressFormat format, int quality)
			throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			return bm.compress(format, quality, out);
		} finally {
			out.close();
		}
	}
}
