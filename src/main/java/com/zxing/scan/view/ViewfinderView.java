/*
 * On each draw, asks CameraManager for the framing rectangle, paints the mask around it in four
 * strips and moves the scan line one step down. It then schedules a redraw of the frame area about
 * 20 ms later, so the line animates for as long as the view is drawn. Nothing is drawn until that
 * rectangle exists.
 */
package com.zxing.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.prisavan.viewer.camera.monitor.R;
import com.zxing.scan.camera.CameraManager;

/** Overlay on the camera preview: dims all but the framing rectangle and sweeps a scan line over it. */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY_MS = 20L;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final Drawable scanLine;
	// Offset of the scan line from the top of the frame.
	private int lineOffset;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		scanLine = getResources().getDrawable(R.drawable.qr_line);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		Rect frame = manager == null ? null : manager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();

		// Dim everything outside the frame.
		paint.setColor(maskColor);
		// Four strips: above the frame at full width, left and right of it at frame height, and
		// below it at full width; together they cover everything but the frame.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// Move the scan line down the frame, wrapping at the bottom.
		int lineHeight = Math.max(scanLine.getIntrinsicHeight(), 2);
		// The line is at least 2 px tall, because a drawable without an intrinsic height reports
		// -1. Each step is 1% of the frame height, at least 2 px: an 810 px frame moves 8 px per
		// draw, so one sweep takes about 100 draws, roughly 2 seconds.
		lineOffset += Math.max(frame.height() / 100, 2);
		if (lineOffset + lineHeight > frame.height()) {
			lineOffset = 0;
		}
		int top = frame.top + lineOffset;
		scanLine.setBounds(frame.left, top, frame.right, top + lineHeight);
		scanLine.draw(canvas);

		// Invalidates only the frame area, so each tick redraws the frame area and not the whole
		// view.
		postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
	}

	/** Redraws the viewfinder (called when scanning (re)starts). */
	public void drawViewfinder() {
		// Resets nothing; the scan line continues from its current offset.
		invalidate();
	}
}
