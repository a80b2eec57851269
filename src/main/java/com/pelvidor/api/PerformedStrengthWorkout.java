/*
 * Records a performed workout made of sets, overriding the base class's empty set array; equality
 * and ordering still come only from the inherited timestamp.
 */
package com.pelvidor.api;

import org.joda.time.DateTime;

public class PerformedStrengthWorkout extends PerformedWorkout
{
    PerformedWorkoutType m_type;

    Set[] m_sets;

    public PerformedStrengthWorkout(PerformedWorkoutType type, Set[] sets)
    {
        super();
        m_type = type;
        // The array is kept as given, not copied.
        m_sets = sets;
    }

    public PerformedStrengthWorkout(PerformedWorkoutType type, Set[] sets, DateTime timestamp)
    {
        super(timestamp);
        m_type = type;
        m_sets = sets;
    }

    public PerformedWorkoutType getType()
    {
        return m_type;
    }

    public Set[] getSets()
    {
        return m_sets;
    }
}
