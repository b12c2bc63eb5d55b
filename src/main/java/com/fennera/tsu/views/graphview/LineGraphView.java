/*
 * Draws each series as a path through its points, scaled into the plot rectangle given to
 * drawSeries, and can first fill the region between that path and the bottom edge. The fill uses
 * its own paint, backgroundPaint, whose colour setBackgroundColor sets in place of the view
 * background. The fill and the stroke are built from the same path, so they always follow the same
 * points.
 */
package com.fennera.tsu.views.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * GraphView that joins the points of each series with a line, and can fill the area under it.
 */
public class LineGraphView extends GraphView {

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean drawBackground;

	public LineGraphView(Context context, String title) {
		super(context, title);
		linePaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setColor(0x300077cc);
	}

	public void setDrawBackground(boolean drawBackground) {
		this.drawBackground = drawBackground;
		invalidate();
	}

	/**
	 * Sets the colour of the area under the line, drawn when setDrawBackground(true) is set. The
	 * view itself keeps no background.
	 */
	@Override
	public void setBackgroundColor(int color) {
		backgroundPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void drawSeries(Canvas canvas, GraphViewDataInterface[] values, float left, float top, float width,
			float height, double minX, double minY, double diffX, double diffY, GraphViewSeries.GraphViewSeriesStyle style) {
		// An empty series draws nothing; this also keeps firstX and x from being used before a
		// point sets them.
		if (values.length == 0) {
			return;
		}
		Path line = new Path();
		float firstX = 0;
		float x = 0;
		for (int i = 0; i < values.length; i++) {
			x = (float) (left + (values[i].getX() - minX) / diffX * width);
			// Y is flipped because screen y grows downwards: minY maps to the bottom edge, top +
			// height, and minY + diffY maps to top. Example: top 0, height 100, minY 0, diffY 10
			// and a value of 5 gives y 50.
			float y = (float) (top + height - (values[i].getY() - minY) / diffY * height);
			if (i == 0) {
				firstX = x;
				line.moveTo(x, y);
			} else {
				line.lineTo(x, y);
			}
		}
		// The fill is drawn before the stroke so the line stays on top. It copies the line, drops
		// to the bottom edge at the last x and returns along the bottom to the first x before
		// closing.
		if (drawBackground) {
			Path area = new Path(line);
			area.lineTo(x, top + height);
			area.lineTo(firstX, top + height);
			area.close();
			canvas.drawPath(area, backgroundPaint);
		}
		// linePaint is shared by every call, so the style of the series at hand is set on each
		// call rather than once.
		linePaint.setColor(style.color);
		linePaint.setStrokeWidth(style.thickness);
		canvas.drawPath(line, linePaint);
	}
}
