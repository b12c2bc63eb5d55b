/*
 * Returns an int chosen for a given graph data point.
 */
package com.fennera.tsu.views.graphview;

public interface ValueDependentColor {
	public int get(GraphViewDataInterface data);
}
