/*
 * Downloads a zip archive over HTTP on a background thread, resuming from the bytes already saved,
 * then extracts it with unzipObbFile. Progress and the final result go to InitresView.sHandler as
 * messages. execute queues a Runnable on a single-thread executor, so calls run one at a time in
 * the order they were made. The archive is kept under InitresView.getResDir()/localPath as
 * GlobalSettings.mObbFilename, and it is extracted under getResDir()/unzipLocalPath.
 */
package com.evmeren.rxjh;

import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ObbFileDownloader {
	private ExecutorService mPool;

	public ObbFileDownloader() {
		// One worker thread, so a second execute waits until the first task has downloaded and
		// unzipped.
		mPool = Executors.newSingleThreadExecutor();
	}

	/**
	 * Queued tasks still run, but mPool is not cleared, so a later execute reaches mPool.execute
	 * and the executor rejects it with RejectedExecutionException.
	 */
	public void shutdown() {
		if (mPool != null) {
			mPool.shutdown();
		}
	}

	/**
	 * Extracts zipFile into unzipDir and returns false on any exception. Extraction stops at the
	 * end of the archive; directory entries are skipped.
	 */
	public boolean unzipObbFile(String zipFile, String unzipDir) {
		Log.i(GameView.TAG, "ObbFileDownloader. start Unzip " + zipFile + " to " + unzipDir);
		ZipInputStream zis = null;
		BufferedInputStream fis = null;
		FileOutputStream out = null;
		try {
			zis = new ZipInputStream(new FileInputStream(zipFile));
			// Reads go through this buffer over zis. zis returns -1 at the end of the current
			// entry, so the inner copy loop copies exactly one entry per pass.
			fis = new BufferedInputStream(zis);
			ZipEntry obb = null;

			while (true) {
				obb = zis.getNextEntry();
				if (obb == null) {
					break;
				}
				if (obb.isDirectory()) {
					continue;
				}

				Log.i(GameView.TAG, "ObbFileDownloader. Unzip " + obb.getName());
				// Entry names resolve under unzipDir, e.g. "/res/obb/" plus "a/b.dat" gives
				// "/res/obb/a/b.dat", which passes the check below.
				File obbFile = new File(unzipDir, obb.getName());
				// skip entries that would be written outside the target directory
				if (!obbFile.getCanonicalPath().startsWith(new File(unzipDir).getCanonicalPath() + File.separator)) {
					continue;
				}
				// A new file needs its parent folders first, and an old file is removed so the
				// copy starts from zero bytes.
				if (!obbFile.exists()) {
					File f = new File(obbFile.getParent());
					f.mkdirs();
				} else {
					obbFile.delete();
				}

				if (obb != null && !obb.isDirectory()) {
					out = new FileOutputStream(obbFile);
					BufferedOutputStream bos = new BufferedOutputStream(out, 4096 * 1024);

					int lastWriteLen = 0;
					// Only used for progress reporting; the copy itself runs until the entry ends,
					// not until this size is reached.
					int dataLen = (int) obb.getSize();
					int cnt = 0;
					int size = 0;
					while ((cnt = fis.read()) != -1) {
						bos.write(cnt);
						size++;
						// Posts MSG_UNZIP_PROGRESS roughly every 128 KiB written; arg2 is -1 when the
						// archive does not record the entry size.
						if ((size - lastWriteLen) > (128*1024)) {
							Message msg = new Message();
							msg.what = InitresView.MSG_UNZIP_PROGRESS;
							msg.arg1 = size;
							msg.arg2 = dataLen;
							msg.obj = obb.getName();
							InitresView.sHandler.sendMessage(msg);

							// With a 131072-byte step and a strict comparison, messages go out at
							// 131073 bytes, then at 262146, and so on.
							lastWriteLen = size;
						}
					}

					bos.close();
					out.close();
				}
			}
			fis.close();
			zis.close();
		} catch (Exception ex) {
			Log.i(GameView.TAG, "ObbFileDownloader. unzipFile " + zipFile + ", to " + unzipDir
					+ " failed. error=" + ex.toString());
			try {
				if (fis != null) {
					zis.close();
				}
				if (out != null) {
					out.close();
				}

			} catch (Exception ce) {
			}
			return false;
		} finally {
			try {
				if (fis != null) {
					zis.close();
				}
				if (out != null) {
					out.close();
				}

			} catch (Exception ce) {
			}
		}
		// Reached once every entry has been handled, including entries skipped by the path check.
		return true;
	}

	// 下载并解压APK OBB
	public void execute(final String zipUrl, final String localPath, final String unzipLocalPath) {
		if (mPool == null) {
			return;
		}

		mPool.execute(new Runnable() {
			@Override
			public void run() {
				if (download()) {
					Log.i(GameView.TAG, "============ download " + zipUrl + " SUCCESS!!=============");
					
					// MSG_OBB_DONE reports download and unzip success; any failure sends MSG_ERROR
					// with arg1 7.
					InitresView.sHandler.sendEmptyMessage(InitresView.MSG_OBB_DONE);
				} else {
					Log.i(GameView.TAG, "============ download " + zipUrl + " FAILED!!=============");
					
					Message msg = new Message();
					msg.what = InitresView.MSG_ERROR;
					msg.arg1 = 7;
					InitresView.sHandler.sendMessage(msg);
				}
			}

			// The request asks for bytes from offset version to the end, so 0 asks for the whole
			// file. The connection is only made when a header or the status is first read.
			private HttpURLConnection getConnection(long version) throws IOException {
				URL url = new URL(zipUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", "PacificHttpClient");
				conn.setRequestProperty("RANGE", "bytes=" + version + "-");
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				return conn;
			}

			// Returns false if a folder can't be created, the HTTP status is not accepted, any
			// exception occurs, or extraction fails. Otherwise it returns true.
			public boolean download() {
				HttpURLConnection conn = null;
				FileOutputStream fos = null;
				InputStream is = null;
 
				try {
					String path = InitresView.getResDir() + "/" + localPath + "/";
					File file = new File(path);
					if (!file.exists()) {
						if (!file.mkdirs()) {
							return false;
						}
					}
 
					path += GlobalSettings.mObbFilename;
					long version = 0;
					file = new File(path);
					if (file.exists()) {
						// Bytes already on disk become the resume offset for the Range request.
						version = file.length();
						Log.i(GameView.TAG, "f.exists() length = " + version);
					}

					// Opened in append mode so resumed bytes land after the existing ones.
					fos = new FileOutputStream(path, true);
					conn = getConnection(version);
					// For a 206 this counts only the remaining bytes. It is -1 when the server
					// sends no length.
					int total = conn.getContentLength();
					Log.i(GameView.TAG, "ObbFileDownloader: StartDownload. url= " + zipUrl + "  totalSize = " + total);
					switch (conn.getResponseCode()) {
					// A 200 means the server ignored Range and is sending the whole file, so a
					// partial local copy must be thrown away.
					case HttpURLConnection.HTTP_OK:
						Log.i(GameView.TAG, "HTTP_OK");
						if (version != 0) {
							file.delete();
							version = 0;
							// start over in a fresh file
							fos.close();
							fos = new FileOutputStream(path, false);
						}
						break;

					case HttpURLConnection.HTTP_PARTIAL:
						Log.i(GameView.TAG, "HTTP_PARTIAL");
						break;

					// 416 (range not satisfiable) happens when the offset is at or past the end.
					// Asking again from 0 reveals the full length. For example, 5000000 bytes
					// stored and 5000000 offered means nothing is fetched, and the stored archive
					// is unzipped as it is.
					case 416:
						conn = getConnection(0);
						total = conn.getContentLength();

						if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL
								|| conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							if (total == version) {
								// local file is already complete, nothing left to download
								total = 0;
							} else {
								file.delete();
								version = 0;
								// start over in a fresh file
								fos.close();
								fos = new FileOutputStream(path, false);
							}
							break;
						}
						throw new Exception(conn.getResponseMessage());
					default:
						throw new Exception(conn.getResponseMessage());
					}

					// The loop stops when total bytes have arrived or the stream ends. A total of
					// -1 never matches, so the loop then reads until end of stream.
					if (total != 0) {
						is = conn.getInputStream();
						byte[] bytes = new byte[1024 * 1024];
						int temp = 0;
						int downloadSize = 0;
						int preSize = 0;
						
						while (downloadSize != total && (temp = is.read(bytes, 0, bytes.length)) != 0 && temp != -1) {
							fos.write(bytes, 0, temp);
							downloadSize = downloadSize + temp;

							if ((downloadSize - preSize) > (32 * 1024)) {
								Message msg = new Message();
								msg.what = InitresView.MSG_DOWNLOAD_PROGRESS;
								// Offsets include version so both numbers describe the whole file.
								// For example, 10 MB resumed plus 2 MB read of 30 MB remaining
								// gives arg1 12 MB and arg2 40 MB.
								msg.arg1 = (int) version + (downloadSize);
								msg.arg2 = (int) version + (total);
								InitresView.sHandler.sendMessage(msg);

								preSize = downloadSize;
							}
						}
					}
					fos.flush();
					fos.close();

					Log.i(GameView.TAG, "ObbFileDownloader: Download complete.");
					String unzipPath = InitresView.getResDir() + "/" + unzipLocalPath + "/";
					File unzipFolder = new File(unzipPath);
					if (!unzipFolder.exists()) {
						if (!unzipFolder.mkdirs()) {
							return false;
						}
					}

					if (!unzipObbFile(path, unzipPath)) {
						Log.i(GameView.TAG, "ObbFileDownloader: unzip obb file failed.");
						// Removing the archive makes the next run start at offset 0 instead of
						// resuming a file that can't be unzipped.
						file.delete();
						return false;
					}

					Log.i(GameView.TAG, "ObbFileDownloader: Unzip Complete. url= " + zipUrl);
				} catch (Exception ex) {
					Log.i(GameView.TAG, "ObbFileDownloader: Download failed. url= " + zipUrl + ",error="
							+ ex.toString());
					// The partial archive stays on disk here, so a later execute resumes from its
					// length.
					return false;
				} finally {
					// Runs after the early returns too, closing whatever was opened.
					try {
						if (is != null) {
							is.close();
						}
						if (conn != null) {
							conn.disconnect();
						}
						if (fos != null) {
							fos.flush();
							fos.close();
						}
					} catch (Exception ex) {
					}
				}

				return true;
			}
		});
	}
}
