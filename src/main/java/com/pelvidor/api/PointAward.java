package com.pelvidor.api;

import java.io.Serializable;

import org.joda.time.LocalDate;

/**
 * Record of points granted on a date, optionally tied to a workout. No setters exist, so fields
 * keep their constructor values.
 */
public class PointAward implements Serializable
{
    private PointAwardType m_type;
    private int m_points;
    private LocalDate m_date;
    private String m_workoutLink;

    public PointAward(PointAwardType type, int points, LocalDate date)
    {
        m_type = type;
        m_points = points;
        m_date = date;
        // The short constructor stores an empty string rather than null. The four-argument
        // constructor stores whatever link it is given, including null.
        m_workoutLink = "";
    }

    public PointAward(PointAwardType type, int points, LocalDate date, String workoutLink)
    {
        m_type = type;
        m_points = points;
        m_date = date;
        m_workoutLink = workoutLink;
    }

    /**
     * Returns the type of point award.
     *
     * @return Type of point award.
     */
    public PointAwardType getType()
    {
        return m_type;
    }

    /**
     * Returns the count of points for this point award.
     * @return Count of points for this point award.
     */
    public int getPoints()
    {
        return m_points;
    }

    /**
     * Returns the link to the associated workout.  If this point award was created without a
     * workout link, this will return the empty string, "".
     * @return Link to the associated workout.
     */
    public String getWorkoutLink()
    {
        return m_workoutLink;
    }

    /**
     * Returns the date the point award was assigned.
     * @return Date the point award was assigned.
     */
    public LocalDate getDate()
    {
        return m_date;
    }

    /**
     * Returns string representation for object, to include member variable and associated values.
     * @return String representation of object.
     */
    @Override
    public String toString()
    {
        // A null type or date throws NullPointerException here. A null workout link is printed as
        // "null".
        return "{PointAwardType:" + m_type.toString() + ", Points:" + Integer.toString(m_points) + ", Date:" + m_date.toString() + ", WorkoutLink:" + m_workoutLink + "}";
    }
}
