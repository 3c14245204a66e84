/*
 * Runs a multi-threaded, resumable HTTP download into one file. The constructor probes the URL for
 * its size and loads per-segment progress from a BaseDB. downLoad then starts one
 * BaseDownloadThread per unfinished segment, polls them every 500 ms, restarts any that failed,
 * reports the running total to the listener and saves progress each tick. Workers feed progress
 * back through update and append.
 */
package com.android.synchronism.net;

import android.content.Context;

import com.android.synchronism.db.BaseDB;
import com.sohu.vgo.VgoLog;
import com.sohu.vgo.net.VgoNet;
import com.sohu.vgo.util.VgoFileUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class BaseFileDownLoader {
	private Context mContext;
	private String mDownloadUrl;
	private long mFileSize;
	private long mDownloadSize;
	private File mSaveFile;
	private BaseDB mDb;
	private BaseDownloadThread[] mThreads;
	private String mError = null;

	/**
	 * @param path
	 *            文件保存目录
	 * @param threadNum
	 *            下载线程数
	 * @throws Exception
	 */
	public BaseFileDownLoader(Context context, String urlPath, File path,
			int threadNum) throws Exception {
		mDownloadUrl = urlPath;
		mContext = context;

		if (!path.exists())
			path.mkdirs();

		HttpGet httpGet = new HttpGet(mDownloadUrl);

		HttpClient httpClient = VgoNet.getHttpClient(mContext);
		HttpResponse response = httpClient.execute(httpGet);
		// Only a 200 reply with a positive content length is accepted. Otherwise the client is
		// shut down and a RuntimeException is thrown, so no instance exists without a known size.
		if (response.getStatusLine().getStatusCode() == 200) {
		} else {
			httpClient.getConnectionManager().shutdown();
			throw new RuntimeException("server no respone");
		}

		HttpEntity entity = response.getEntity();
		mFileSize = entity.getContentLength();
		if (mFileSize <= 0) {
			httpClient.getConnectionManager().shutdown();
			throw new RuntimeException("\u93c8\ue046\u7161\u93c2\u56e6\u6b22\u6fb6\u0443\u76ac:unknown file size");
		}

		String filename = VgoFileUtil.vgoGetFileName(mDownloadUrl);
		mSaveFile = new File(path, filename);
		mDb = new BaseDB(mDownloadUrl, mSaveFile.getAbsolutePath(), mFileSize,
				0, threadNum);
		mDownloadSize = mDb.getDownloadSize();
		// Sized from the BaseDB record, not from threadNum, so the array has one slot per segment
		// the record reports.
		mThreads = new BaseDownloadThread[mDb.getThreadNum()];

		httpClient.getConnectionManager().shutdown();
	}

	public long downLoad(BaseDownloadListener listener) {
		try {
			// The file is created at full size first so each thread can seek to its own offset and
			// write on its own.
			RandomAccessFile randOut = new RandomAccessFile(mSaveFile, "rw");
			if (mFileSize > 0) {
				randOut.setLength(mFileSize);
			}
			randOut.close();
			URL url = new URL(mDownloadUrl);

			// 开始各个线程
			for (int i = 0; i < mThreads.length; i++) {
				long currentThreadDownloadSize = mDb.getItemDownloadSize(i);
				long currentThreadDataLength = mDb.getItemDataLength(i);
				// A slot is left null when its segment is complete or the whole file is already
				// counted as done, and the polling loop skips null slots.
				if (currentThreadDownloadSize >= currentThreadDataLength
						|| mDownloadSize >= mFileSize) {

					mThreads[i] = null;
				} else {
					mThreads[i] = new BaseDownloadThread(mContext, this, url,
							mSaveFile, currentThreadDataLength,
							currentThreadDownloadSize, mDb.getItemStartPos(i),
							mDb.getItemEndPos(i), i);

					mThreads[i].setPriority(7);
					mThreads[i].start();
				}
			}

			boolean notFinished = true;
			mDb.saveToFile();
			while (notFinished) {
				Thread.sleep(500);
				notFinished = false;
				for (int i = 0; i < mThreads.length; i++) {
					if (mThreads[i] != null && !mThreads[i].isFinish()) {
						notFinished = true;
						// The replacement resumes from the segment progress held in mDb, which
						// update kept current chunk by chunk, so bytes already written are not
						// fetched again.
						if (mThreads[i].getDownLength() == -1) {
							mThreads[i] = mThreads[i] = new BaseDownloadThread(
									mContext, this, url, mSaveFile,
									mDb.getItemDataLength(i),
									mDb.getItemDownloadSize(i),
									mDb.getItemStartPos(i),
									mDb.getItemEndPos(i), i);

							mThreads[i].setPriority(7);
							mThreads[i].start();
						}
					}
				}
				if (listener != null) {
					listener.onDownloadSize(mDownloadSize);
				}
				mDb.saveToFile();
			}

			// With a 1000-byte file, a total of 1000 reports completion, 990 reports failure, and
			// 1010 reports failure and also deletes the file.
			if (mDownloadSize == mFileSize) {
				if (listener != null) {
					listener.onDownloadComplete(mSaveFile.getAbsolutePath());
				}
			} else {
				if (listener != null) {
					listener.onDownloadFail(mError);
				}
				if (mDownloadSize > mFileSize) {
					mSaveFile.delete();
				}
			}
		} catch (Exception e) {
			VgoLog.e("msgBase", e.toString());
			e.printStackTrace();
			if (listener != null) {
				listener.onDownloadFail(e.toString());
			}
		}
		return mDownloadSize;
	}

	/**
	 * 
	 * @param threadId
	 *            线程id
	 * @param length
	 *            线程已经下载的数据长度
	 */
	public synchronized void update(int threadId,long length) {
		mDb.update(threadId, length);
	}

	/**
	 * 
	 * @param size
	 *            本次新下载的大小
	 */
	public synchronized void append(int size) {
		// Synchronized because several threads add to this long at once and += on it is not
		// atomic.
		mDownloadSize += size;
	}
}
