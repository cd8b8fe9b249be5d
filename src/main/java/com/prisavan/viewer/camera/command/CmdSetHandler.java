/*
 * Sends settings and query requests to one device as hand-built JSON strings over the viewer
 * Command's custom-data channel, and turns the device's replies into Handler messages. Each send
 * increments the shared requestId and embeds it, and goes to whatever cid setAvsCid last set.
 * Replies are posted to the handler without a null check, so setHandler must be called before any
 * reply arrives. onReceiveCustomData picks a branch by substring match on the message name: query
 * replies are handled whatever their id, while setting replies count only when they carry the
 * latest requestId.
 */
package com.prisavan.viewer.camera.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.http.JsonSerializer;
import com.prisavan.viewer.camera.command.commandcallback.AvsDataBean;
import com.prisavan.viewer.camera.command.commandcallback.AvsSpaceBean;
import com.prisavan.viewer.camera.command.commandcallback.CommandCallbackBaseBean;
import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;

import java.io.UnsupportedEncodingException;

public class CmdSetHandler implements CustomDataRecvCallback {
	private static final String TAG = "CmdSetHandler";
	/**
	 * Created on the first getInstance call; the constructor is public, so other instances can
	 * exist alongside this one.
	 */
	public static CmdSetHandler cmdSetHandler = null;
	private Command cmd = null;
	/**
	 * Shared by every send method; it starts at 0, so the first request sent carries 1.
	 */
	private long requestId = 0;
	/**
	 * Target of every send, 0 until setAvsCid is called; onReceiveCustomData's parameter of the
	 * same name hides this field.
	 */
	private long cid = 0;
	private Handler handler = null;

	public static CmdSetHandler getInstance() {
		if (cmdSetHandler == null) {
			cmdSetHandler = new CmdSetHandler();
		}
		return cmdSetHandler;
	}

	public CmdSetHandler() {
		// Registers this object as the custom-data receiver on the viewer's command, which is how
		// replies reach onReceiveCustomData.
		cmd = Viewer.getViewer().getCommand();
		cmd.setCustomDataRecvCallback(this);
	}

	public void setHandler(Handler h) {
		this.handler = h;
	}

	public void setAvsCid(long avsCid) {
		cid = avsCid;
	}

