package com.bramezo.sdk.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 删除目录下的所有内容
	 * 
	 * @param delSelf
	 *            是否同时删除该目录本身
	 */
	public static void delFolder(String path, boolean delSelf) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					delFolder(f.getAbsolutePath(), true);
				} else {
					f.delete();
				}
			}
		}
		if (delSelf) {
			dir.delete();
		}
	}
}
