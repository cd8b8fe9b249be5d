/*
 * currentCount is the length Media asked for when reading recordFiles; totalCount spans every
 * page.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.bean.RecordFileInfo;

/**
 * One page of a camera's recordings, once per request.
 */
public interface RecordFileListCallback {
	void onRecordFileList(long requestId, int totalCount, int currentCount, RecordFileInfo[] recordFiles);
}
