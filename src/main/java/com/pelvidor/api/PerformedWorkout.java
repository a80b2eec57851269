package com.pelvidor.api;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 *  Base class for representing a workout that the subscriber has performed.  This class
 *  is extended by concrete classes, which vary based on PerformedWorkoutType.
 */
public abstract class PerformedWorkout implements Comparable<PerformedWorkout>, Serializable
{
    private String m_selfLink = null;

    /**
     * Final and never null: both constructors set it, using the current time when none is given.
     */
    private final DateTime m_timestamp;

    public PerformedWorkout()
    {
        m_timestamp = DateTime.now();
    }

    public PerformedWorkout(DateTime timestamp)
    {
        // A null timestamp becomes the current time, so equals, hashCode and compareTo never see a
        // null field.
        if (timestamp == null)
        {
            m_timestamp = DateTime.now();
        }
        else
        {
            m_timestamp = timestamp;
        }
    }

    /**
     * Override of Object.equals() method.
     *
     * @param other The Object to test equality against.
     * @return Whether the current object and the other Object is equal.
     */
    @Override
    public boolean equals(Object other)
    {
        boolean result = false;

        if (other != null && other instanceof PerformedWorkout)
        {
            PerformedWorkout otherWorkout = (PerformedWorkout) other;

            // Equality depends only on the instant. Type, subclass and contents are ignored, so a
            // cardio and a strength workout at the same instant are equal.
            if (m_timestamp.compareTo(otherWorkout.m_timestamp) == 0)
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }

        return result;
    }

    /**
     * Override of Object.hashCode() method.
     *
     * @return HashCode of the current object.
     */
    @Override
    public int hashCode()
    {
        return m_timestamp.hashCode();
    }

    /**
     * Sort-order method that compares the current workout timestamp to the given workout timestamp.
     *
     * @param other The workout to compare the current workout's timestamp against.
     * @return Sort order value where negative numbers indicate the current object comes before the other object, positive numbers indicate the current object comes after the other object, and 0 indicates that the current object occurs at the same time as the other object.
     */
    @Override
    public int compareTo(PerformedWorkout other)
    {
        // Orders workouts by instant. A null argument throws NullPointerException.
        return m_timestamp.compareTo(other.m_timestamp);
    }

    /**
     * Returns the date time the workout was completed.
     *
     * @return Date time the workout was completed.
     */
    public DateTime getTimestamp()
    {
        return m_timestamp;
    }

    /**
     * Returns the date the workout was completed.
     *
     * @return Date the workout was completed.
     */
    public LocalDate getLocalDate()
    {
        // The date is taken in the timestamp's own time zone, so the same instant can give
        // different dates in different zones.
        return m_timestamp.toLocalDate();
    }

    /**
     * Returns the type of workout which was performed.
     *
     * @return Type of workout which was performed.
     */
    abstract public PerformedWorkoutType getType();

    /**
     * Sets the self link associated with the API request. (not part of object).
     * @param selfLink Link to the client's API.
     */
    public void setSelfLink(String selfLink)
    {
        m_selfLink = selfLink;
    }

    /**
     * Returns the self link associated with the client's API (not part of object).
     * @return Link to the client's API.
     */
    public String getSelfLink()
    {
        return m_selfLink;
    }

    /**
     * These default to zero, and getSets to an empty array. Subclasses that record these values
     * override them, as PerformedStrengthWorkout does for getSets.
     */
    public int getDuration()
    {
        return 0;
    }

    public float getDistance()
    {
        return 0;
    }

    public int getCalories()
    {
        return 0;
    }

    public Set[] getSets()
    {
        return new Set[0];
    }
}
