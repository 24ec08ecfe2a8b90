/*
 * Downloads avatar pictures one at a time on a background thread and stores each as a 128×128 PNG
 * at the given path. It downloads into filepath + ".tmp" and replaces filepath only once the
 * picture decodes. A task flagged isLast then tells the friend list picked by mType that retrieval
 * has ended, and because there is a single thread this happens after the earlier queued pictures.
 */
package com.evmeren.rxjh;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PictureDownloader {
	private ExecutorService mPool;
	public static final int TYPE_INVITE_FRIEND = 0;
	public static final int TYPE_GAME_FRIEND = 1;
	public static final int TYPE_ANY = 2;
	/**
	 * TYPE_ANY matches neither switch case, so no friend list is told that retrieval ended.
	 */
	private int mType = TYPE_ANY;

	public PictureDownloader(int type) {
		mPool = Executors.newSingleThreadExecutor();
		mType = type;
	}

	public void shutdown() 	{
		if (mPool != null) {
			mPool.shutdown();
		}
	}

	// 下载头像
	public void execute(final String picUrl, final String filepath, final int count, final boolean isLast) {
		if (mPool == null) {
			return;
		}

		mPool.execute(new Runnable() {
			@Override
			public void run() {
				// An empty URL skips the download but still runs the isLast notification below.
				if (picUrl.length() > 0) {
					download();
				}

				if (isLast) {
					Log.i(GameView.TAG, "============ last picture download task. mType=" + mType + " =============");

					if (MainActivity.mSDK != null) {
						switch (mType) {
						case TYPE_GAME_FRIEND:
							MainActivity.mSDK.mTeltaRixFriends.EndRetrieveFriend();
							break;
						case TYPE_INVITE_FRIEND:
							MainActivity.mSDK.mKakaoInviteFriends.EndRetrieveFriend();
							break;
						}
					}
				}
			}

			public void download() {
				// 确保本地存在路径
				File tmpfile = new File(filepath);
				File fileDir = new File(tmpfile.getParent());
				if (!fileDir.exists()) {
					if (!fileDir.mkdirs()) {
						return;
					}
				}

				String destFilepath = filepath;
				String tmpFilepath = filepath + ".tmp";

				// skip pictures downloaded less than three days ago
				tmpfile = new File(destFilepath);
				boolean needDownload = true;

				// 1*24*1000*60*60*3 is 259200000 ms. A file modified four days ago is downloaded
				// again, one from yesterday is kept.
				if (!tmpfile.exists() || ((System.currentTimeMillis() - tmpfile.lastModified()) >= (1 * 24 * 1000 * 60 * 60 * 3))) {
					needDownload = true;
				} else {
					needDownload = false;
				}

				if (needDownload == false) {
					return;
				}

				HttpURLConnection conn = null;
				FileOutputStream fos = null;
				InputStream is = null;
				try {
					long version = 0;

					tmpfile = new File(tmpFilepath);
					// Clears a leftover temp file so every download starts from zero bytes.
					if (tmpfile.isFile() && tmpfile.exists()) {
						tmpfile.delete();
					}

					fos = new FileOutputStream(tmpFilepath, false);
					URL url = new URL(picUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("User-Agent", "PacificHttpClient");
					conn.setRequestProperty("RANGE", "bytes=" + version + "-");
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					int total = conn.getContentLength();
					Log.i(GameView.TAG, "PictureDownloader: StartDownload. url= " + picUrl + ",file=" + destFilepath);

					// Only 404 is rejected here. For other error codes getInputStream throws,
					// which also ends in the catch block.
					if (conn.getResponseCode() == 404) {
						throw new Exception("404 Error!");
					}

					if (total != 0) {
						is = conn.getInputStream();
						byte[] bytes = new byte[0x4000];
						int temp = 0;
						int downloadSize = 0;
						while (downloadSize != total && (temp = is.read(bytes, 0, bytes.length)) != -1) {
							fos.write(bytes, 0, temp);
							downloadSize = downloadSize + temp;
						}

					}
					fos.flush();
					fos.close();

					// 到此为止已经把图片下载到tmp文件中了，需要处理成合格的大小
					Bitmap btmp = BitmapFactory.decodeStream(new FileInputStream(tmpFilepath));
					if (btmp != null) {
						// Always 128×128, whatever the source aspect ratio. PNG is lossless, so
						// the quality argument of 0 has no effect.
						Bitmap resizedbtmp = Bitmap.createScaledBitmap(btmp, 128, 128, true);
						fos = new FileOutputStream(tmpFilepath, false);
						resizedbtmp.compress(Bitmap.CompressFormat.PNG, 0, fos);
						fos.close();
						tmpfile = new File(destFilepath);
						if (tmpfile.exists()) {
							// The old picture is removed before the rename moves the resized temp
							// file into its place.
							tmpfile.delete();
						}
						tmpfile = new File(tmpFilepath);
						tmpfile.renameTo(new File(destFilepath));
					} else {
						tmpfile = new File(tmpFilepath);
						tmpfile.delete();
					}
					Log.i(GameView.TAG, "PictureDownloader: Download Complete. url= " + picUrl + ",file=" + destFilepath);
				} catch (Exception ex) {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception ex1) {
						}
					}
					Log.i(GameView.TAG, "PictureDownloader: Download failed. url= " + picUrl + ",filepath=" + destFilepath + ",error=" +  ex.toString());
					// On any failure only the temp file is removed; the picture from an earlier
					// download stays.
					tmpfile = new File(tmpFilepath);
					if (tmpfile.isFile() && tmpfile.exists()) {
						tmpfile.delete();
					}
				} finally {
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

				return;
			}
		});

	}
}
