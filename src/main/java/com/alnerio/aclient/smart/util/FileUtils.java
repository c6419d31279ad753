/*
 * File helpers for external storage and app-private files. The writers create missing parent
 * directories first, and on failure print the stack trace and return null. The stream writers
 * close their stream in every case. Existence, delete, free space and stream writing are instance
 * methods, while the rest are static.
 */
package com.alnerio.aclient.smart.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static File createSDDir(String dirName) {
		File dir = new File(dirName);
		// The mkdirs result is ignored; an existing directory is fine, and a failure only shows up
		// when the file is opened.
		dir.mkdirs();
		return dir;
	}

	public boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public void delExistFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * SD卡剩余空间(KB)
	 */
	public long getSDCardFreeSpace() {
		if (!FunctionUtil.isSDCardExist()) {
			return 0;
		}
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Widening to long before multiplying keeps the product from overflowing int: 2,000,000
		// blocks of 4096 bytes is 8,192,000,000 bytes. Dividing by 1024 gives KB.
		return (long) sf.getAvailableBlocks() * sf.getBlockSize() / 1024;
	}

	/**
	 * 将输入流写入文件, 失败返回null
	 */
	public File write2SDFromInput(String path, InputStream input) {
		if (input == null) {
			return null;
		}
		File file = new File(path);
		// path must name a file inside a directory, because its parent is created first.
		createSDDir(file.getParentFile().getAbsolutePath());
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int n;
			while ((n = input.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			// The partly written file is removed, so it is not later read as complete.
			file.delete();
			return null;
		} finally {
			close(out);
		}
	}

	/**
	 * 将数据写入文件, 无数据或失败返回null
	 */
	public static File write2SDFromByte(String path, byte[] data) {
		if (data == null) {
			return null;
		}
		File file = new File(path);
		createSDDir(file.getParentFile().getAbsolutePath());
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(out);
		}
	}

	/**
	 * 保存到应用私有目录
	 */
	public static void saveData2Native(Context context, String fileName, byte[] data) throws IOException {
		OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static void close(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
