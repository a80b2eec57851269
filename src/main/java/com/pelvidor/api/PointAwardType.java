package com.pelvidor.api;

import java.io.Serializable;

/**
 * Types of point awards, which may be given to a person for a variety of activities.
 *
 */
public enum PointAwardType implements Serializable
{
    /**
     * Points for performed FE workout time.
     */
    FE_WORKOUT_DURATION("fe-workout-duration"),

    /**
     * Points for performed cardio workout time.
     */
    CARDIO_WORKOUT_DURATION("cardio-workout-duration"),

    /**
     * Points for creating a Preva account.
     */
    CREATE_PREVA_ACCOUNT("create-preva-account"),

    /**
     * Points for creating a first fitness goal.
     */
    CREATE_FIRST_GOAL("create-first-goal"),

    /**
     * Points for adding a first FE workout.
     */
    CREATE_FIRST_FE_WORKOUT("create-first-fe-workout"),

    /**
     * Points for adding a first cardio workout.
     */
    CREATE_FIRST_CARDIO_WORKOUT("create-first-cardio-workout"),

    /**
     * Points for weekly fitness goal progress.
     */
    WEEKLY_FITNESS_GOAL_PROGRESS("weekly-fitness-goal-progress"),

    /**
     * Points for the sets of strength workouts.
     */
    STRENGTH_WORKOUT_SETS("strength-workout-sets");

    /**
     * The lowercase, hyphenated string used for this type in XML. Java serialization of the enum
     * uses the constant name, not this value.
     */
    private final String m_xmlAttributeValue;

    PointAwardType(String xmlAttributeValue)
    {
        m_xmlAttributeValue = xmlAttributeValue;
    }

    public String getXmlAttributeValue()
    {
        return m_xmlAttributeValue;
    }

    public static PointAwardType fromXmlAttributeValue(String xmlAttributeValue)
    {
        PointAwardType result = null;

        // Matching ignores case. A null or unrecognised value matches nothing and returns null
        // rather than throwing.
        for (PointAwardType current : PointAwardType.values())
        {
            if (current.getXmlAttributeValue().equalsIgnoreCase(xmlAttributeValue))
            {
                result = current;

                break;
            }
        }

        return result;
    }
}
