/*
 * Pairs a style with the data points of one series for the drawing code. Both fields are
 * package-private and final, so other code in this package reads them directly and cannot replace
 * them.
 */
package com.fennera.tsu.views.graphview;

/**
 * The points of one line of a graph and how the line looks. The description names the series;
 * these graphs show no legend, so it is not drawn.
 */
public class GraphViewSeries {

	final GraphViewSeriesStyle style;
	final GraphViewDataInterface[] values;

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewDataInterface[] values) {
		this.style = style;
		this.values = values;
	}

	/**
	 * Line colour and thickness (px).
	 */
	public static class GraphViewSeriesStyle {
		/**
		 * These defaults hold until a caller overwrites the public fields; LineGraphView passes
		 * thickness to Paint.setStrokeWidth.
		 */
		public int color = 0xff0077cc;
		public int thickness = 3;
	}
}
