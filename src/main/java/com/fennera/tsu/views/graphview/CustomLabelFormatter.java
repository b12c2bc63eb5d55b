package com.fennera.tsu.views.graphview;

public interface CustomLabelFormatter {
	/**
	 * format the labels
	 * 
	 * @param value the raw value, e.g. 4
	 * @param isValueX if true, the value is on x-axis. if false, the value is on y-axis
	 * @return a label. e.g. if you want to display 4 as $4.00 on y-axis, you will return "$4.00"
	 */
	String formatLabel(double value, boolean isValueX);
	/**
	 * Overload for long values; the x values from GraphViewDataInterface are long.
	 */
	String formatLabel(long value, boolean isValueX);
}
