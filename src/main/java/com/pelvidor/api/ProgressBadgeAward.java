package com.pelvidor.api;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Represents a badge earned by the user.
 *
 */
public class ProgressBadgeAward implements Serializable
{
    /**
     * Both fields hold the values passed to the constructor and are never reassigned.
     */
    private String m_badgeLink;

    private DateTime m_timestamp;

    public ProgressBadgeAward(String badgeLink, DateTime timestamp)
    {
        m_badgeLink = badgeLink;

        m_timestamp = timestamp;
    }

    /**
     * Link to the associated badge.
     *
     * @return Link to the associated badge.
     */
    public String getBadgeLink()
    {
        return m_badgeLink;
    }

    /**
     * DateTime representing the time when the badge was earned.
     *
     * @return DateTime representing the time when the badge was earned.
     */
    public DateTime getTimeStamp()
    {
        return m_timestamp;
    }

    /**
     * Returns a JSON representation of the current object.
     *
     * @return JSON representation of the current object.
     */
    public String toJson()
    {
        StringBuilder result = new StringBuilder();

        result.append("{timestamp:");
        // A null timestamp throws NullPointerException here. A null badge link is printed as
        // "null". Values are written without quotes, so this is a JSON-like summary.
        result.append(m_timestamp.toString());
        result.append(", badgeLink:");
        result.append(m_badgeLink);
        result.append("}");

        return result.toString();
    }

    /**
     * Returns a string representation of the current object.
     *
     * @return String representation of the current object.
     */
    public String toString()
    {
        return toJson();
    }
}
