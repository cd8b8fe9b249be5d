/*
 * Downloads one URL into a local file on a worker thread, resuming from a byte offset kept in a
 * content-provider row keyed by the URL. The Context constructor reads that row (save path, done,
 * max), settles on a save path and writes it back. run() probes the URL, follows at most one
 * redirect and checks free space, then hands off to getBody, which reconciles the row with the new
 * length, requests the missing byte range and writes it through a RandomAccessFile. Progress,
 * completion and errors all pass through sendDwonLoadMessage, which updates the row and posts to
 * the current Handler. pause, resume, deleteDB and deleteAll only set fields that the copy loop
 * checks after each buffer.
 */
package com.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class Downloader implements Runnable {

	private static String TAG = Downloader.class.getSimpleName();

	/**
	 * Also the seek and Range start for the body request; it is reset to 0 when the file is
	 * recreated or the server ignores the range.
	 */
	private long done = 0;// 已经下载的长度
	/**
	 * Monitor for the pause handshake: the copy thread waits on it while paused and resume()
	 * notifies it.
	 */
	private final Object pauseLock = new Object();

	private Handler handler = null;
	private boolean isPause = false;
	private boolean isRemove = false;

	/**
	 * Outcome of the copy loop, read by getBody's final switch and by getFlag(); it changes only
	 * on delete, remove, overrun or a failed wait.
	 */
	private int flag = DownLoadConst.flag_success;

	private String downUrl = null;
	private String savefilename = null;
	/**
	 * True only while the copy thread is blocked in pauseLock.wait(), so isPause() reads false
	 * until a pause request has actually stopped the loop.
	 */
	private boolean iswait = false;
	/**
	 * Set by the constructor when the stored row shows done equal to a nonzero max and the file
	 * still exists; run() then reports completion without touching the network.
	 */
	private boolean isalreadyget = false;

	/**
	 * Minimum growth in bytes between progress reports; getBody sets it to fileLen / 100, e.g.
	 * 5,000,000 gives 50,000, so roughly 100 reports per file.
	 */
	private long freshFrequency = 1024;
	/**
	 * The done value at the last progress report; 0 forces the next call to report.
	 */
	private long templen = 0;

	private Context mContext = null;

	// 定义要查询的内容提供者的uri
	private Uri CONTENT_URI = MonitorClientDownloadContentProvider.CONTENT_URI;
	private File file = null;
	// 文件总长度
	private long fileLen = -1;
	/**
	 * Single argument for every "path=?" query, update and delete, so all provider calls touch
	 * only the row of downUrl.
	 */
	private String[] selectionArgs = new String[1];
	/**
	 * Free bytes on the chosen storage, or -1 when the path came from the caller or the row, which
	 * run() treats as "skip the space check".
	 */
	private long cardfreespce = 0;

	private boolean isDeleteAll = false;
	/**
	 * Set once an error or completion has been reported; deleteDB and deleteAll act on storage
	 * directly only then, otherwise the copy loop does it.
	 */
	private boolean isRunDone = false;
	private String errDwonMsg = "";

	/**
	 * Name of a response header to read the total length from instead of Content-Length.
	 */
	private String getLenByHeadFiled = null;
	/**
	 * When set, these headers are sent in place of the Range header on the body request.
	 */
	private HashMap<String, String> headfiledmap = null;

	/**
	 * Without a Context no provider row is ever read or written, so the resume offset comes only
	 * from startposition.
	 */
	public Downloader(Handler handler, String path, long startposition,
			String savepathfilename) {
		super();
		this.handler = handler;
		this.downUrl = path;
		this.done = startposition;
		selectionArgs[0] = downUrl;
		checkPathfileName(savepathfilename, path);
		Log.d(TAG, "no c done=" + done + ";fileLen=" + fileLen
				+ ";savefilename=" + savefilename);
	}

	public Downloader(Handler handler, String path, String savepathfilename,
			Context context) {
		super();
		Log.d(TAG, "Downloader");
		this.handler = handler;
		this.downUrl = path;
		this.mContext = context.getApplicationContext();
		this.savefilename = null;
		selectionArgs[0] = downUrl;
		Cursor cursor = queryByPath(selectionArgs);
		String pathfilename = querySavepathByPath(cursor);
		// A stored row whose path differs from the requested one is deleted, and done and fileLen
		// keep their defaults, so the download starts over into the requested path.
		if (pathfilename != null) {
			if (savepathfilename != null
					&& !pathfilename.equals(savepathfilename)) {
				Log.d(TAG, "文件存储路径不一致!!!file path is not same!!!");
				deleteInnerDB();
			} else {
				// querySavepathByPath already moved the cursor onto the first row, so these values
				// come from that same row.
				done = cursor.getLong(cursor.getColumnIndex("done"));
				fileLen = cursor.getLong(cursor.getColumnIndex("max"));
				savepathfilename = this.savefilename = pathfilename;
				// A finished row is trusted only if its file still exists; otherwise run()
				// downloads again.
				if (done == fileLen && fileLen != 0) {
					// 判断文件是否存在
					File tempFile = new File(savepathfilename);
					if (tempFile.exists() && tempFile.isFile()) {
						isalreadyget = true;
						file = tempFile;
					}
				}
			}

		}
		closeCursor(cursor);
		// savefilename is non-null here only when a stored path was adopted, in which case it is
		// kept; otherwise a path is generated.
		checkPathfileName(savepathfilename, path);
		// 将替换成缓存路径
		ContentValues values = new ContentValues();
		values.put("savepath", this.savefilename);
		updataDataToDbByPath(values);
		Log.d(TAG, "done=" + done + ";fileLen=" + fileLen + ";savefilename="
				+ savefilename);
	}

	/**
	 * A name is generated only when both the field and the argument are null: the storage
	 * reporting more free bytes wins (a tie picks sdcardpath) and the file is named by
	 * MD5Util.md5To16 of the URL, so the same URL maps to the same file.
	 */
	private void checkPathfileName(String savepathfilename, String path) {
		if (savefilename == null && savepathfilename == null) {
			String savePathDir = null;
			long sdc = SystemUtil.readSDCard();
			long sdcsec = SystemUtil.readSecondSdCard();
			// 检查sd剩余空间大小
			if (sdc >= sdcsec) {
				savePathDir = SystemUtil.sdcardpath;
				cardfreespce = sdc;
			} else {
				savePathDir = SystemUtil.innerpath;
				cardfreespce = sdcsec;
			}
			savefilename = savePathDir + File.separator
					+ MD5Util.md5To16(path);
		} else {
			cardfreespce = -1;
			this.savefilename = savepathfilename;
		}
	}

	/**
	 * Returns null when there is no Context; callers treat null as "no row".
	 */
	private Cursor queryByPath(String[] args) {
		Cursor cursor = null;
		if (null != mContext) {
			cursor = mContext.getContentResolver().query(CONTENT_URI, null,
					"path=?", args, null);
		}
		return cursor;
	}

	/**
	 * Returns the savepath of the first row and leaves the cursor on it for the caller's further
	 * reads.
	 */
	private String querySavepathByPath(Cursor cursor) {
		if (null == cursor) {
			return null;
		} else if (cursor.getCount() > 0 && cursor.moveToNext()) {
			return cursor.getString(cursor.getColumnIndex("savepath"));
		}
		return null;
	}

	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Does nothing without a Context, and matches nothing when no row exists for downUrl.
	 */
	private void updataDataToDbByPath(ContentValues values) {
		if (null != mContext && null != values) {
			mContext.getContentResolver().update(CONTENT_URI, values, "path=?",
					selectionArgs);
		}
	}

	public String getSavefilename() {
		return savefilename;
	}

	/**
	 * A null handler is ignored, so messages keep going to the current one.
	 */
	public void changeHandler(Handler handler) {
		if (null != handler) {
			this.handler = handler;
		}

	}

	public void setGetLenByHeadFiled(String filedstring) {
		this.getLenByHeadFiled = filedstring;
	}

	public void setHeadFiled(HashMap<String, String> heads) {
		this.headfiledmap = heads;
	}

	/**
	 * Packs total length, done, URL, save path, error text and the completion flag into the
	 * message bundle; no-op without a handler.
	 */
	private void sendHandlerMessage(String errorMsg, String path,
			long maxfileLen, long donelen, int what, boolean completeupdate) {
		if (null != handler) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.getData().putLong(DownLoadConst.HANDLER_PROGRESS_TOTALLEN,
					maxfileLen);
			msg.getData().putLong(DownLoadConst.HANDLER_PARGRESS_DONE, donelen);
			msg.getData().putString(DownLoadConst.HANDLER_PARGRESS_PATH, path);
			msg.getData().putString(DownLoadConst.HANDLER_PARGRESS_SAVEPATH,
					savefilename);
			msg.getData().putString(DownLoadConst.HANDLER_PARGRESS_ERRORMSG,
					errorMsg);
			msg.getData().putBoolean(
					DownLoadConst.HANDLER_PARGRESS_COMPLETEDONE,
					completeupdate);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Marks the row paused so a later run can resume from its stored done, posts an error message
	 * carrying the field done, and marks the run finished.
	 */
	private void sendDwonLoadErrorMessage(boolean error, String errorMsg,
			String path, long maxfileLen, long donelen) {
		Log.e(TAG, "sendDwonLoadMessage 下载出错! path=" + path);
		ContentValues values = new ContentValues();
		values.clear();
		values.put("status", DBOpenHelper.pauseStatus);
		updataDataToDbByPath(values);
		sendHandlerMessage(errorMsg, path, maxfileLen, done,
				DownLoadConst.HANDLER_WHAT_ERROR, false);
		setRunDone(true);
	}

	/**
	 * Throttled progress: with freshFrequency 50,000 and templen 100,000, a donelen of 140,000 is
	 * skipped and 160,000 is reported and becomes templen. Reaching a nonzero maxfileLen is always
	 * reported, with finish status and completeupdate true.
	 */
	private void sendDwonLoadSucessMessage(boolean error, String errorMsg,
			String path, long maxfileLen, long donelen) {

		boolean updatelen = false;
		boolean completeupdate = false;
		ContentValues values = new ContentValues();
		values.clear();

		if ((donelen - templen) > freshFrequency || templen == 0) {
			templen = donelen;
			updatelen = true;
			if (donelen >= 0) {
				values.put("done", donelen);
			}
		}

		// A length of 0 (or -1) never satisfies this, so such downloads are never marked finished
		// here.
		if (maxfileLen == donelen && maxfileLen != 0) {
			updatelen = true;
			completeupdate = true;
			values.put("status", DBOpenHelper.finshStatus);
		}
		if (updatelen) {
			updataDataToDbByPath(values);
			sendHandlerMessage(errorMsg, path, maxfileLen, donelen,
					DownLoadConst.HANDLER_WHAT_DOWNLOAD, completeupdate);
		}
		if (completeupdate) {
			setRunDone(true);
		}
	}

	private void sendDwonLoadMessage(boolean error, String errorMsg,
			String path, long maxfileLen, long donelen) {
		if (error) {
			sendDwonLoadErrorMessage(error, errorMsg, path, maxfileLen, donelen);
		} else {
			sendDwonLoadSucessMessage(error, errorMsg, path, maxfileLen,
					donelen);
		}
	}

	/**
	 * 暂停下载
	 */
	public void pause() {
		// Takes effect only after the copy loop finishes its current buffer; it then stores paused
		// status and blocks.
		this.isPause = true;
		Log.d(TAG, "pause isPause=" + isPause);
	}

	/**
	 * 继续下载
	 */
	public void resume() {
		// Cleared before taking the lock, so the loop's re-check under the lock sees false whether
		// it is already waiting or about to wait.
		this.isPause = false;
		Log.d(TAG, "resume isPause=" + isPause);
		synchronized (pauseLock) {
			iswait = false;
			pauseLock.notifyAll();// 唤醒所有的线程
		}
	}

	/**
	 * 已经下载的长度
	 */
	public long getDone() {
		return this.done;
	}

	/**
	 * 文件总长
	 */
	public long getMax() {
		return fileLen;
	}

	/**
	 * 下载标志，1：删除数据库，2：正常下载中，3：文件出错，删除文件，5：删除所有，6：等待时异常
	 */

	public int getFlag() {
		return this.flag;
	}

	/**
	 * 下载路径
	 */
	public String getPath() {
		return downUrl;
	}

	public boolean isPause() {
		return this.isPause && iswait;
	}

	/**
	 * If the run is over, file and row are deleted now; otherwise the copy loop deletes both
	 * before its next write and ends with flag_delete.
	 */
	public void deleteAll() {
		Log.d(TAG, "deleteAll");
		isDeleteAll = true;
		if (getRunDone()) {
			deleteFileAndDB();
		}
	}

	/**
	 * file stays null until the constructor or getBody sets it, so nothing is deleted before then.
	 */
	private void deleteFile() {
		if (null != file) {
			if (file.exists()) {
				file.delete();
			}
			Log.d(TAG, "deleteFileAndDB file!!! path=" + file.getAbsolutePath());
		}
	}

	private void deleteFileAndDB() {
		deleteInnerDB();
		deleteFile();
	}

	public void deleteDB() {
		// 设置标志为删除本地记录
		Log.d(TAG, "deleteDB");
		// While the copy loop runs, it deletes the row and stops but keeps the file.
		isRemove = true;
		if (getRunDone()) {
			deleteInnerDB();
		}
	}

	private void setRunDone(boolean is) {
		isRunDone = is;
	}

	private boolean getRunDone() {
		return isRunDone;
	}

	private void deleteInnerDB() {
		if (null != mContext) {
			mContext.getContentResolver().delete(CONTENT_URI, "path=?",
					selectionArgs);
		}
	}

	/**
	 * Opens and connects with a 60 s connect and 30 s read timeout, applying headerMap entries as
	 * request properties; any exception yields null with its text left in errDwonMsg.
	 */
	private URLConnection getDownloadConnByUrl(String url,
			HashMap<String, String> headerMap) {
		URL tempurl = null;
		URLConnection conn = null;
		Log.d(TAG, "getDownloadConnByUrl url=" + url);
		try {
			tempurl = new URL(url);
			// 获取链接
			conn = tempurl.openConnection();
			if (null != headerMap && headerMap.size() > 0) {
				for (Map.Entry<String, String> entry : headerMap.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
				// Clearing empties the caller's map too, so a headfiledmap passed in is empty on
				// any later body request from this instance.
				headerMap.clear();
			}

			conn.setConnectTimeout(60000);// 设置超时的时间
			conn.setReadTimeout(30000);
			conn.connect();
			Log.d(TAG, "getDownloadConnByUrl url=" + url);

		} catch (Exception e) {
			e.printStackTrace();
			errDwonMsg = e.toString();
			Log.e(TAG, "getDownloadConnByUrl e=" + e.toString());
			conn = null;
		}
		return conn;
	}

	/**
	 * Each failure path reports through sendDwonLoadMessage and returns; only an HTTP 200 or a
	 * usable redirect reaches getBody.
	 */
	@Override
	public void run() {
		if (isalreadyget) {
			Log.d(TAG, "isalreadyget=" + isalreadyget);
			sendDwonLoadMessage(false, null, this.downUrl, this.fileLen,
					this.done);
			return;
		} else {
			try {
				Log.d(TAG, "download start1");
				HttpURLConnection conn = (HttpURLConnection) getDownloadConnByUrl(
						downUrl, null);
				if (null == conn) {
					Log.e(TAG, "download conn==null");
					sendDwonLoadMessage(true, errDwonMsg, this.downUrl,
							this.fileLen, this.done);
					return;
				}
				int responseCode = conn.getResponseCode();
				// The header value is parsed with Integer.valueOf; a missing or non-numeric value
				// throws and is reported by the catch below.
				if (null != getLenByHeadFiled) {
					String v = conn.getHeaderField(getLenByHeadFiled);
					this.fileLen = Integer.valueOf(v);
				} else {
					// getContentLength() gives -1 when the server sends no length.
					this.fileLen = conn.getContentLength();
				}
				String tempPath = conn.getHeaderField("Location");
				Log.d(TAG, "ResponseCode:" + responseCode + ";fileLen="
						+ fileLen + ";msg=" + conn.getResponseMessage());
				// This first connection only probes status, length and Location; getBody opens a
				// fresh connection for the body.
				conn.disconnect();
				switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					// E.g. 10,000,000 free bytes and a length of 4,000,000 proceeds; -1 skips the
					// check.
					if (cardfreespce > fileLen || cardfreespce == -1) {
						getBody(downUrl);
					} else {
						sendDwonLoadMessage(true, "空间不够!!!", downUrl, fileLen, done);
					}
					break;
				// Only one hop is followed and the second status is not checked; its length
				// replaces fileLen and getBody fetches from Location while the row stays keyed by
				// downUrl.
				case HttpURLConnection.HTTP_MOVED_TEMP:
				case HttpURLConnection.HTTP_MOVED_PERM:
				case HttpURLConnection.HTTP_SEE_OTHER:
				case DownLoadConst.Temporary_Redirect:// 临时重定向
					if (null != tempPath && !"".equals(tempPath)) {
						conn = null;
						conn = (HttpURLConnection) getDownloadConnByUrl(
								tempPath, null);
						if (null == conn) {
							sendDwonLoadMessage(true, errDwonMsg, this.downUrl,
									this.fileLen, this.done);
							return;
						}
						responseCode = conn.getResponseCode();
						this.fileLen = conn.getContentLength();
						Log.e(TAG, "Redirect path=" + tempPath
								+ ";ResponseCode=" + responseCode + ";fileLen="
								+ fileLen);
						conn.disconnect();
						if (cardfreespce > fileLen || cardfreespce == -1) {
							getBody(tempPath);
						} else {
							sendDwonLoadMessage(true, "空间不够!!!", downUrl, fileLen,
									done);
						}
					} else {
						sendDwonLoadMessage(true, String.valueOf(responseCode),
								this.downUrl, this.fileLen, this.done);
					}

					break;
				default:
					Log.e(TAG, "download error code :" + responseCode);
					sendDwonLoadMessage(true, String.valueOf(responseCode),
							this.downUrl, this.fileLen, this.done);
					break;
				}
			} catch (ConnectTimeoutException et) {
				et.printStackTrace();
				Log.e(TAG, "ConnectTimeoutException", et);
				sendDwonLoadMessage(true, et.toString(), this.downUrl,
						this.fileLen, this.done);
			} catch (UnknownHostException eu) {
				eu.printStackTrace();
				Log.e(TAG, "UnknownHostException", eu);
				sendDwonLoadMessage(true, eu.toString(), this.downUrl,
						this.fileLen, this.done);
			} catch (Exception ex) {
				Log.e(TAG, "Exception ", ex);
				sendDwonLoadMessage(true, ex.toString(), this.downUrl,
						this.fileLen, this.done);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Syncs done and the row with fileLen, preallocates the file, requests the rest of the body
	 * and copies it buffer by buffer, checking delete, overrun and pause between writes.
	 */
	private void getBody(String path) {
		RandomAccessFile raf = null;
		long maxfilelen = 0;
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			Log.d(TAG, "download start2---fileLen=" + fileLen);

			selectionArgs[0] = downUrl;
			Cursor cursor = queryByPath(selectionArgs);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					// With several rows for the URL, the last row's values win.
					while (cursor.moveToNext()) {
						// 已经下载的字节
						done = cursor.getLong(cursor.getColumnIndex("done"));
						maxfilelen = cursor.getLong(cursor
								.getColumnIndex("max"));
					}
					Log.d(TAG, "done=" + done + ";maxfilelen=" + maxfilelen
							+ ";fileLen=" + fileLen);
					// 文件长度有变化,删除文件,不能再用这个文件了...
					if (maxfilelen != fileLen && maxfilelen > 0 && fileLen >= 0) {
						done = 0;
						file = new File(savefilename);
						deleteFile();
					}
				} else {
					// Only reached with a non-null cursor, which requires a Context, so mContext
					// is set here.
					ContentValues values = new ContentValues();
					values.put("path", downUrl);
					values.put("max", fileLen);
					values.put("done", 0L);
					values.put("status", DBOpenHelper.initStatus);
					values.put("savepath", savefilename);
					mContext.getContentResolver().insert(CONTENT_URI, values);
				}
			}
			closeCursor(cursor);
			// 设置刷新频率
			freshFrequency = fileLen / 100;

			file = new File(savefilename);
			if (!file.exists()) {
				// 如果文件没有创建，就新建，从头下载
				file.createNewFile();
				// A missing file forces a full download whatever the row said.
				done = 0;
			}
			raf = new RandomAccessFile(file, "rws");

			raf.setLength(fileLen);
			raf.close();
			// E.g. done 300,000 of 1,000,000 yields Range bytes=300000-999999.
			long start = done;

			// 设置最大的下载长度
			long end = (fileLen - 1);
			Log.d(TAG, "download start3---done:" + done + ";start=" + start
					+ ";end=" + end);

			sendDwonLoadMessage(false, null, this.downUrl, this.fileLen,
					this.done);
			// 设置方式，以指定范围的请求形式，
			HashMap<String, String> headermap;
			// Custom headers replace the Range header entirely. The write position starts at done
			// through seek only when the reply is that range (206); a whole file is written from 0.
			if (null == headfiledmap) {
				headermap = new HashMap<String, String>();
				headermap.put("Range", "bytes=" + start + "-" + end);
			} else {
				headermap = headfiledmap;
			}
			conn = (HttpURLConnection) getDownloadConnByUrl(path, headermap);
			if (null == conn) {
				sendDwonLoadMessage(true, errDwonMsg, this.downUrl,
						this.fileLen, this.done);
				return;
			}
			in = conn.getInputStream();
			// Any status other than 206, such as a plain 200 with the whole body, means the data
			// starts at byte 0.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				start = done = 0;
			}
			raf = new RandomAccessFile(file, "rws");
			raf.seek(start);

			Log.e(TAG, "download start4---getInputStream raflen="
					+ raf.length() + ";start=" + start);
			ContentValues values = new ContentValues();
			values.put("status", DBOpenHelper.startStatus);
			updataDataToDbByPath(values);
			byte[] buf = new byte[1024 * 10];
			int len = 0;
			// Delete requests are checked before each write, so at most one more buffer is written
			// after a delete is requested.
			while ((len = in.read(buf)) != -1) {
				if (isDeleteAll) {
					Log.e(TAG, "download start12---DeleteAll");
					flag = DownLoadConst.flag_delete;
					deleteFileAndDB();
					break;
				} else if (isRemove) {
					flag = DownLoadConst.flag_remove;
					deleteInnerDB();
					Log.e(TAG, "download start7---remove");
					break;
				}
				raf.write(buf, 0, len);
				done += len;// 重新设置下载的长度
				// Receiving more bytes than announced deletes file and row and stops.
				if (done > fileLen) {
					deleteFileAndDB();
					flag = DownLoadConst.flag_error;
					Log.e(TAG,
							"download start6---error done > fileLen --- fileLen:"
									+ fileLen + ", done:" + done);
					break;
				}
				sendDwonLoadMessage(false, null, this.downUrl, this.fileLen,
						this.done);
				if (isPause) {

					// The row is marked paused before blocking, so the stored done can be used to
					// resume.
					ContentValues values1 = new ContentValues();
					values1.put("status", DBOpenHelper.pauseStatus);
					updataDataToDbByPath(values1);

					// 设置变量的监听
					synchronized (pauseLock) {
						try {
							Log.e(TAG, "download start10---isPause");
							// Re-checked under the lock, so a resume before the wait is not lost.
							while (isPause) {
								iswait = true;
								pauseLock.wait();// 等待
							}
							Log.e(TAG, "download start9---isPause");
						} catch (InterruptedException e) {
							this.flag = DownLoadConst.flag_exception;
							e.printStackTrace();
							sendDwonLoadMessage(true, e.toString(),
									this.downUrl, this.fileLen, this.done);
							break;
						} catch (Exception ee) {
							this.flag = DownLoadConst.flag_exception;
							ee.printStackTrace();
							sendDwonLoadMessage(true, ee.toString(),
									this.downUrl, this.fileLen, this.done);
							break;
						}
					}

				}
			}

			Log.e(TAG, "download start11 end!!! flag=" + flag);
			// Flag 2 is a normal end, already reported as complete by the progress path, unless the
			// stream ended short of the length. Flag 5 sends nothing because the record is gone.
			switch (this.flag) {
			case DownLoadConst.flag_success:
				if (done < fileLen) {
					sendDwonLoadMessage(true, "connection closed early!!!",
							this.downUrl, this.fileLen, this.done);
				}
				break;
			case DownLoadConst.flag_remove:
				// The row is already deleted, so the status update inside the error path matches
				// nothing; only the handler message has effect.
				sendDwonLoadMessage(true, "file is remove!!!", this.downUrl,
						this.fileLen, this.done);
				break;
			case DownLoadConst.flag_delete:
				break;
			case DownLoadConst.flag_error:
				sendDwonLoadMessage(true, "file is error,delete file!!!",
						this.downUrl, this.fileLen, this.done);
				break;
			case DownLoadConst.flag_cancel:
				break;
			case DownLoadConst.flag_exception:
				break;
			default:
				sendDwonLoadMessage(true, "error!!!", this.downUrl,
						this.fileLen, this.done);
				break;
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception=" + ex.toString());
			ex.printStackTrace();
			sendDwonLoadMessage(true, ex.toString(), this.downUrl, fileLen,
					this.done);
		} finally {
			// Stream, file and connection are released on every path, including the early return
			// when the connection fails.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {

				Log.e(TAG, "111Exception", e);
				e.printStackTrace();
			}
			try {
				if (raf != null) {
					raf.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "222 Exception", e);
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

}
