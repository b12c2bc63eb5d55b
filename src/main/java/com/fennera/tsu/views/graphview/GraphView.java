/*
 * On each draw, it scans every series for its x and y extremes and may replace the y range with
 * the manual bounds. It then builds the label strings, measures the widest y label to set the left
 * margin, and draws the title, grid lines and labels. Last, each series is drawn by the subclass,
 * clipped to the plot area. The series, formatter and manual bounds setters all invalidate the
 * view, but style changes made through getGraphViewStyle do not, so the caller has to redraw.
 */
package com.fennera.tsu.views.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Graph of series of (x, y) points over a grid, with the y labels on the left and the x labels
 * below. The x range is that of the data; the y range is that of the data or the manual bounds.
 * Subclasses draw the series.
 */
public abstract class GraphView extends View {

	/**
	 * Must be non-null, as onDraw reads its length; an empty title leaves the first text line for
	 * the grid.
	 */
	private final String title;
	private final GraphViewStyle graphViewStyle;
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Formats labels that have no custom text, with at most two fraction digits as set in the
	 * constructor.
	 */
	private final NumberFormat numberFormat = NumberFormat.getNumberInstance();
	private CustomLabelFormatter customLabelFormatter;
	/**
	 * Once set, it stays on, as no method here clears it.
	 */
	private boolean manualYAxis;
	private double manualMaxY;
	private double manualMinY;
	private String[] verticalLabels;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
		// The default label size is 12 sp in pixels; for example, a scaled density of 2 gives 24
		// px.
		graphViewStyle = new GraphViewStyle(12 * getResources().getDisplayMetrics().scaledDensity);
		numberFormat.setMaximumFractionDigits(2);
	}

	public GraphViewStyle getGraphViewStyle() {
		return graphViewStyle;
	}

	public void addSeries(GraphViewSeries graphViewSeries) {
		series.add(graphViewSeries);
		invalidate();
	}

	public void setCustomLabelFormatter(CustomLabelFormatter customLabelFormatter) {
		this.customLabelFormatter = customLabelFormatter;
		invalidate();
	}

	/**
	 * Fixes the y range. Labels, when given, are shown from top to bottom instead of the
	 * generated ones; null generates them from the range.
	 */
	public void setManualYAxisBounds(double max, double min, String[] labels) {
		manualYAxis = true;
		manualMaxY = max;
		manualMinY = min;
		verticalLabels = labels;
		invalidate();
	}

	/**
	 * Draws one series inside the graph area (left, top, width, height), where minX and minY are
	 * at the bottom left and diffX and diffY span the area.
	 */
	protected abstract void drawSeries(Canvas canvas, GraphViewDataInterface[] values, float left, float top, float width,
			float height, double minX, double minY, double diffX, double diffY, GraphViewSeries.GraphViewSeriesStyle style);

	/**
	 * The formatter's long overload is asked first, as x values are longs; when it returns null,
	 * its double overload; when that returns null too, or without a formatter, a plain number.
	 */
	private String formatLabel(double value, boolean isValueX) {
		String label = null;
		if (customLabelFormatter != null) {
			// The cast truncates toward zero, so 3.7 is offered to the formatter as 3.
			label = customLabelFormatter.formatLabel((long) value, isValueX);
			if (label == null) {
				label = customLabelFormatter.formatLabel(value, isValueX);
			}
		}
		return label != null ? label : numberFormat.format(value);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The extremes start inverted so the first point sets them. If no series has a point, minX
		// stays above maxX and the early return draws nothing.
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			for (GraphViewDataInterface data : s.values) {
				minX = Math.min(minX, data.getX());
				maxX = Math.max(maxX, data.getX());
				minY = Math.min(minY, data.getY());
				maxY = Math.max(maxY, data.getY());
			}
		}
		if (minX > maxX) {
			return;
		}
		// Manual bounds replace only y; x always follows the data.
		if (manualYAxis) {
			maxY = manualMaxY;
			minY = manualMinY;
		}
		// A single x or y value still spans the area, as a range of 1.
		double diffX = maxX > minX ? maxX - minX : 1;
		double diffY = maxY > minY ? maxY - minY : 1;
		GraphViewStyle style = graphViewStyle;
		float textSize = style.textSize;
		paint.setTextSize(textSize);

		String[] verLabels = verticalLabels;
		if (verLabels == null) {
			// At least two labels keep the divisor length - 1 from being zero. With the default
			// five, maxY 100 and diffY 100, the labels are 100, 75, 50, 25 and 0.
			verLabels = new String[Math.max(2, style.numVerticalLabels)];
			for (int i = 0; i < verLabels.length; i++) {
				verLabels[i] = formatLabel(maxY - diffY * i / (verLabels.length - 1), false);
			}
		}
		// The same clamp applies here: minX 0, maxX 8 and five labels give 0, 2, 4, 6 and 8.
		String[] horLabels = new String[Math.max(2, style.numHorizontalLabels)];
		for (int i = 0; i < horLabels.length; i++) {
			horLabels[i] = formatLabel(minX + diffX * i / (horLabels.length - 1), true);
		}
		// Manual labels are measured too, so the margin always fits the widest y label shown.
		float labelsWidth = 0;
		for (String label : verLabels) {
			labelsWidth = Math.max(labelsWidth, paint.measureText(label));
		}

		// The top grid line sits one text height down, or two when the title takes the first line.
		float top = textSize;
		if (title.length() > 0) {
			paint.setColor(style.horizontalLabelsColor);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(title, getWidth() / 2f, textSize, paint);
			top += textSize;
		}
		// Half a text height separates the labels from the grid, and 1.5 text heights are left at
		// the bottom for the x labels drawn below.
		float left = labelsWidth + textSize / 2;
		float right = getWidth() - textSize / 2;
		float bottom = getHeight() - 1.5f * textSize;

		paint.setTextAlign(style.verticalLabelsAlign);
		// The anchor x for each alignment within the label column: its left edge, its middle or
		// its right edge.
		float labelX = style.verticalLabelsAlign == Paint.Align.LEFT ? 0
				: style.verticalLabelsAlign == Paint.Align.CENTER ? labelsWidth / 2 : labelsWidth;
		for (int i = 0; i < verLabels.length; i++) {
			// A one-element manual label array would otherwise divide by zero; its single line
			// goes at the top.
			float y = top + (bottom - top) * i / Math.max(1, verLabels.length - 1);
			paint.setColor(style.gridColor);
			canvas.drawLine(left, y, right, y, paint);
			paint.setColor(style.verticalLabelsColor);
			// Shifting the baseline down by a third of the text size sets the label about level
			// with its line.
			canvas.drawText(verLabels[i], labelX, y + textSize / 3, paint);
		}
		// The first and last x labels are aligned to the edges of the area so they stay inside it.
		for (int i = 0; i < horLabels.length; i++) {
			// horLabels has at least two entries, so this divisor is never zero.
			float x = left + (right - left) * i / (horLabels.length - 1);
			paint.setColor(style.gridColor);
			canvas.drawLine(x, top, x, bottom, paint);
			paint.setColor(style.horizontalLabelsColor);
			paint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == horLabels.length - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
			canvas.drawText(horLabels[i], x, getHeight() - textSize / 3, paint);
		}

		// The clip keeps the series inside the grid, and restore removes it so it does not affect
		// later drawing.
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (GraphViewSeries s : series) {
			// Series are drawn in the order they were added, so later ones cover earlier ones.
			drawSeries(canvas, s.values, left, top, right - left, bottom - top, minX, minY, diffX, diffY, s.style);
		}
		canvas.restore();
	}

	/**
	 * One point of a series.
	 */
	public static class GraphViewData implements GraphViewDataInterface {
		/**
		 * Whole numbers only, which is why formatLabel tries the long overload first for x.
		 */
		private final long x;
		private final double y;

		public GraphViewData(long x, double y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public long getX() {
			return x;
		}

		@Override
		public double getY() {
			return y;
		}
	}

	/**
	 * Label and grid colours, label text size (px), alignment of the y labels in their column and
	 * the number of labels on each axis.
	 */
	public static class GraphViewStyle {
		private int horizontalLabelsColor = Color.GRAY;
		private int verticalLabelsColor = Color.GRAY;
		private int gridColor = Color.LTGRAY;
		/**
		 * Also sets the margins and the title height in onDraw, not only the font size.
		 */
		private float textSize;
		private Paint.Align verticalLabelsAlign = Paint.Align.LEFT;
		/**
		 * Both counts are raised to 2 when drawing, and the vertical count is ignored while manual
		 * labels are set.
		 */
		private int numVerticalLabels = 5;
		private int numHorizontalLabels = 5;

		GraphViewStyle(float textSize) {
			this.textSize = textSize;
		}

		public void setHorizontalLabelsColor(int horizontalLabelsColor) {
			this.horizontalLabelsColor = horizontalLabelsColor;
		}

		public void setVerticalLabelsColor(int verticalLabelsColor) {
			this.verticalLabelsColor = verticalLabelsColor;
		}

		public void setGridColor(int gridColor) {
			this.gridColor = gridColor;
		}

		public void setTextSize(float textSize) {
			this.textSize = textSize;
		}

		public void setVerticalLabelsAlign(Paint.Align verticalLabelsAlign) {
			this.verticalLabelsAlign = verticalLabelsAlign;
		}

		public void setNumVerticalLabels(int numVerticalLabels) {
			this.numVerticalLabels = numVerticalLabels;
		}

		public void setNumHorizontalLabels(int numHorizontalLabels) {
			this.numHorizontalLabels = numHorizontalLabels;
		}
	}
}
