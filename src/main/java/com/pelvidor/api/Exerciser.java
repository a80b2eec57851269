package com.pelvidor.api;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Exerciser profile as parsed from XML. Numeric fields use -1 to mean unset and strings use empty;
 * the isXxxSet methods test these values, so a real value of exactly -1 reads as unset.
 */
public class Exerciser implements Serializable
{
	private String m_email = "";
	private String m_displayName = "";   
	private double m_weight = -1;
	private boolean m_weightIsPounds = true;
	private boolean m_weightIsApproximate = false;   
	private String m_gender = "";
	private double m_height = -1;   
	private boolean m_heightIsInches = true;
	private double m_bmi = -1;
	private String m_locale = "";
	private GregorianCalendar m_birthdate = null;
	private MeasurementSystem m_measurementSystem = MeasurementSystem.US;
	private ExerciserLinks m_links = new ExerciserLinks();

	public Exerciser()
	{
	}
	

	// email
	
	/** The exerciser's email address (or empty, if not set). */
	public String getEmail()
	{
		return m_email;
	}

	/** Set the exerciser's email address. */
	public void setEmail(String email)
	{
		m_email = email;
	}
	
	public boolean isEmailSet() 
	{
		return !m_email.isEmpty();
	}

	
	// birthdate

	/** The exerciser's birthdate. */
	public GregorianCalendar getBirthdate()
	{
		return m_birthdate;
	}

	/** Set the exerciser's birthdate. 
	 * 
	 * @param birthdate A date and time must be set, but it is ignored and only the month, day and year are retained.
	 */
	public void setBirthdate(GregorianCalendar birthdate)
	{
		m_birthdate = birthdate; 
	}
	
	public boolean isBirthdateSet() 
	{
		return (m_birthdate != null);
	}
	
	/**
	 * Formats the birthdate as yyyy-MM-dd: March 7 1980 gives "1980-03-07". Returns empty text
	 * when no birthdate is set. Locale.US keeps the digits ASCII so importBirthdate can read them
	 * back.
	 */
	public String getPrevaFormattedBirthdate()
	{
		String birthdate = "";
		if (m_birthdate != null)
		{
			int day = m_birthdate.get(Calendar.DAY_OF_MONTH);
			int year = m_birthdate.get(Calendar.YEAR);
			// Calendar months are zero-based, so MONTH 2 is written as 03.
			int month = m_birthdate.get(Calendar.MONTH) + 1;
			birthdate = String.format (Locale.US, "%04d-%02d-%02d", year, month, day);
		}
		return birthdate;
	}
	
	/** Set the birthdate from a string. 
	 *  This does the reverse of getPrevaFormattedBirthdate(). 
	 */
	public void importBirthdate(String birthdate)
	{
	    // Only an exact four-two-two digit form is accepted, and \d here matches ASCII digits
	    // only. Anything else, including empty text, leaves the current birthdate unchanged.
	    Pattern pattern = Pattern.compile("(\\d\\d\\d\\d)-(\\d\\d)-(\\d\\d)"); 
	    Matcher matcher = pattern.matcher(birthdate);
	    if (matcher.matches())
	    {
	        String yearString = matcher.group(1);
	        String monthString = matcher.group(2);
	        String dayString = matcher.group(3);
	        
	        int year = Integer.parseInt(yearString);
	        // Back to the zero-based Calendar month: "1980-03-07" becomes new
	        // GregorianCalendar(1980, 2, 7). Out-of-range parts such as month 13 are not rejected
	        // here; the default lenient calendar rolls them into the next year.
	        int month = Integer.parseInt(monthString) - 1;
	        int day = Integer.parseInt(dayString);

            m_birthdate = new GregorianCalendar(year, month, day);
	    }
	}
	
	// displayName
		
	/** The exerciser's display name. */
	public String getDisplayName()
	{
		return m_displayName;
	}

	/** Set the exerciser's display name. */
	public void setDisplayName(String displayName)
	{
		m_displayName = displayName;
	}
	
	public boolean isDisplayNameSet() 
	{
		return !m_displayName.isEmpty();
	}

	
	// weight

	/** The exerciser's body weight in pounds or kilograms (see getWeightIsPounds()). */
	public double getWeight()
	{
		return m_weight;
	}

	/** Set the exerciser's body weight in pounds or kilograms (see getWeightIsPounds()). */
	public void setWeight(double weight)
	{
		m_weight = weight;
	}
	
	public boolean isWeightSet() 
	{
		// Unset is signaled only by the -1 value from the field initializer, not by a separate
		// flag.
		return (m_weight != -1);
	}

	/**
	 * Determine what units the body weight is specified in. 
	 * 
	 * @return true == body weight is specified in pounds (US) - false == kilograms (metric).
	 */ 
	public boolean getWeightIsPounds()
	{
		return m_weightIsPounds;
	}

	public void setWeightIsPounds(boolean weightIsPounds)
	{
		m_weightIsPounds = weightIsPounds;
	}
	
    /** Flag indicating if weight should be considered an approximate value. */
    public boolean getWeightIsApproximate()
    {
        return m_weightIsApproximate;
    }

    /** Set the flag indicating if weight should be considered an approximate value. */
    public void setWeightIsApproximate(boolean weightIsApproximate)
    {
        m_weightIsApproximate = weightIsApproximate;
    }
	
		
	// gender

	/** The exerciser's gender (M or F). */
	public String getGender()
	{
		return m_gender;
	}

	/** Set the exerciser's gender (M or F). */
	public void setGender(String gender)
	{
		m_gender = gender;
	}
	
	public boolean isGenderSet() 
	{
		return !m_gender.isEmpty();
	}
	
	
	// height

	/** The exerciser's height in inches or centimeters (see getHeightIsInches()). */
	public double getHeight()
	{
		return m_height;
	}

