package com.dralerex.android.ui.views;

/** Vertex buffer owned by a {@link CalendarView}. */
final class PointBuffer {
	final CalendarView owner;
	float[] vertices;
	   public PointBuffer(CalendarView owner) {
		this.owner = owner;
		  // Holds 28 * 40 = 1120 floats, sized once at construction.
		  vertices = new float[28 * 40];
	}
}
