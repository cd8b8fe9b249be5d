/*
 * Holds one shared set of native monitoring calls: file searches and per-day counts, icons and
 * JPEG fetches, live, cloud and record streams with stop, pause, resume, seek and local recording,
 * decoder setup and raw audio and video reads. JPEG bytes reach Java only through onJpegResponse.
 * That method is private and has no Java caller, so only native code can reach it. It hands a
 * request id and data to the listener set with setRecvJpegListener.
 */
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.callback.RecvJpegListener;

/** 
 * 监控设备对象 
 */  
public class NativeMonitor {  
    private static NativeMonitor instance;  
    
    /**
     * Null until setRecvJpegListener runs; onJpegResponse discards data while it is null.
     */
    private RecvJpegListener recvJpegListener;
    
    public void setRecvJpegListener(RecvJpegListener recvJpegListener) {
		this.recvJpegListener = recvJpegListener;
	}
    
       
    private NativeMonitor() {  
            
    }  
      
    /**
     * Lazily builds the instance on first call, so the listener field is shared by every caller of
     * getInstance.
     */
    public static NativeMonitor getInstance() {  
        if (instance == null) {  
            instance = new NativeMonitor();  
        }  
        return instance;  
    }  
  
    public native int init();  
    public native int destroy();
    
    /**
     * The three calls after this one take a resultId plus a count or index rather than a session
     * id.
     */
    public native long searchFileInfoList(long sessionId,int resquestId,int page,int numPerPage,int fileType, String datePath);
    public native CloudFileInfo[] getCloudFileArray(long resultId,int count);
    public native int[] getCloudFileCountPerdayArray(long resultId,int count);
    public native byte[] getCloudIconData(long resultId,int index);
    
    public native long getFileIcon(long sessionId,String fileName);
    public native long getFileNumPerDay(long sessionId);
    
    public native MediaDataDesc getMediaDes(long sessionId,long hFile);
   
    public native long getJpegFile(long sessionId,String indexId);
    public native long getJpegFileEx(long sessionId,String fileName,int thumbnail);
    public native long getJpegLive(long sessionId,int cameraId,int streamId,int thumbnailResolution );
    /**
     * Private and not called from Java, so only native code can reach it; a null listener means
     * the bytes are dropped.
     */
    private void onJpegResponse(long reqId,byte[] data ){
    	if(this.recvJpegListener!=null){
    		recvJpegListener.onRecvJpeg(reqId, data);
    	}
    }
    
    /**
     * stopStream, pauseStream, resumeStream and setPlayTime all take the session id together with
     * an hFile long.
     */
    public native long startCloudStream(long sessionId,String indexId);
    public native int stopStream(long sessionId,long hFile);
    public native int pauseStream(long sessionId,long hFile);
    public native int resumeStream(long sessionId,long hFile);
    
    public native long startLiveStream(long sessionId,int cameraId,int streamId,int cbpMode);
    
    /**
     * destroyAVDecoder takes a long of the same kind that this call returns.
     */
    public native long initAVDecoder(int type, int rgbFormat);
    public native int  destroyAVDecoder(long hdlAV);
    
    public native int setPlayTime(long sessionId,long hFile,int time);
    
    public native long startRecordStream(long sessionId, String fileUri);
    public native long startRecordStreamEx(long sessionId, String fileUri,int cbpMode);
    public native int startLocalRecord(long sessionId,long hLiveRecord, String dir, int camId, int streamId);
    public native int stopLocalRecord(long sessionId,long hLiveRecord);

    /**
     * These return void, so any result must come back through the caller's buffer and lens arrays,
     * unlike getAudioRaw and getVideoRaw, which return a new array.
     */
    public native void getAudioRaw2(long hStream,byte[] buffer,long[] lens);
    public native void getVideoRaw2(long hStream,byte[] buffer,long[] lens);
    public native byte[] getAudioRaw(long hStream);
    public native byte[] getVideoRaw(long hStream);

}
