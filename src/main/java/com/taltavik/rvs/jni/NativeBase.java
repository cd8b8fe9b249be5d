/*
 * Declares native calls for system init and teardown, debug and log switches, SDK version strings
 * and property-change notice.
 */
package com.taltavik.rvs.jni;

public class NativeBase {
	public native int ntfPropChanged(long propId);
	
	public native String getSDKBuildTime();
	public native String getSDKVersion(); 
	
	public native int sysInit(String storage,String configurationpath);
	public native int sysDestroy();
	public native int enableDebug(boolean debug);
	
	public native void closeLog();

}
