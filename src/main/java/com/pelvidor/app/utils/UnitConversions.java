/*
 * Converts float values between imperial and metric units by multiplying by a fixed factor. Round
 * trips come back close to the input but not exact.
 */
package com.pelvidor.app.utils;

public class UnitConversions {

    public static float milesToKilometers(float mi) { return mi * 1.6093440F; }

    public static float kilometersToMiles(float km) { return km * 0.62137120F; }

    public static float poundsToKilograms(float lbs) { return lbs * 0.45359200F; }

    public static float kilogramsToPounds(float kg) { return kg * 2.2046230F; }

    public static float inchesToCentimeters(float in) { return in * 2.54F; }

    public static float centimetersToInches(float cm) { return cm * 0.3937007874F; }
    
}
