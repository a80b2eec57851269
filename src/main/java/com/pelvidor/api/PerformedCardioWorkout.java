/*
 * A performed cardio workout that keeps its type, duration, distance and calories exactly as given
 * to the constructor and returns them through the overriding getters. The constructor that takes a
 * timestamp passes it to the superclass constructor. The other constructor relies on the
 * superclass's no-argument constructor.
 */
package com.pelvidor.api;

import org.joda.time.DateTime;

public class PerformedCardioWorkout extends PerformedWorkout
{
	private PerformedWorkoutType m_type;
    private int m_duration;
    private float m_distance;
    private int m_calories;
    
    public PerformedCardioWorkout(PerformedWorkoutType type, int duration, float distance, int calories)
    {
    	m_type = type;
    	m_duration = duration;
    	m_distance = distance;
    	m_calories = calories;
    }
    
    public PerformedCardioWorkout(PerformedWorkoutType type, int duration, float distance, int calories, DateTime timestamp)
    {
    	super(timestamp);
    	m_type = type;
    	m_duration = duration;
    	m_distance = distance;
    	m_calories = calories;
    }
    
    @Override
    public PerformedWorkoutType getType() 
	{
		return m_type;
	}

    @Override
    public int getDuration() 
    {
        return m_duration;
    }

    @Override
    public float getDistance() 
    {
        return m_distance;
    }

    @Override
    public int getCalories() 
    {
        return m_calories;
    }
}
