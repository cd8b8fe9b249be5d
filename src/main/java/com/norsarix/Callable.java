/*
 * Work that AsyncUtil.doAsync runs in the background; it may throw any exception.
 */
package com.norsarix;

/**
 * 异步处理
 */
public interface Callable<T> {
	public T call() throws Exception;
}