	/** Set the exerciser's height in inches or centimeters (see getHeightIsInches()). */
	public void setHeight(double height)
	{
		m_height = height;
	}
	
	public boolean isHeightSet() 
	{
		return (m_height != -1);
	}

	/**
	 * Determine what units the height is specified in. 
	 * 
	 * @return true == height is specified in inches (US) - false == centimeters (metric).
	 */ 
	public boolean getHeightIsInches()
	{
		return m_heightIsInches;
	}

	public void setHeightIsInches(boolean heightIsInches)
	{
		m_heightIsInches = heightIsInches;
	}

	
	// bmi

	/** The exerciser's Body Mass Index in kilograms/meter^2. */
	public double getBmi()
	{
		return m_bmi;
	}

	/** Set the exerciser's Body Mass Index in kilograms/meter^2. */
	public void setBmi(double bmi)
	{
		m_bmi = bmi;
	}
	
	public boolean isBmiSet() 
	{
		return (m_bmi != -1);
	}

	
	// locale

	/** The exerciser's preferred locale (e.g., en-US, en-GB, fr-FR, etc.). */
	public String getLocale()
	{
		return m_locale;
	}

	/** Set the exerciser's preferred locale (e.g., en-US, en-GB, fr-FR, etc.). */
	public void setLocale(String locale)
	{
		m_locale = locale;
	}
	
	public boolean isLocaleSet() 
	{
		return !m_locale.isEmpty();
	}

	
	// Measurement System
	
	/** The exerciser's preferred measurement system (US or metric). */
	public MeasurementSystem getMeasurementSystem()
	{
		return m_measurementSystem;
	}
	
	/** Set the exerciser's preferred measurement system. */
	public void setMeasurementSystem(MeasurementSystem measurementSystem)
	{
		m_measurementSystem = measurementSystem;
	}
	
	
	// Exerciser Links
	public ExerciserLinks getLinks()
	{
		return m_links;
	}
	
	public void setLinks(ExerciserLinks links)
	{
		m_links = links;
	}

	
	/** Import exerciser data from an exerciser provided in XML format. */
	public void importFromXml (String xml)
	{
		// Clearing first means rels missing from the new XML do not survive from an earlier
		// import.
		m_links.clear();					// drop any links currently imported in this exerciser
		m_links.importFromXml(xml);
		// Scalar fields are not reset, so a field whose tag is absent keeps its previous value.
		importFieldsFromXml(xml);
	}


	@Override
	public String toString() 
	{
		return "Exerciser [m_email=" + m_email + ", m_birthdate="
				+ m_birthdate + ", m_displayName=" + m_displayName + ", m_weight="
				+ m_weight + ", m_weightIsPounds=" + m_weightIsPounds
				+ ", m_weightIsApproximate=" + m_weightIsApproximate
				+ ", m_gender=" + m_gender + ", m_height=" + m_height
				+ ", m_heightIsInches=" + m_heightIsInches + ", m_bmi=" + m_bmi
				+ ", m_locale=" + m_locale + ", m_measurementSystem=" + m_measurementSystem
				+ ", m_links=" + m_links + "]";
	}
	

// Private Implementation

    private void importFieldsFromXml(String xml) 
    {
        // Any exception, such as a NumberFormatException from non-numeric weight text, ends the
        // import at that point. Fields already assigned stay assigned, and nothing is reported to
        // the caller.
        try 
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();           
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput( new StringReader(xml) );    
           
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // Tags are matched by name at any depth, so a repeated tag overwrites the value
                // taken from an earlier one.
                if (eventType == XmlPullParser.START_TAG) 
                {
                    String tagName = xpp.getName();
                    if (tagName.equals("email"))
                        m_email = xpp.nextText();                        
                    else if (tagName.equals("birthdate"))
                    {
                        String birthdate = xpp.nextText();   // Format: yyyy-MM-dd
                        importBirthdate(birthdate);
                    }   
                    else if (tagName.equals("display-name"))
                        m_displayName = xpp.nextText(); 
                    else if (tagName.equals("weight"))
                    {
                        // Attributes must be read before nextText(), which moves the parser off
                        // the start tag. Any unit other than "pounds" means kilograms. A missing
                        // unit keeps the current setting.
                        String unitString = xpp.getAttributeValue("", "unit"); 
                        if (unitString != null)
                            m_weightIsPounds = unitString.equals("pounds");

                        String approxString = xpp.getAttributeValue("", "approx");
                        if (approxString != null)
                            m_weightIsApproximate = Boolean.parseBoolean(approxString);

                        String weightString = xpp.nextText();
                        m_weight = Double.parseDouble(weightString);
                    }
                    else if (tagName.equals("gender"))
                        m_gender = xpp.nextText(); 
                    else if (tagName.equals("height"))
                    {
                        // Same order as for weight: read the unit before nextText(). Any unit
                        // other than "inches" means centimeters.
                        String unitString = xpp.getAttributeValue("", "unit"); 
                        if (unitString != null)
                            m_heightIsInches = unitString.equals("inches");

                        String height = xpp.nextText(); 
                        m_height = Double.parseDouble(height);
                    }
                    else if (tagName.equals("bmi"))
                    {
                        String bmi = xpp.nextText(); 
                        m_bmi = Double.parseDouble(bmi);
                    }
                    else if (tagName.equals("locale"))
                        m_locale = xpp.nextText(); 
                    else if (tagName.equals("measurement-system"))
                    {
                        String value = xpp.nextText(); 
                        // Unrecognized text falls back to US rather than failing.
                        m_measurementSystem = MeasurementSystem.fromPrevaString(value);
                    }
                }

                // After nextText() the parser sits on the end tag, so this steps past it.
                eventType = xpp.next();
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }   
    }
}
