/*
 * Stores the calories, duration, distance and type of one performed workout and returns them
 * through overridden getters, with no conversion or checking. The two constructors differ only in
 * whether a timestamp is passed to the superclass constructor. Unlike the cardio workout class,
 * the arguments here put calories first and type last.
 */
package com.pelvidor.api;

import org.joda.time.DateTime;

public class PerformedFeWorkout extends PerformedWorkout {
    private int m_calories;
    private int m_duration;
    private float m_distance;
    private PerformedWorkoutType m_type;

    public PerformedFeWorkout(int calories, int duration, float distance, PerformedWorkoutType type) {
        m_calories = calories;
        m_duration = duration;
        m_distance = distance;
        m_type = type;
    }
    
    public PerformedFeWorkout(int calories, int duration, float distance, PerformedWorkoutType type, DateTime timestamp) {
        super(timestamp);
        m_calories = calories;
        m_duration = duration;
        m_distance = distance;
        m_type = type;
    }

    @Override
    public int getDuration() {
        return m_duration;
    }

    @Override
    public float getDistance() {
        return m_distance;
    }
    

    @Override
    public int getCalories() {
        return m_calories;
    }

    @Override
    public PerformedWorkoutType getType() {
        return m_type;
    }
}
