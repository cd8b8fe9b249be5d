/*
 * A Robolectric shadow of AudioTrack that swallows 16-bit writes and sets the shared heardSound
 * flag when any written sample is non-zero. Nothing in this code clears the flag.
 */
package com.prisavan.viewer.camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import android.media.AudioTrack;

/** The host's speaker: it keeps whether 16-bit samples written to any AudioTrack held sound. */
@Implements(AudioTrack.class)
public class ShadowSpeaker extends ShadowAudioTrack {
	public static volatile boolean heardSound;

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		for (int i = offset; i < offset + size; i++) {
			// The OR keeps the flag true once it is set, so later silent buffers cannot reset it.
			heardSound |= data[i] != 0;
		}
		// Returns size, as if every sample had been played.
		return size;
	}
}
