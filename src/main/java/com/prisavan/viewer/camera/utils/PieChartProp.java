/*
 * Plain mutable holder that PieChartView reads at draw time; nothing is checked when a value is
 * set.
 */
package com.prisavan.viewer.camera.utils;

/**
 * One slice of a PieChartView: its colour, share (0..1), label and label size.
 */
public class PieChartProp {
	/**
	 * An ARGB int, used for the slice, its guide line and its label.
	 */
	private int color;
	private float percent;
	private String name;
	/**
	 * Label text size in pixels, as Paint.setTextSize takes it; 0 until set.
	 */
	private int fontSize;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
}