	public void getLocation() {
		try {
			requestId++;
			// Query requests carry only msgname and requestId; the reply is matched by name alone.
			String getLocation = "{\"msgname\":\"getLocationReq\",\"requestId\":\"" + requestId + "\"}";
			// Java requires every platform to support UTF-8, so the catch exists only because
			// getBytes(String) declares the checked exception.
			cmd.sendCustomData(cid, getLocation.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setVideoQuality(String resolution) {
		try {
			requestId++;
			// Setting requests add a param object; with resolution 720p and requestId 3 the text
			// is {"msgname":"setQualityReq","requestId":"3","param":{"resolution":"720p"}}.
			String setQuality = "{\"msgname\":\"setQualityReq\",\"requestId\":\"" + requestId + "\",\"param\":{\"resolution\":\""
					+ resolution + "\"}" + "}";
			cmd.sendCustomData(cid, setQuality.getBytes("utf-8"));
			Log.d(TAG, "setVideoQuality：" + setQuality);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	public void setLoopVideo(String status) {
		try {
			requestId++;
			String setLoopVideo = "{\"msgname\":\"setLoopVideoReq\",\"requestId\":\"" + requestId + "\",\"param\":{\"status\":\""
					+ status + "\"}" + "}";
			cmd.sendCustomData(cid, setLoopVideo.getBytes("utf-8"));
			Log.d(TAG, "setLoopVideo：" + setLoopVideo);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setSound(String status) {
		try {
			requestId++;
			String setSound = "{\"msgname\":\"setSoundReq\",\"requestId\":\"" + requestId + "\",\"param\":{\"status\":\"" + status
					+ "\"}" + "}";
			cmd.sendCustomData(cid, setSound.getBytes("utf-8"));
			Log.d(TAG, "setSound：" + setSound);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setIndicateorLight(String status) {
		try {
			requestId++;
			String setIndicateorLight = "{\"msgname\":\"setIndicateorLightReq\",\"requestId\":\"" + requestId
					+ "\",\"param\":{\"status\":\"" + status + "\"}" + "}";
			cmd.sendCustomData(cid, setIndicateorLight.getBytes("utf-8"));
			Log.d(TAG, "setIndicateorLight：" + setIndicateorLight);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setWarningTone(String status) {
		try {
			requestId++;
			String setWarningTone = "{\"msgname\":\"setWarningToneReq\",\"requestId\":\"" + requestId + "\",\"param\":{\"status\":\""
					+ status + "\"}" + "}";
			cmd.sendCustomData(cid, setWarningTone.getBytes("utf-8"));
			Log.d(TAG, "setWarningTone：" + setWarningTone);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setTouchSensitivity(String level) {
		try {
			requestId++;
			String setTouchSensitivity = "{\"msgname\":\"setTouchSensitivityReq\",\"requestId\":\"" + requestId
					+ "\",\"param\":{\"level\":\"" + level + "\"}" + "}";
			cmd.sendCustomData(cid, setTouchSensitivity.getBytes("utf-8"));
			Log.d(TAG, "setTouchSensitivity：" + setTouchSensitivity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setParking(String status) {
		try {
			requestId++;
			String setParking = "{\"msgname\":\"setParkingReq\",\"requestId\":\"" + requestId + "\",\"param\":{\"status\":\"" + status
					+ "\"}" + "}";
			cmd.sendCustomData(cid, setParking.getBytes("utf-8"));
			Log.d(TAG, "setParking：" + setParking);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

    public void getAvsData() {
        try {
            requestId++;
            String getAvsData = "{\"msgname\":\"getAvsDataReq\",\"requestId\":\"" + requestId + "\"}";
            cmd.sendCustomData(cid, getAvsData.getBytes("utf-8"));
            Log.d(TAG, "getAvsData：" + getAvsData);
            Log.d(TAG, "Line@159---->Run here!!!");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

	public void getSpace() {
		try {
			requestId++;
			String getSpace = "{\"msgname\":\"getSpaceReq\",\"requestId\":\"" + requestId + "\"}";
			cmd.sendCustomData(cid, getSpace.getBytes("utf-8"));
			Log.d(TAG, "getSpace：" + getSpace);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setFileStatus(String fileName, String srcType, String detType) {
		try {
			requestId++;
			// Three values go into one param object, and this catch takes any Exception rather
			// than only the encoding one.
			String setFileStatus = "{\"msgname\":\"setFileStatusReq\",\"requestId\":\"" + requestId + "\",\"param\":{\"fileName\":\""
					+ fileName + "\",\"srcType\":\"" + srcType + "\",\"detType\":\"" + detType + "\"}}";
			cmd.sendCustomData(cid, setFileStatus.getBytes("utf-8"));
			Log.d(TAG, "setFileStatus：" + setFileStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
    public void updateHardDrivers(){
    	try {
    		requestId++;
    		// The reply, setupdateHardDriversRsp, is handled in onReceiveCustomData, where
    		// hardVersion and deviceNumber are cut out of the raw text.
    		String updateHardDrivers = "{\"msgname\":\"setupdateHardDriversReq\",\"requestId\":\"" + requestId + "\"}";
    		cmd.sendCustomData(cid, updateHardDrivers.getBytes("utf-8"));
    		Log.d("devlog", "setDefaultSettings："+updateHardDrivers);
    		Log.d("devlog", "requestId="+requestId);
    		Log.d("devlog", "Line@205---->Run here!!!");
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
    }

	public void setDefaultSettings(){
		try {
			requestId++;
			String setToDefaultReq = "{\"msgname\":\"setToDefaultReq\",\"requestId\":\"" + requestId + "\"}";
			cmd.sendCustomData(cid, setToDefaultReq.getBytes("utf-8"));
			Log.d("devlog", "setDefaultSettings："+setToDefaultReq);
			Log.d("devlog", "requestId="+requestId);
			Log.d("devlog", "Line@221---->Run here!!!");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private static String slice(String s, int begin, int end) {
		// Returns an empty string instead of throwing when the bounds fall outside the text or
		// cross; for example, with neither hardVersion nor deviceNumber found, begin is -1+14=13
		// and end is -1-3=-4.
		if (begin < 0 || end > s.length() || begin > end) {
			return "";
		}
		return s.substring(begin, end);
	}

	@Override
	public void onReceiveCustomData(long cid, byte[] data) {
		String jsonString = new String(data);
		Log.d(TAG, "from avs :" + cid + " ,recv data: " + jsonString);
		Log.d("devlog","Line@231:"+ cid + " ,recv data: " + jsonString);
		// Branches are tried in order, and each tests contains on the whole text, so a reply is
		// handled by the first listed name that appears anywhere in it.
		if (jsonString.contains("getAvsDataRsp")) {
			AvsDataBean avsBean = JsonSerializer.deSerialize(jsonString, AvsDataBean.class);
			Message msg = Message.obtain();
			// Query replies are turned into their bean and passed as msg.obj, under 1002 here and
			// 1003 for the space reply.
			msg.what = 1002;
			msg.obj = avsBean;
			handler.sendMessage(msg);
            Log.d(TAG, "Line@219---->Run here!!!");
		} else if (jsonString.contains("getSpaceRsp")) {
			AvsSpaceBean spaceBean = JsonSerializer.deSerialize(jsonString, AvsSpaceBean.class);
			Message msg = Message.obtain();
			msg.what = 1003;
			msg.obj = spaceBean;
			handler.sendMessage(msg);
		} else if (jsonString.contains("getLocationRsp")) {
			// The location is cut out of the raw text by position
			String colon = ":";
			int lastColon = jsonString.lastIndexOf(colon);
			// For text ending in :"abc"}} the begin index skips the colon and quote and the end
			// index drops the last three characters, giving abc; this works only while location is
			// the last value and contains no colon.
			int begin = lastColon + 2;
			int end = jsonString.length() - 3;
			String location = slice(jsonString, begin, end);
			Message msg = Message.obtain();
			msg.what = 999;
			Bundle bundle = new Bundle();
			bundle.putString("location", location);
			msg.setData(bundle);
			handler.sendMessage(msg);
		} else if (jsonString.contains("setupdateHardDriversRsp")) {
			Log.d("devlog","Line@246---->Run here!!!");
			String hardVersionKey = "hardVersion";
			int hardVersionKeyIndex=jsonString.lastIndexOf(hardVersionKey);
			// The key hardVersion has 11 characters, so adding 14 starts three characters past its
			// end, and the end index stops three characters before the deviceNumber key.
			int hardVersionBegin=hardVersionKeyIndex+14;
			int hardVersionEnd=jsonString.lastIndexOf("deviceNumber")-3;
			String hardVersion=slice(jsonString, hardVersionBegin, hardVersionEnd);
			
			String colon=":";
			int lastColon=jsonString.lastIndexOf(colon);
			// deviceNumber is cut like location: from two characters past the last colon to two
			// characters before the last closing brace.
			int deviceNumberBegin=lastColon+2;
			int deviceNumberEnd=jsonString.lastIndexOf("}")-2;
			String deviceNumber=slice(jsonString, deviceNumberBegin, deviceNumberEnd);
			
			Message msg = Message.obtain();
			msg.what = 1004;
			Bundle bundle = new Bundle();
			bundle.putString("hardVersion", hardVersion);
			bundle.putString("deviceNumber", deviceNumber);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		else {
			// Setting replies share one shape, so they are read as CommandCallbackBaseBean; a
			// reply whose requestid differs from the latest id sent is dropped, so only the newest
			// setting request is reported.
			CommandCallbackBaseBean baseBean = JsonSerializer.deSerialize(jsonString, CommandCallbackBaseBean.class);
			if (baseBean.getRequestid() == requestId) {
				if (baseBean.getMsgname().equals("setQualityRsp")) {
					// Quality, touch sensitivity, defaults and file status all send 1000 when
					// status is 0 and 1001 otherwise, so the handler cannot tell which of these
					// replied.
					if (baseBean.getParam().getStatus() == 0) {
						handler.sendEmptyMessage(1000);
					} else {
						handler.sendEmptyMessage(1001);
					}
				}
				else if (baseBean.getMsgname().equals("setTouchSensitivityRsp")) {
					if (baseBean.getParam().getStatus() == 0) {
						handler.sendEmptyMessage(1000);
					} else {
						handler.sendEmptyMessage(1001);
					}
				}
				 else if (baseBean.getMsgname().equals("setToDefaultRsp")) {
				 	if (baseBean.getParam().getStatus() == 0) {
				 		Log.d("devlog", "Line@276---->Run here!!!");
				 		handler.sendEmptyMessage(1000);
				 	} else {
				 		Log.d("devlog", "Line@279---->Run here!!!");
				 		handler.sendEmptyMessage(1001);
				 	}
				 }
				else if (baseBean.getMsgname().equals("setFileStatusRsp")) {
					if (baseBean.getParam().getStatus() == 0) {
						handler.sendEmptyMessage(1000);
					} else {
						handler.sendEmptyMessage(1001);
					}
				}
				
				else if (baseBean.getMsgname().equals("setLoopVideoRsp")) {
					// The remaining settings each have their own pair: status 0 sends the odd code
					// (1, 3, 5, 7 or 9) and any other status sends the next even one.
					if (baseBean.getParam().getStatus() == 0) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				} else if (baseBean.getMsgname().equals("setSoundRsp")) {
					if (baseBean.getParam().getStatus() == 0) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(4);
					}
				}

				else if (baseBean.getMsgname().equals("setIndicateorLightRsp")) {
					if (baseBean.getParam().getStatus() == 0) {
						handler.sendEmptyMessage(5);
					} else {
						handler.sendEmptyMessage(6);
					}
				}

				else if (baseBean.getMsgname().equals("setWarningToneRsp")) {
					if (baseBean.getParam().getStatus() == 0) {
						handler.sendEmptyMessage(7);
					} else {
						handler.sendEmptyMessage(8);
					}
				} else if (baseBean.getMsgname().equals("setParkingRsp")) {
					// A reply with the latest id but a msgname not listed here sends no message.
					if (baseBean.getParam().getStatus() == 0) {
						handler.sendEmptyMessage(9);
					} else {
						handler.sendEmptyMessage(10);
					}
				}

			}
		}
	}
}
