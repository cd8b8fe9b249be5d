/*
 * Queues Downloader tasks and rejects a repeat of any path it has already accepted. The first add
 * starts a dispatcher thread that moves queued tasks to a cached thread pool and sleeps one second
 * whenever the queue is empty. setStop ends that loop and shuts the pool down. isStop is never
 * reset, so after a stop, a later add starts a dispatcher that exits at once and leaves the task
 * queued.
 */
package com.download;

import android.util.Log;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTaskManager {

	private static final String TAG = DownloadTaskManager.class
			.getSimpleName();
	private static DownloadTaskManager downloadTaskMananger = null;
	private LinkedList<Downloader> downloadTasks = null;
	/**
	 * Holds every path accepted and not yet removed, including tasks already running. A path can
	 * be added again only after removeTaskIdSet.
	 */
	private Set<String> taskIdSet = null;
	private ExecutorService pool = null;
	private final int SLEEP_TIME = 1000;
	private boolean isStop = false;
	private  boolean isStartThead = false;

	private DownloadTaskManager() {

		downloadTasks = new LinkedList<Downloader>();
		taskIdSet = new HashSet<String>();
		pool = Executors.newCachedThreadPool();
	}

	public synchronized static DownloadTaskManager getInstance() {

		if (downloadTaskMananger == null) {
			downloadTaskMananger = new DownloadTaskManager();
		}

		return downloadTaskMananger;
	}

	public synchronized void setStop() {
		isStop = true;
	}

	public synchronized boolean getStop() {
		return isStop;
	}
	public synchronized boolean isStartThead() {
		return isStartThead;
	}
	private synchronized void setStartThead(boolean value) {
		isStartThead=value;
	}

	/**
	 * Only addDownloadTask calls this, while it holds the downloadTasks lock. Combined with the
	 * isStartThead check, that stops two adds from starting two dispatchers.
	 */
	private void startThread() {
		if(downloadTaskMananger!=null){
			setStartThead(true);
			Runnable r = new Runnable() {

				@Override
				public void run() {

					while (!getStop()) {
						Downloader downloadTask = getDownloadTask();
						if (downloadTask != null) {
							// execute returns without waiting for the download, so the loop keeps
							// draining the queue while tasks run in the pool.
							pool.execute(downloadTask);
						} else {
							try {
								Thread.sleep(SLEEP_TIME);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					if (getStop()) {
						pool.shutdown();
						setStartThead(false);
					}

				}

			};
			new Thread(r).start();
		}
	}

	public void addDownloadTask(Downloader downloadTask) {

		synchronized (downloadTasks) {
			// isTaskRepeat also records the path as a side effect, so a check alone reserves it.
			if (!isTaskRepeat(downloadTask.getPath())) {
				downloadTasks.addLast(downloadTask);
				if (downloadTasks.size() > 0&&!isStartThead()) {
					startThread();
				}
			}
		}
	}

	public boolean isTaskRepeat(String fileId) {

		synchronized (taskIdSet) {
			if (taskIdSet.contains(fileId)) {
				return true;
			} else {
				Log.d(TAG, "下载管理器增加下载任务：" + fileId);
				taskIdSet.add(fileId);
				return false;
			}
		}
	}

	private int countTaskIdSetSize() {
		synchronized (taskIdSet) {
			return taskIdSet.size();
		}
	}

	/**
	 * Returns true only when the path was present and has been removed.
	 */
	public boolean removeTaskIdSet(String fileId) {
		synchronized (taskIdSet) {
			if (taskIdSet.contains(fileId)) {
				taskIdSet.remove(fileId);
				return true;
			} else {
				Log.d(TAG, "下载管理器没有这个任务：" + fileId);
				return false;
			}
		}
	}

	public Downloader getDownloadTask() {
		synchronized (downloadTasks) {
			if (downloadTasks.size() > 0) {
				Log.d(TAG, "下载管理器增加下载任务：取出任务");
				return downloadTasks.removeFirst();
			} else {
				return null;
			}
		}
	}

}
