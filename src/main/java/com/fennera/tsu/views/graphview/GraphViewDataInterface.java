/*
 * One graph data point, made of a long x and a double y.
 */
package com.fennera.tsu.views.graphview;

public interface GraphViewDataInterface {
	public long getX();
	public double getY();
}
