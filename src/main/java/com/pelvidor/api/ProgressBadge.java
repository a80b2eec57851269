package com.pelvidor.api;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Badge describing progress on a metric. Instances come only from ProgressBadgeBuilder. String
 * fields default to the empty string and the locale to the JVM default, so any field the builder
 * never sets reads as that default instead of null.
 */
public class ProgressBadge implements Serializable
{
    private boolean m_hidden = false;

    private String m_selfLink = "";

    private String m_nextLink = "";

    private String m_imageLink = "";

    private String m_id = "";

    private String m_name = "";

    private String m_description = "";

    private Locale m_locale = Locale.getDefault();

    private double m_value = 0.0;

    private double m_nextValue = 0.0;

    private double m_previousValue = 0.0;

    private BadgeMetric m_metric = null;

    private UnitOfMeasure m_unitOfMeasure = null;

    /**
     * Transient, so a deserialized badge has no image store until setImageStore is called again.
     * Until then getImage always builds the URL from the remote link.
     */
    private transient ProgressBadgeImageStore m_imageStore = null;

    /**
     * Indication of whether the badge should be hidden on the client's UI.
     *
     * @return Whether the badge should be hidden on the client's UI.
     */
    public boolean isHidden()
    {
        return m_hidden;
    }

    /**
     * Link to this badge.
     *
     * @return Link to this badge.
     */
    public String getSelfLink()
    {
        return m_selfLink;
    }

    /**
     * Link to the next badge for this scale.
     *
     * @return Link to the next badge for this scale.
     */
    public String getNextLink()
    {
        return m_nextLink;
    }

    /**
     * URL of image representation for this ProgressBadge.
     *
     * @param imageClass Type of image that is being requested.
     * @return URL of image representation for this ProgressBadge.
     */
    public URL getImage(ProgressBadgeImageClass imageClass) {
        URL url = null;
        try {
            // The image link is a template in which every {image-class} occurrence is replaced.
            // For example, "a/{image-class}/b" with a class string "x" gives "a/x/b". A null
            // imageClass, or a null image link set through the builder, throws
            // NullPointerException.
            String link = m_imageLink.replace("{image-class}", imageClass.toPrevaString());

            // Prefer a locally stored copy of the image when one is available
            if (m_imageStore != null) {
                String filePath = m_imageStore.getLocalImageFilePath(link);

                // A null path means no local copy exists, so the remote link below is used
                // instead.
                if (filePath != null) {
                    File file = new File(filePath);

                    url = file.toURI().toURL();
                }
            }

            if (url == null) {
                // A link with no scheme, or with an unknown protocol, throws
                // MalformedURLException, and the method then returns null.
                url = new URL(link);
            }
        } catch (MalformedURLException ignore) {

        }

        return url;
    }

    /**
     * Locale for which the ProgressBadge instance is localized against.
     *
     * @return Locale for which the ProgressBadge instance is localized against.
     */
    public Locale getLocale()
    {
        return m_locale;
    }

    /**
     * Name of the ProgressBadge, according to the locale for which it has been requested.
     *
     * @return Name of the ProgressBadge.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Description for the ProgressBadge, according to the locale for which it has been requested.
     *
     * @return Description for the ProgressBadge.
     */
    public String getDescription()
    {
        return m_description;
    }

    /**
     * Metric associated by the ProgressBadge.
     *
     * @return Metric associated by the ProgressBadge.
     */
    public BadgeMetric getMetric()
    {
        return m_metric;
    }

    /**
     * Unit of measure associated with the ProgressBadge.
     *
     * @return Unit of measure associated with the ProgressBadge, or null if none has been set.
     */
    public UnitOfMeasure getUnitOfMeasure()
    {
        return m_unitOfMeasure;
    }

    /**
     * Value to which the ProgressBadge pertains.
     *
     * @return Value to which the ProgressBadge pertains.
     */
    public double getValue()
    {
        return m_value;
    }

    /**
     * Next valued ProgressBadge from the current ProgressBadge for it's type.
     *
     * @return Next valued ProgressBadge from the current ProgressBadge for it's type.
     */
    public double getNextValue()
    {
        return m_nextValue;
    }

    /**
     * Previous valued ProgressBadge from the current ProgressBadge for it's type.
     *
     * @return Previous valued ProgressBadge from the current ProgressBadge for it's type.
     */
    public double getPreviousValue()
    {
        return m_previousValue;
    }

    /**
     * Private so that badges are created only through ProgressBadgeBuilder.
     */
    private ProgressBadge()
    {

    }

    /**
     * Keys and values are written without quotes or escaping, so the output is a JSON-like
     * summary. A null metric or unit prints as null. A null locale set through the builder throws
     * NullPointerException here.
     */
    public String toJson()
    {
        StringBuilder result = new StringBuilder();

        result.append("{hidden:");
        result.append(Boolean.toString(m_hidden));
        result.append(", selfLink:");
        result.append(m_selfLink);
        result.append(", nextLink:");
        result.append(m_nextLink);
        result.append(", imageLink:");
        result.append(m_imageLink);
        result.append(", id:");
        result.append(m_id);
        result.append(", name:");
        result.append(m_name);
        result.append(", description:");
        result.append(m_description);
        result.append(", locale:");
        result.append(m_locale.toString());
        result.append(", value:");
        result.append(Double.toString(m_value));
        result.append(", nextValue:");
        result.append(Double.toString(m_nextValue));
        result.append(", previousValue:");
        result.append(Double.toString(m_previousValue));
        result.append(", metric:");
        if (m_metric != null)
        {
            result.append(m_metric.toString());
        }
        else
        {
            result.append("null");
        }
        result.append(", unitOfMeasure:");
        if (m_unitOfMeasure != null)
        {
            result.append(m_unitOfMeasure.toString());
        }
        else
        {
            result.append("null");
        }
        result.append("}");

        return result.toString();
    }

