/*
 * CbpSys calls onRecvMsg on the delivering thread and ignores its return value.
 */
package com.taltavik.cbp;

/**
 * Receives the messages of every source pid it is registered for with {@link CbpSys}.
 */
public interface CbpSysCb {
	int onRecvMsg(CbpMessage msg);
}
