/*
 * Holds a slice's colour and three values: value is what gets drawn, oldValue is the animation's
 * start point, and goalValue is its target.
 */
package com.renrerel.android.baseklib.graph;

import android.graphics.Color;

public class PieSlice {

	private int color = Color.BLACK;
	private float value;
	private float oldValue;
	private float goalValue;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public float getOldValue() {
		return oldValue;
	}

	public void setOldValue(float oldValue) {
		this.oldValue = oldValue;
	}

	public float getGoalValue() {
		return goalValue;
	}

	public void setGoalValue(float goalValue) {
		this.goalValue = goalValue;
	}

}
