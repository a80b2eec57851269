package com.pelvidor.api;

import java.io.Serializable;

/** The metric used to measure progress on a badge. */
public enum BadgeMetric implements Serializable
{
   DISTANCE("distance"), 
   
   DURATION("duration"),
   
   ENERGY("energy"), 
   
   /**
    * The API string is the singular "workout", unlike the constant name. Convert with
    * toPrevaString and fromPrevaString, not name() and valueOf.
    */
   WORKOUTS("workout");
 
   //************************************************************************
   // Data Members
   //************************************************************************

   private String m_prevaString;
   
   //************************************************************************
   // Constructors
   //************************************************************************
   
   /** 
    * @param prevaString The Badge Metric as it appears in the Preva JSON API.
    */
   private BadgeMetric(String prevaString)
   {
      m_prevaString = prevaString;
   }
   
   /**
    * 
    * @return The BadgeMetric as it appears in the Preva JSON API.
    */
   public String toPrevaString()
   {
      return m_prevaString;
   }
  
  /**
   * 
   * @param string The string representation of the BadgeMetric.
   * @return The BadgeMetric whose string equals the given one, ignoring case.  If none match, returns DISTANCE.
   */
   public static BadgeMetric fromPrevaString(String string)
   {
      // Null or unknown input falls back to DISTANCE rather than failing, because
      // equalsIgnoreCase(null) is false. An unrecognised value is then indistinguishable from a
      // real distance metric.
      BadgeMetric bm = DISTANCE;
      
      for(BadgeMetric value : values())
      {
         if(value.toPrevaString().equalsIgnoreCase(string))
         {
            bm = value;
            break;
         }
      }
      
      return bm;
   }
}
