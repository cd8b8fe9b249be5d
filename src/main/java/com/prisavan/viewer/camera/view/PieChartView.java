/*
 * Slices come from createCharts and are edited by the caller; each setter stores its value and
 * calls invalidate, and onDraw walks the slices in order, advancing the angle by each sweep. One
 * Paint serves every slice, with its colour applied to the arc, guide line and label alike.
 */
package com.prisavan.viewer.camera.view;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prisavan.viewer.camera.utils.PieChartProp;

/**
 * A pie chart: each slice is drawn from its share, from the start angle on, with a guide line
 * from the middle of its arc out to its label.
 */
public class PieChartView extends View {
	private final ArrayList<PieChartProp> charts = new ArrayList<PieChartProp>();
	private final Paint paint = new Paint();
	private Point center = new Point();
	private int r;
	private float startAngle;
	private int wizardLineLength;

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCenter(Point center) {
		// The Point is kept, not copied, so later changes to it move the pie on the next draw.
		this.center = center;
		invalidate();
	}

	public void setR(int r) {
		this.r = r;
		invalidate();
	}

	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
		invalidate();
	}

	public void setWizardLineLength(int wizardLineLength) {
		this.wizardLineLength = wizardLineLength;
		invalidate();
	}

	public void setAntiAlias(boolean antiAlias) {
		paint.setAntiAlias(antiAlias);
		invalidate();
	}

	/**
	 * @return count new slices; the chart draws them as they are when it draws
	 */
	public ArrayList<PieChartProp> createCharts(int count) {
		charts.clear();
		for (int i = 0; i < count; i++) {
			charts.add(new PieChartProp());
		}
		invalidate();
		return charts;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF oval = new RectF(center.x - r, center.y - r, center.x + r, center.y + r);
		float angle = startAngle;
		for (PieChartProp chart : charts) {
			// Angles are degrees clockwise from 3 o'clock: a share of 0.25 sweeps 90, and
			// startAngle -90 starts at 12 o'clock. Shares are not rescaled, so a sum under 1
			// leaves a gap.
			float sweep = chart.getPercent() * 360f;
			paint.setColor(chart.getColor());
			paint.setStyle(Paint.Style.FILL);
			canvas.drawArc(oval, angle, sweep, true, paint);
			double middle = Math.toRadians(angle + sweep / 2);
			float x1 = (float) (center.x + r * Math.cos(middle));
			float y1 = (float) (center.y + r * Math.sin(middle));
			float x2 = (float) (center.x + (r + wizardLineLength) * Math.cos(middle));
			float y2 = (float) (center.y + (r + wizardLineLength) * Math.sin(middle));
			canvas.drawLine(x1, y1, x2, y2, paint);
			if (chart.getName() != null) {
				paint.setTextSize(chart.getFontSize());
				// Labels left of the centre are right-aligned, so the text grows away from the
				// pie.
				paint.setTextAlign(x2 < center.x ? Paint.Align.RIGHT : Paint.Align.LEFT);
				canvas.drawText(chart.getName(), x2, y2, paint);
			}
			angle += sweep;
		}
	}
}
