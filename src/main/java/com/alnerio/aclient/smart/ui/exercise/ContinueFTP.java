/*
 * Uploads one local file to an FTP server through an Apache Commons Net FTPClient held in a field.
 * Callers run connect, then upload, then disconnect on the same instance. upload switches to
 * passive binary mode and creates and enters the remote directory. It then compares the remote
 * file's size with the local one to choose a new store, an append from the remote size, or no
 * transfer. uploadFile streams the file in 1 KB blocks and posts each whole-KB step to the
 * attached page's handler.
 */
package com.alnerio.aclient.smart.ui.exercise;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP上传，支持断点续传：服务器上已有较小的同名文件时从其末尾接着上传。进度(KB)显示在上传页的进度条上。
 */
public class ContinueFTP {

	/**
	 * Public and shared by every method; connect replaces any open session on it.
	 */
	public FTPClient ftpClient = new FTPClient();

	/**
	 * Optional; when it is null, no progress is shown.
	 */
	private ExerciseUpLoadResult android_activityActivity;

	public void setAndroid_activityActivity(ExerciseUpLoadResult android_activityActivity) {
		this.android_activityActivity = android_activityActivity;
	}

	public boolean connect(String hostname, int port, String username, String password) throws IOException {
		// Drops any earlier session first, so a reconnect starts clean.
		if (ftpClient.isConnected()) {
			ftpClient.disconnect();
		}
		ftpClient.connect(hostname, port);
		// Login is tried only after a positive connect reply. On either failure the connection is
		// closed and false is returned, so callers must check the result before calling upload.
		if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) && ftpClient.login(username, password)) {
			return true;
		}
		disconnect();
		return false;
	}

	public void disconnect() throws IOException {
		if (ftpClient.isConnected()) {
			ftpClient.disconnect();
		}
	}

	/**
	 * 逐级创建remote中最后一个"/"之前的目录，并进入该目录
	 */
	public UploadStatus CreateDirecroty(String remote, FTPClient ftpClient) throws IOException {
		// An absolute path starts from the server root; a relative one starts from the current
		// directory.
		if (remote.startsWith("/")) {
			ftpClient.changeWorkingDirectory("/");
		}
		// For example, "/a/b/f.txt" gives "/a/b/", which splits into "", "a" and "b". The empty
		// part is skipped, and a and b are entered, or created, in turn. A path with no '/' gives
		// an empty prefix, so no directory is touched.
		for (String dir : remote.substring(0, remote.lastIndexOf("/") + 1).split("/")) {
			if (dir.length() == 0 || ftpClient.changeWorkingDirectory(dir)) {
				continue;
			}
			// A directory that cannot be made or entered stops the walk, leaving the working
			// directory at the last level reached.
			if (!ftpClient.makeDirectory(dir) || !ftpClient.changeWorkingDirectory(dir)) {
				return UploadStatus.Create_Directory_Fail;
			}
		}
		return UploadStatus.Create_Directory_Success;
	}

	public UploadStatus upload(String local, String remote) throws IOException {
		ftpClient.enterLocalPassiveMode();
		ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		if (remote.contains("/")) {
			if (CreateDirecroty(remote, ftpClient) == UploadStatus.Create_Directory_Fail) {
				return UploadStatus.Create_Directory_Fail;
			}
			// After the walk, the working directory is the target folder, so only the file name is
			// used from here on.
			remote = remote.substring(remote.lastIndexOf("/") + 1);
		}
		File localFile = new File(local);
		// Only exactly one listed entry counts as an existing file; any other count starts a full
		// upload.
		FTPFile[] files = ftpClient.listFiles(remote);
		if (files.length == 1) {
			long remoteSize = files[0].getSize();
			// Equal sizes count as already uploaded; the contents are not compared.
			if (remoteSize == localFile.length()) {
				return UploadStatus.File_Exits;
			} else if (remoteSize > localFile.length()) {
				return UploadStatus.Remote_Bigger_Local;
			}
			// For example, with a remote size of 2048 and a local size of 5000, uploadFile seeks
			// to 2048 and appends the last 2952 bytes.
			return uploadFile(remote, localFile, remoteSize) ? UploadStatus.Upload_From_Break_Success
					: UploadStatus.Upload_From_Break_Failed;
		}
		return uploadFile(remote, localFile, 0) ? UploadStatus.Upload_New_File_Success
				: UploadStatus.Upload_New_File_Failed;
	}

	private boolean uploadFile(String remote, File localFile, long offset) throws IOException {
		// Opened read-only; the outer finally closes it on every path.
		RandomAccessFile raf = new RandomAccessFile(localFile, "r");
		try {
			OutputStream out;
			// A positive offset means a resume: skip the bytes the server already has and append
			// rather than store.
			if (offset > 0) {
				raf.seek(offset);
				out = ftpClient.appendFileStream(remote);
			} else {
				out = ftpClient.storeFileStream(remote);
			}
			// A null stream means the data transfer could not be opened; false is returned without
			// calling completePendingCommand.
			if (out == null) {
				return false;
			}
			byte[] buf = new byte[1024];
			// Counts from the offset, so progress on a resumed upload shows the total size
			// reached, not just the newly sent part.
			long done = offset;
			int len;
			boolean sent = false;
			try {
				while ((len = raf.read(buf)) != -1) {
					out.write(buf, 0, len);
					// Progress is posted only when the KB count changes. For example, from offset
					// 0, two 1024-byte reads bring done to 2048 and post 2. A final 500-byte read
					// brings it to 2548, still 2 KB, so nothing is posted.
					long before = done / 1024;
					done += len;
					if (done / 1024 != before) {
						showProgress((int) (done / 1024));
					}
				}
				out.flush();
				sent = true;
			} finally {
				// On a failed write, the stream is closed and the pending reply is read, each with
				// its own errors swallowed, so the original exception is the one thrown.
				if (!sent) {
					try {
						out.close();
					} catch (IOException e) {
					}
					try {
						ftpClient.completePendingCommand();
					} catch (IOException e) {
					}
				}
			}
			// Closing the data stream ends the transfer; completePendingCommand then reads the
			// server's final reply, and its result becomes the upload result.
			out.close();
			return ftpClient.completePendingCommand();
		} finally {
			raf.close();
		}
	}

	/**
	 * Called on the uploading thread, so the dialog update is posted to the page's handler; the
	 * dialog's null check runs there, when the update actually happens.
	 */
	private void showProgress(final int kb) {
		if (android_activityActivity != null) {
			android_activityActivity.handler.post(new Runnable() {
				public void run() {
					if (android_activityActivity.upProgressDialog != null) {
						android_activityActivity.upProgressDialog.setProgress(kb);
					}
				}
			});
		}
	}
}
