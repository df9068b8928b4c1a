/*
 * Keeps an ordered series of float samples with one colour, dropping from the front so only the
 * newest maxValueCount stay, and scans the series for its extremes.
 */
package com.dravavio.graph;

import java.util.ArrayList;

/**
 * One coloured line of a LineGraphView: at most maxValueCount values, the oldest dropped first.
 */
public class GraphData {
    private ArrayList<Float> values = new ArrayList<Float>();
    private int color;
    private int maxValueCount;

    public GraphData(int color, int maxValueCount) {
        this.color = color;
        this.maxValueCount = maxValueCount;
    }

    /**
     * With a cap of 50 and 50 values held, the 51st append removes index 0. Lowering the cap
     * through setMaxValueCount trims only on the next append.
     */
    public void appendValue(float value) {
        values.add(value);
        while (values.size() > maxValueCount) {
            values.remove(0);
        }
    }

    public ArrayList<Float> getValues() {
        return values;
    }

    public float getMaxScale() {
        float max = -Float.MAX_VALUE;
        for (float v : values) {
            max = Math.max(max, v);
        }
        return max;
    }

    public float getMinScale() {
        float min = Float.MAX_VALUE;
        for (float v : values) {
            min = Math.min(min, v);
        }
        return min;
    }

    public int getColor() {
        return color;
    }

    public void setMaxValueCount(int maxValueCount) {
        this.maxValueCount = maxValueCount;
    }

    public void resetValues() {
        values.clear();
    }
}
