/*
 * Immutable description of a stream's audio format and, when built with the longer constructor,
 * its video format; Media reads the audio part to open the talk-back channel.
 */
package com.taltavik.rvs.viewer.bean;

import java.io.Serializable;

import com.taltavik.rvs.viewer.codec.AudioType;
import com.taltavik.rvs.viewer.codec.VideoType;

/**
 * Description of a media stream: its video type and size, and its audio type, sample rate,
 * channel count and bits per sample.
 */
public class MediaDataDesc implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * An audio-only description keeps UNKNOWN here and a width and height of 0, which tells it
	 * apart from one with video.
	 */
	private VideoType videoType = VideoType.UNKNOWN;
	private int videoWidth;
	private int videoHeight;
	private AudioType audioType;
	private int sampRate;
	private int channel;
	private int depth;

	public MediaDataDesc(AudioType audioType, int sampRate, int channel, int depth) {
		this.audioType = audioType;
		this.sampRate = sampRate;
		this.channel = channel;
		this.depth = depth;
	}

	public MediaDataDesc(VideoType videoType, int videoWidth, int videoHeight, AudioType audioType,
			int sampRate, int channel, int depth) {
		// Chains to the audio constructor first, then overwrites the video defaults.
		this(audioType, sampRate, channel, depth);
		this.videoType = videoType;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
	}

	public VideoType getVideoType() {
		return videoType;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public AudioType getAudioType() {
		return audioType;
	}

	public int getSampRate() {
		return sampRate;
	}

	public int getChannel() {
		return channel;
	}

	public int getDepth() {
		return depth;
	}
}
