/*
 * Downloads one byte segment of a file over HTTP with a Range request and writes it in place into
 * the shared save file. Each chunk written is reported to the owning BaseFileDownLoader through
 * update, with this segment's running total, and through append, with the new bytes. The
 * downloader polls isFinish and getDownLength, and a length of -1 tells it the segment failed and
 * must be restarted.
 */
package com.android.synchronism.net;

import android.content.Context;

import com.sohu.vgo.VgoLog;
import com.sohu.vgo.net.VgoNet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class BaseDownloadThread extends Thread {
	private Context mContext;
	private URL mUrl;
	private File mSaveFile;
	private long mStartPos, mEndPos;
	private int mThreadId;
	/**
	 * Volatile because the polling thread in BaseFileDownLoader reads it while this thread writes
	 * it.
	 */
	private volatile long mDownLength;
	private volatile boolean mFinish = false;
	private boolean mExit = false;
	private BaseFileDownLoader mDownLoader;

	private long mDataLength;

	public BaseDownloadThread(Context context, BaseFileDownLoader downloader,
			URL downUrl, File saveItemFile, long dataLength,
			long itemDownLength, long startPos, long endPos, int threadId) {
		mContext = context;
		mUrl = downUrl;
		mSaveFile = saveItemFile;
		mDataLength = dataLength;
		mThreadId = threadId;
		mDownLoader = downloader;
		mDownLength = itemDownLength;
		// Resumes after the bytes already saved: with startPos 0 and itemDownLength 200, reading
		// begins at offset 200.
		mStartPos = mDownLength + startPos;
		mEndPos = endPos;
	}

	@Override
	public void run() {
		// A segment whose saved length already reaches its data length makes no request and leaves
		// mFinish false.
		if (mDownLength < mDataLength) {
			HttpClient httpClient = VgoNet.getHttpClient(mContext);
			try {
				// 设置从什么位置开始读取数据
				VgoLog.i("msgBase", "thread " + mThreadId
						+ " start download from position " + mStartPos);

				HttpGet httpGet = new HttpGet(mUrl.toString());
				// endPos is exclusive while HTTP ranges are inclusive, so a segment running from
				// 200 to 1000 asks for bytes=200-999.
				httpGet.addHeader("Range", "bytes=" + (mStartPos) + "-"
						+ (mEndPos - 1));
				HttpResponse response = httpClient.execute(httpGet);

				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				try {

				byte[] buffer = new byte[1024 * 4];
				int len;

				RandomAccessFile oSavedFile = new RandomAccessFile(mSaveFile,
						"rwd");
				try {
				oSavedFile.seek(mStartPos);

				// 将要下载的那一段数据读出
				while ((len = is.read(buffer)) != -1 && !mExit) {
					oSavedFile.write(buffer, 0, len);
					mDownLength += len;
					mDownLoader.update(mThreadId, mDownLength);
					mDownLoader.append(len);
				}

				} finally {
					oSavedFile.close();
				}
				} finally {
					is.close();
				}
				mFinish = true;
				VgoLog.i("msgBase", "thread " + mThreadId
						+ " download finish");
			} catch (IOException e) {
				mDownLength = -1;
				e.printStackTrace();
				VgoLog.i("msgBase", "thread " + mThreadId
						+ " download error:" + e.toString());
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	public boolean isFinish() {
		return mFinish;
	}

	public long getDownLength() {
		return mDownLength;
	}
}
