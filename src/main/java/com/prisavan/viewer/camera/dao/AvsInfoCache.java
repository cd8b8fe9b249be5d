/*
 * Process-wide cache, keyed by device id string, of each device's streamer information and of its
 * connection flag. resetAvsInfo builds a full entry from StreamerInfoMgr: basic info, per-camera
 * time-record and alarm-record arrays, and sensor info. The other reset methods refresh part of an
 * existing entry in place and return null when no entry exists. Both maps are static and shared by
 * every caller.
 */
package com.prisavan.viewer.camera.dao;

import android.text.TextUtils;

import com.taltavik.rvs.viewer.StreamerInfoMgr;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.RvsAlarmRecordInfo;
import com.taltavik.rvs.viewer.bean.RvsSensorInfo;
import com.taltavik.rvs.viewer.bean.RvsTimeRecordInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;
import com.galdaDor.AvsInfoBean;

import java.util.HashMap;
import java.util.Map;

    /**

     *
     * 描述  AVS设备信息及连接状态缓存类
     *
     *
     */
    public class AvsInfoCache {
    	/**
    	 * Created eagerly when the class loads, which is also when the StreamerInfoMgr is fetched
    	 * from Viewer.
    	 */
    	private static AvsInfoCache instance=new AvsInfoCache();
        private StreamerInfoMgr streameerInfoMgr;
    	public static Map<String, AvsInfoBean> infoMap;
    	public static Map<String,Boolean>cidConnectStatus;
    	private AvsInfoCache(){
    		// The static maps are assigned here; with a single instance, this runs once.
    		infoMap =new HashMap<String, AvsInfoBean>();
    		cidConnectStatus=new HashMap<String, Boolean>();
    		 streameerInfoMgr = Viewer.getViewer().getStreamerInfoMgr();
    	}
    	public static AvsInfoCache getInstance() {
			return instance;
		}

		public void setAvsInfo(String cid, AvsInfoBean info) {
			if (TextUtils.isEmpty(cid))
				return;
			infoMap.put(cid, info);
		}

		public AvsInfoBean getAvsInfo(String cid) {
			if (TextUtils.isEmpty(cid)) {
				return null;
			}
			return infoMap.get(cid);
		}
    
		public AvsInfoBean resetAvsInfo(String cid) {
			AvsInfoBean bean = new AvsInfoBean();
			// cid is not checked here, so an empty or non-numeric id makes Long.valueOf throw
			// NumberFormatException.
			StreamerInfo basicInfo = streameerInfoMgr.getStreamerInfo(Long.valueOf(cid));
			bean.setBasicInfo(basicInfo);
			// Missing basic info gives zero cameras and empty record arrays; with 2 cameras,
			// indices 0 and 1 are fetched.
			int camCount = basicInfo == null ? 0 : basicInfo.getCamCount();
			RvsTimeRecordInfo[] timeRecordInfo = new RvsTimeRecordInfo[camCount];
			for (int i = 0; i < camCount; i++) {
				timeRecordInfo[i] = streameerInfoMgr.getStreamerTimeRecordInfo(Long.valueOf(cid), i);
			}
			bean.setTimeRecordInfo(timeRecordInfo);
			RvsAlarmRecordInfo[] alarmRecordInfo = new RvsAlarmRecordInfo[camCount];
			for (int i = 0; i < camCount; i++) {
				alarmRecordInfo[i] = streameerInfoMgr.getStreamerAlarmRecordInfo(Long.valueOf(cid), i);
			}
			bean.setAlarmRecordInfo(alarmRecordInfo);
			bean.setSensorInfos(streameerInfoMgr.getStreamerSensorsInfo(Long.valueOf(cid)));
			// Replaces any earlier entry for this id.
			infoMap.put(cid, bean);
			return bean;
		}
     
		public AvsInfoBean resetAvsBasicInfo(String cid) {
			AvsInfoBean bean = infoMap.get(cid);
			// The manager is queried even when no entry exists, and then null is returned without
			// caching anything.
			StreamerInfo basicInfo=streameerInfoMgr.getStreamerInfo(Long.valueOf(cid));
			if (bean != null) {
				bean.setBasicInfo(basicInfo);
			}
			return bean;
		}
	    
		public AvsInfoBean resetAvsTimeRecordInfo(String cid) {
			AvsInfoBean bean = infoMap.get(cid);
			if (bean == null) {
				return null;
			} else {
				RvsTimeRecordInfo[] infos = bean.getTimeRecordInfo();
				// The array length is still the camera count from the last resetAvsInfo, and slots
				// are overwritten in place, so a changed camera count needs a full reset.
				if (infos == null || infos.length == 0) {
					return bean;
				}
				for (int i = 0; i < infos.length; i++) {
					infos[i] = streameerInfoMgr.getStreamerTimeRecordInfo(Long.valueOf(cid), i);
				}
			}
			return bean;
		}

		public AvsInfoBean resetAvsAlarmRecordInfo(String cid) {
			AvsInfoBean bean = infoMap.get(cid);
			if (bean == null) {
				return null;
			} else {
				RvsAlarmRecordInfo[] infos = bean.getAlarmRecordInfo();
				// Like the time records, alarm records are refreshed per existing slot, and an
				// empty array stays empty.
				if (infos == null || infos.length == 0) {
					return bean;
				}
				for (int i = 0; i < infos.length; i++) {
					infos[i] = streameerInfoMgr.getStreamerAlarmRecordInfo(Long.valueOf(cid), i);
				}
			}
			return bean;
		}
    
		public AvsInfoBean resetAvsSensorInfo(String cid) {
			AvsInfoBean bean = infoMap.get(cid);
			if (bean == null) {
				return null;
			} else {
				RvsSensorInfo[] infos = bean.getSensorInfos();
				// Sensors are refreshed only if the entry already had some; an entry with none
				// keeps none until resetAvsInfo.
				if (infos == null || infos.length == 0) {
					return bean;
				}
				bean.setSensorInfos(streameerInfoMgr.getStreamerSensorsInfo(Long.valueOf(cid)));
			}
			return bean;
		}
    
		public void setCidConnectStatus(String cid, boolean connected) {
			if (TextUtils.isEmpty(cid))
				return;
			cidConnectStatus.put(cid, connected);
		}
    
		public boolean getCidConnectStatus(String cid) {
			if (TextUtils.isEmpty(cid))
				return false;
			// Unknown or empty ids read as disconnected.
			return cidConnectStatus.get(cid)==null?false:cidConnectStatus.get(cid);
		}
    }
