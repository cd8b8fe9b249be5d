/*
 * Passes samples from one thread to another through a circular array guarded by the object's
 * monitor: putAll appends and wakes waiters, and takeAll drains whole frames, leaving any
 * remainder for later.
 */
package com.prisavan.viewer.camera.dao;

/**
 * Audio samples between the decoding thread and the playing or sending thread. When it is full,
 * the oldest samples are dropped.
 */
public class RingBuffer {
	private static final long FRAME_WAIT_MS = 20;
	private final short[] buffer;
	private final int frameSize;
	private int start;
	private int count;

	public RingBuffer(int capacity, int frameSize) {
		this.buffer = new short[capacity];
		this.frameSize = frameSize;
	}

	public synchronized void putAll(short[] data, int length) {
		for (int i = 0; i < length; i++) {
			// When the buffer is full, this slot is the oldest one, so start moves past it.
			buffer[(start + count) % buffer.length] = data[i];
			if (count < buffer.length) {
				count++;
			} else {
				start = (start + 1) % buffer.length;
			}
		}
		notifyAll();
	}

	/**
	 * @return the buffered samples, whole frames only (at least one frame), or null when less
	 *         than a frame is buffered after waiting up to about a frame's time for putAll
	 */
	public synchronized short[] takeAll() {
		long deadline = System.currentTimeMillis() + FRAME_WAIT_MS;
		long left;
		// left is recomputed on each pass, so wakeups never stretch the total wait beyond
		// FRAME_WAIT_MS.
		while (count < frameSize && (left = deadline - System.currentTimeMillis()) > 0) {
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		if (count < frameSize) {
			return null;
		}
		// Whole frames only: count 700 with frameSize 320 gives 640, leaving 60 buffered.
		short[] out = new short[count / frameSize * frameSize];
		for (int i = 0; i < out.length; i++) {
			out[i] = buffer[(start + i) % buffer.length];
		}
		start = (start + out.length) % buffer.length;
		count -= out.length;
		return out;
	}
}
