/*
 * Keeps one download record per URL and sends progress and error messages from Downloader tasks
 * back to the caller's callback. A downloadfile overload builds a Downloader bound to the shared
 * Handler, stores a record under the URL in the map and queues the task with DownloadTaskManager.
 * A second request for the same URL only swaps the callback and resumes a paused task. The Handler
 * finds the record by the URL carried in each message, reports to the callback, and on success or
 * error drops the record from both the map and the manager's set. Pause, resume, delete and the
 * in-progress check read the same map, so each call must pass the exact URL string that started
 * the download.
 */
package com.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

/**
 * 文件下载类
 */
public class FileDownLoad {

	/**
	 * 日志标签
	 */
	private static String TAG = FileDownLoad.class.getSimpleName();
	/**
	 * Created lazily by getInstance; the constructor throws off the main thread, so the first call
	 * must come from it.
	 */
	private static  FileDownLoad filedownload= null;
	/**
	 * map 存储此下载类的回调
	 */
	private HashMap<String,FlieDownLoadMode> fileDownMap = new HashMap<String,FlieDownLoadMode>();
	/**
	 * 下载任务管理器
	 */
	private DownloadTaskManager dTaskManage = null;
	
	
	/**
	 * 私有构造
	 */
	private FileDownLoad(){
		// The Handler field is created before this body runs and binds to the constructing
		// thread's Looper, so this check is what makes every callback run on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("Cannot instantiate outside UI thread.");
		}
		dTaskManage = DownloadTaskManager.getInstance();
	} 
	
	
	/**
	 *  获取单例
	 * @return
	 */
	public static FileDownLoad getInstance(){
		 // If the first construction throws, the field stays null and the next call tries again.
		 if(filedownload == null){
			 filedownload = new FileDownLoad();
		 }
		 return filedownload;
	}
	
	
	/**
	 * 文件回调接口
	 */
	 public interface FileDownLoadCallback{
			/**
			 * On completion onUpdata is called once more, then onSucess with the saved path, then
			 * onFinish; on error only onFailue and onFinish are called.
			 */
			void onUpdata(long done,long total);
			void onFailue(String msg);
			void onFinish();
			void onSucess(String path);
			
		}
	 /**
	 * 下载文件信息类 
	 */
	private class FlieDownLoadMode {
		
			/**
			 * 文件下载回调
			 */
			public  FileDownLoadCallback callback = null;
			/**
			 * 下载路径
			 */
			public String url = null;
			/**
			 * 保存路径
			 */
			public String savePath = null;
			/**
			 * 下载完成时是否需要删除文件
			 */
	        public boolean isneeddelete = false;
	        /**
	         * 下载任务对象
	         */
			Downloader dTask = null;
	        /**
	         * A null save path marks the record so that on completion the task's deleteAll runs
	         * instead of deleteDB.
	         */
	        public FlieDownLoadMode(FileDownLoadCallback callback,String urlstr,String path,Downloader dTask){
	        	setCallback(callback);
	        	setUrl(urlstr);
	        	setSavePath(path);
	        	if(path != null){
	        		setIsneeddelete(false);
	        	}else{
	        		setIsneeddelete(true);
	        	}
	        	setdTask(dTask);
	        }
			public Downloader getdTask() {
				return dTask;
			}
			public void setdTask(Downloader dTask) {
				this.dTask = dTask;
			}
			public FileDownLoadCallback getCallback() {
				return callback;
			}
			public void setCallback(FileDownLoadCallback callback) {
				this.callback = callback;
			}
			public String getUrl() {
				return url;
			}
			public void setUrl(String url) {
				this.url = url;
			}
			public String getSavePath() {
				return savePath;
			}
			public void setSavePath(String savePath) {
				this.savePath = savePath;
			}
			public boolean isIsneeddelete() {
				return isneeddelete;
			}
			public void setIsneeddelete(boolean isneeddelete) {
				this.isneeddelete = isneeddelete;
			}
	  }
	/**
	 * 下载的消息
	 */
	private Handler filedownloadhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String url = null;
			FlieDownLoadMode info = null;
			switch (msg.what) {
		       case DownLoadConst.HANDLER_WHAT_DOWNLOAD://下载中
			        url = msg.getData().getString(DownLoadConst.HANDLER_PARGRESS_PATH);
					boolean iscomplete = msg.getData().getBoolean(DownLoadConst.HANDLER_PARGRESS_COMPLETEDONE);
					String filepath = msg.getData().getString(DownLoadConst.HANDLER_PARGRESS_SAVEPATH);
					long aDone = msg.getData().getLong(DownLoadConst.HANDLER_PARGRESS_DONE);
					long total = msg.getData().getLong(DownLoadConst.HANDLER_PROGRESS_TOTALLEN);
					// A URL with no record, for example one already deleted, is ignored, so late
					// messages from a removed task reach no callback.
					info = fileDownMap.get(url);
					if(info != null){
						FileDownLoadCallback callback = info.getCallback();
						Downloader dTask = info.getdTask();
						if(iscomplete){//下载完成
							if(callback != null){
								callback.onUpdata(aDone,total);
								callback.onSucess(filepath);//下载成功
								callback.onFinish();//结束
							}
							// This runs after the callbacks, so a downloadfile call for the same
							// URL made inside onSucess or onFinish finds the old record, only
							// swaps its callback, and that record is then dropped here.
							removeMap(url);
							if(info.isIsneeddelete()){
								dTask.deleteAll();
							}else{
								dTask.deleteDB();
							}
						}else{
							if(callback != null){
								callback.onUpdata(aDone,total);//下载中
							}
						}
					}
					break;
				case DownLoadConst.HANDLER_WHAT_ERROR://下载失败
					url = msg.getData().getString(DownLoadConst.HANDLER_PARGRESS_PATH);
					 String errmsg = msg.getData().getString(DownLoadConst.HANDLER_PARGRESS_ERRORMSG);
					 info = fileDownMap.get(url);
					if(info != null){
						  // The record is removed before the callbacks run, so a downloadfile call
						  // made inside onFailue finds no record and queues a new Downloader.
						  removeMap(url);
						  FileDownLoadCallback callback = info.getCallback();
						  if(callback != null){
							  callback.onFailue(errmsg);//失败
							  callback.onFinish();//结束
						  }
					}
					break;
			    default:
				  break;
				  }
			}
	};
	
    
	/**
	 * remove filedownmap
	 * @param url
	 */
	private void removeMap(String url){
		   // The map and the manager's id set must change together, or the manager keeps a URL
		   // that this class no longer tracks.
		   fileDownMap.remove(url);
		   dTaskManage.removeTaskIdSet(url);
	}
	/**
	 * 恢复下载
	 * @param url
	 * @return
	 */
	public boolean resumDownLoad(String url){
		// Returns true whenever a record with a task exists, whatever state the task is in; false
		// only for an unknown URL.
		FlieDownLoadMode info = fileDownMap.get(url);
		if(info != null){
			Downloader dTask = info.getdTask();
			if(dTask != null){
				dTask.resume();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 暂停下载
	 * @param url
	 * @return
	 */
	public boolean pauseDownLoad(String url){
		FlieDownLoadMode info = fileDownMap.get(url);
		if(info != null){
			Downloader dTask = info.getdTask();
			if(dTask != null){
				dTask.pause();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 删除下载
	 * @param url
	 * @return
	 */
	public boolean deleteDownLoad(String url){
		FlieDownLoadMode info = fileDownMap.get(url);
		if(info != null){
			Downloader dTask = info.getdTask();
			if(dTask != null){
				// The record is dropped before the task's files are deleted, and no callback is
				// told.
				removeMap(url);
				dTask.deleteAll();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断url是否已经在下载
	 * @param url
	 * @return
	 */
	public boolean isDownLoading(String url){
		// Stays true from the moment a request is queued, paused time included, until success,
		// error or deleteDownLoad removes the record.
		FlieDownLoadMode info = fileDownMap.get(url);
		if(info != null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 请求下载
	 * 
	 * @param c
	 * @param url
	 * @param savefilename
	 * @param callback
	 * @param getLenByHeadFiled 
	 * @param heads 
	 * @return
	 */
	public boolean downloadfile(Context c,String url,String savefilename,FileDownLoadCallback callback,String getLenByHeadFiled, HashMap<String, String> heads){
		boolean isok = true;
		// With both header options null this is the same as the four-argument overload; when a
		// record already exists, new header settings are not applied to its task.
		if(getLenByHeadFiled == null && heads == null){
			isok = downloadfile(c, url, savefilename, callback);
		}else if (callback == null || url == null || "".equals(url)) {
			isok = false;
		}else{
			FlieDownLoadMode info = fileDownMap.get(url);
			Downloader dTask = null;
			if(info != null){//已经有在下载的，直接回调
				Log.d(TAG, "This url is exist!!! replace callback!!! url="+url);
				dTask = info.getdTask();
				info.setCallback(callback);
				if(dTask!= null && dTask.isPause()){//如果是暂停的，则继续下载
					dTask.resume();
					Log.d(TAG, "dTask.resume");
				}
			}else{
				Log.d(TAG, "new one Downloader for url="+url);
				// Header options must be set before the task is handed to the manager below.
				dTask = new Downloader(filedownloadhandler, url, savefilename,c);//新下载任务
				dTask.setGetLenByHeadFiled(getLenByHeadFiled);
				dTask.setHeadFiled(heads);
				info = new FlieDownLoadMode(callback,url,savefilename,dTask);
				fileDownMap.put(url, info);//加入map
				dTaskManage.addDownloadTask(dTask);//加入下载对列
			}
		}
		return isok;
	}
	
	/**
	 * 开始下载
	 * @param url 
	 * @param savefilename 
	 * @param c
	 * @return
	 */
	public boolean downloadfile(Context c,String url,String savefilename,FileDownLoadCallback callback){
		boolean isok = true;
		// A missing callback or an empty URL returns false and queues nothing.
		if (callback == null || url == null || "".equals(url)) {
			isok = false;
		}else{
			FlieDownLoadMode info = fileDownMap.get(url);
			Downloader dTask = null;
			if(info != null){//已经有在下载的，直接回调
				Log.d(TAG, "This url is exist!!! replace callback!!! url="+url);
				dTask = info.getdTask();
				info.setCallback(callback);
				if(dTask!= null && dTask.isPause()){//如果是暂停的，则继续下载
					dTask.resume();
					Log.d(TAG, "dTask.resume");
				}
			}else{
				Log.d(TAG, "new one Downloader for url="+url);
				dTask = new Downloader(filedownloadhandler, url, savefilename,c);//新下载任务
				info = new FlieDownLoadMode(callback,url,savefilename,dTask);
				fileDownMap.put(url, info);//加入map
				dTaskManage.addDownloadTask(dTask);//加入下载对列
			}	
		}
		return isok;
	}
	
	/**
	 * 开始下载
	 * @param url
	 * @param savefilename
	 * @param callback
	 * @return
	 */
    public boolean downloadfile(String url,String savefilename,FileDownLoadCallback callback){
		boolean isok = true;
		if (callback == null || url == null || "".equals(url)) {
			isok = false;
		}else{
			FlieDownLoadMode info = fileDownMap.get(url);
			Downloader dTask = null;
			if(info != null){
				Log.d(TAG, "This url is exist!!! replace callback!!! url="+url);
				dTask = info.getdTask();
				info.setCallback(callback);
				if(dTask!= null && dTask.isPause()){
					dTask.resume();
					Log.d(TAG, "dTask.resume");;
				}
			}else{
				// This overload uses the Downloader constructor that takes no Context, passing 0,
				// and unlike the others it does not log the new task.
				dTask = new Downloader(filedownloadhandler, url, 0,savefilename);
				info = new FlieDownLoadMode(callback,url,savefilename,dTask);
				fileDownMap.put(url, info);
				dTaskManage.addDownloadTask(dTask);
			}	
		}
		return isok;
    }
	
}
