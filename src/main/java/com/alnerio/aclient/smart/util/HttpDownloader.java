/*
 * Downloads HTTP resources with HttpURLConnection, either as one string or as a file on local
 * storage. downFile and downloadFile delete or check the target first, then try up to five times,
 * 500 ms apart, to open the response stream. They pass the stream to a writer and close it in
 * finally. downloadFile uses this class's own write2SDFromInput, which posts percent messages to
 * the Handler given at construction. Each request overwrites the shared url field.
 */
package com.alnerio.aclient.smart.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

	public static String TAG = "WirelessCity";

	/* 这个是下载的url地址 */
	private URL url = null;

	private Handler mHandler;

	/**
	 * Bytes read per pass of the copy loop in write2SDFromInput.
	 */
	private int FILESIZE = 4 * 1024; // 定义每次下载文件大小

	public HttpDownloader() {
	}

	/**
	 * The handler receives messages with what = 1 and an int "percent" in the data bundle.
	 */
	public HttpDownloader(Handler handler) {
		mHandler = handler;
	}

	/**
	 * readLine drops line terminators, so a body of "a\nb" comes back as "ab". On any exception
	 * the text read so far is returned, which may be empty.
	 */
	public String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		BufferedReader buffer = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// 使用GET或POST方法去读取相对应URL的资源
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			String line = null;
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns 1 when FileUtils yields a file, 0 when pri is false and the file already exists (no
	 * network use), and -1 otherwise. With pri true any existing copy is deleted first, so the
	 * file is always fetched again.
	 */
	public int downFile(String urlStr, String path, boolean pri) {
		int returnFlag = -1; // -1表示下载失败
		InputStream inputStream = null;
		try {
			FileUtils fileUtils = new FileUtils();
			LogUtil.i("WirelessCity", "Download file : " + urlStr + " to local:" + path);
			if (pri) {
				fileUtils.delExistFile(path);
			} else {
				if (fileUtils.isFileExist(path)) {
					returnFlag = 0; // 文件已经在本地
					return returnFlag;
				}
			}
			int cnt = 0;
			// Up to 5 attempts, 500 ms apart; a null stream or an IOException counts as a failed
			// attempt.
			while (null == inputStream) {
				// 如果下载失败(1.网络不太好的情况,2.服务器忙造成),再下载(5次)
				try {
					inputStream = getInputStreamFromURL(urlStr);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (null == inputStream) {
					cnt++;
					try {
						Thread.currentThread().sleep(500);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				// cnt only grows on a failed attempt, so the loop ends at the fifth null stream or
				// at the first stream that opens.
				if (cnt >= 5) {
					break;
				}
			}
			File resultFile = fileUtils.write2SDFromInput(path, inputStream);

			if (resultFile != null)
				returnFlag = 1;
		} catch (Exception e) {
			e.printStackTrace();
			returnFlag = -1;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return returnFlag;
	}

	/**
	 * Opens a fresh connection and returns its body stream, which the caller must close; an
	 * IOException from opening reaches the caller.
	 */
	public InputStream getInputStreamFromURL(String urlStr) throws IOException {
		InputStream inputStream = null;
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		if (urlConn != null) {
			urlConn.getContentLength();
			inputStream = urlConn.getInputStream();
		}
		return inputStream;
	}

	/**
	 * @param urlStr
	 *            文件所在的网络地址
	 * @param path
	 *            本地写入路径
	 * @return 写入文件
	 */
	public File downloadFile(String urlStr, String path) {
		// An empty URL returns null at once. Otherwise any existing file at path is deleted before
		// the download, and the result is the written file or null.
		if (TextUtils.isEmpty(urlStr)) {
			return null;
		}

		File file = null;
		InputStream inputStream = null;
		try {
			FileUtils fileUtils = new FileUtils();
			LogUtil.i("WirelessCity", "Download file : " + urlStr + " to local:" + path);
			fileUtils.delExistFile(path);

			int cnt = 0;
			int length = 0;
			// The attempt limit sits in the loop condition, so at most five connections are tried.
			// length keeps the content length of the connection whose stream opened.
			while (null == inputStream && cnt < 5) {
				// 如果下载失败(1.网络不太好的情况,2.服务器忙造成),再下载(5次)
				url = new URL(urlStr);
				try {
					HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
					if (urlConn != null) {
						length = urlConn.getContentLength();
						inputStream = urlConn.getInputStream();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (null == inputStream) {
					cnt++;
					try {
						Thread.currentThread().sleep(500);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}

			}

			// Passing a null stream makes write2SDFromInput return null, so five failed attempts
			// yield null.
			file = write2SDFromInput(path, inputStream, length);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * 将输入流写入sd卡文件内
	 * 
	 * @param absPath
	 *            文件绝对路径
	 * @param input
	 *            输入流
	 * @return sd卡内文件
	 */
	public File write2SDFromInput(String absPath, InputStream input, int fileSize) {
		// fileSize is the divisor for the progress percentage.
		if (input == null) {
			return null;
		}
		File file = null;
		OutputStream outputStream = null;
		try {
			File targetFile = new File(absPath);
			File targetDirs = targetFile.getParentFile();
			// Parent directories are created first so that the file and its output stream can be
			// opened at absPath.
			createSDDir(targetDirs.getAbsolutePath());
			// File is assigned before copying and cleared again if the copy fails midway.
			file = createSDFile(absPath);
			outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[FILESIZE];
			int cnt = 0;
			int downloadSize = 0;
			int oldPercent = 1;
			while ((cnt = input.read(buffer)) != -1) {
				outputStream.write(buffer, 0, cnt);

				downloadSize += cnt;
				// The long cast keeps downloadSize * 100 from overflowing int for bodies over
				// about 21 MB. Example: 122,880 of 409,600 bytes gives 30.
				int percent = (int) ((long) downloadSize * 100 / fileSize);
				// oldPercent starts at 1, so the first message goes out at 4 percent or above.
				// Each later message needs at least 3 more points, which gives at most about 33
				// messages per file.
				if (mHandler != null && percent - oldPercent >= 3) {
					oldPercent = percent;
					Message msg = mHandler.obtainMessage();
					msg.what = 1;

					Bundle bdl = new Bundle();
					bdl.putInt("percent", percent);
					msg.setData(bdl);

					mHandler.sendMessage(msg);
					try {
						// Each progress message adds a 50 ms pause to the copy, about 1.6 s over a
						// full download.
						Thread.currentThread().sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * 生成文件
	 */
	public File createSDFile(String fileName) throws IOException {
		File file = new File(fileName);
		// createNewFile leaves an existing file in place; the FileOutputStream opened afterwards
		// truncates it.
		file.createNewFile();
		return file;
	}

	/**
	 * 生成文件夹
	 */
	public File createSDDir(String dirName) {
		File dir = new File(dirName);
		// The mkdirs result is ignored; the File is returned whether or not the directory now
		// exists.
		dir.mkdirs();
		return dir;
	}

}