    @Override
    public String toString()
    {
        return toJson();
    }

    /**
     * Package-private, so only the SDK attaches a local image store, including after
     * deserialization, when the transient field is empty.
     */
    void setImageStore(ProgressBadgeImageStore imageStore)
    {
        m_imageStore = imageStore;
    }

    /**
     * Package-private. The id is not part of the public getters, though toJson includes it.
     */
    String getId()
    {
        return m_id;
    }

    /**
     * Builds a new Objectified representation of a ProgressBadge.
     */
    public static class ProgressBadgeBuilder
    {
        /**
         * Each builder owns exactly one badge, and build returns that same instance every time.
         * Setter calls made after build therefore change a badge already handed out.
         */
        private ProgressBadge m_badge = new ProgressBadge();

        /**
         * Sets hidden field on the badge during construction.
         * @param hidden
         *              Indicates whether the badge should be considered hidden.
         * @return Builder instance.
         */
        public ProgressBadgeBuilder hidden(boolean hidden)
        {
            m_badge.m_hidden = hidden;

            return this;
        }

        /**
         * Sets the self-link field on the badge during construction.
         * @param selfLink
         *                  Self-link field on the badge.
         * @return Builder instance.
         */
        public ProgressBadgeBuilder selfLink(String selfLink)
        {
            m_badge.m_selfLink = selfLink;

            return this;
        }

        /**
         * Sets the next-link field on the badge during construction.
         * @param nextLink
         *                  Next-link field on the badge.
         * @return Builder instance.
         */
        public ProgressBadgeBuilder nextLink(String nextLink)
        {
            m_badge.m_nextLink = nextLink;

            return this;
        }

        /**
         * Sets the image-link field on the badge during construction.
         * @param imageLink
         *                  image-link field on the badge.
         * @return Builder instance.
         */
        public ProgressBadgeBuilder imageLink(String imageLink)
        {
            m_badge.m_imageLink = imageLink;

            return this;
        }

        /**
         * Sets the locale field on the badge during construction.
         * @param locale
         *              Locale of the badge.
         * @return Builder instance.
         */
        public ProgressBadgeBuilder locale(Locale locale)
        {
            m_badge.m_locale = locale;

            return this;
        }

        /**
         * Sets the ID field on the badge during construction.
         * @param id
         *          ID of the badge.
         * @return Builder instance.
         */
        public ProgressBadgeBuilder id(String id)
        {
            m_badge.m_id = id;

            return this;
        }

        /**
         * Sets name for the badge.
         * @param name
         *              Name of the badge.
         * @return Builder instance.
         */
        public ProgressBadgeBuilder name(String name)
        {
            m_badge.m_name = name;

            return this;
        }

        /**
         * Sets description of the badge.
         * @param description
         *                    Description of the badge.
         * @return Builder instance.
         */
        public ProgressBadgeBuilder description(String description)
        {
            m_badge.m_description = description;

            return this;
        }

        /**
         * Sets metric for the badge.
         * @param metric
         *                  Metric for the badge.
         * @return Builder instance.
         */
        public ProgressBadgeBuilder metric(BadgeMetric metric)
        {
            m_badge.m_metric = metric;

            return this;
        }

        /**
         * Sets unit of measure for the badge.
         * @param unitOfMeasure
         *                      Unit of measure for the badge.
         * @return Builder instance.
         */
        public ProgressBadgeBuilder unitOfMeasure(UnitOfMeasure unitOfMeasure)
        {
            m_badge.m_unitOfMeasure = unitOfMeasure;

            return this;
        }

        /**
         * Sets value of the badge.
         * @param value
         *              Value of the badge.
         * @return Builder instance.
         */
        public ProgressBadgeBuilder value(double value)
        {
            m_badge.m_value = value;

            return this;
        }

        /**
         * Sets next value for the badge.
         * @param nextValue
         *                  Next value for the badge.
         * @return Builder instance.
         */
        public ProgressBadgeBuilder nextValue(double nextValue)
        {
            m_badge.m_nextValue = nextValue;

            return this;
        }

        /**
         * Sets previous value for the badge.
         * @param previousValue
         *                      Previous value for the badge.
         * @return Builder instance.
         */
        public ProgressBadgeBuilder previousValue(double previousValue)
        {
            m_badge.m_previousValue = previousValue;

            return this;
        }

        /**
         * Builds the ProgressBadge and returns it to the caller.
         * @return ProgressBadge.
         */
        public ProgressBadge build()
        {
            // No validation takes place. Fields that were never set keep the defaults declared on
            // ProgressBadge.
            return m_badge;
        }
    }
}
