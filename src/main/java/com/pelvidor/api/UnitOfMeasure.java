package com.pelvidor.api;

import java.io.Serializable;

/**
 * The {@code UnitOfMeasure} enum provides the units of measure by which energy, performance, duration, etc.
 * are measured by the REST API.
 * 
 */
public enum UnitOfMeasure implements Serializable {
	
	NONE("none"),
	MILES("miles"),
	KILOMETERS("kilometers"),
	SECONDS("seconds"),
	/**
	 * The wire string is "kilocalories", not the constant's name.
	 */
	CALORIES("kilocalories");
	
	private final String m_prevaString;

	/**
	 * Constructs an enum value using the provided string that is parseable by
	 * the REST API provided by the Preva servers.
	 * 
	 * @see #toPrevaString()
	 * @see #fromPrevaString(String)
	 * 
	 * @param prevaString
	 *            The string representation of this enum that the REST API can
	 *            recognize.
	 */
	private UnitOfMeasure(String prevaString) {
		m_prevaString = prevaString;
	}

	/**
	 * This static method provides a simple way to convert from 
	 * kilometers to miles.
	 * 
	 * @param kilometers
	 *            The value in kilometers to convert to miles.
	 * @return The value of the converted input in miles.
	 */
	public static double convertKilometersToMiles(double kilometers) {
		// Example: 10 km gives 6.213712 miles; the factor is the reciprocal of the one below.
		return 0.6213712 * kilometers;
	}

	/**
	 * This static method provides a simple way to convert from 
	 * miles to kilometers.
	 * 
	 * @param miles
	 *            The value in miles to convert to kilometers.
	 * @return The value of the converted input in kilometers.
	 */
	public static double convertMilesToKilometers(double miles) {
		return 1.609344 * miles;
	}

	/**
	 * Converts this enum value into a string that the REST API can interpret.
	 * 
	 * @see #fromPrevaString(String)
	 * 
	 * @return Returns this enum value as a REST API-compliant string, such as
	 *         "kilometers", "kilocalories", etc.
	 */
	public String toPrevaString() {
		return m_prevaString;
	}

	/**
	 * Converts this provided string into an enum value that matches the string
	 * value. If this is not possible, then a default value is provided
	 * instead.
	 * 
	 * @see #toPrevaString()
	 * 
	 * @param string
	 *            A REST API-compatible string that represents an enum value.
	 * @return Returns the enum value that matches the given string.
	 */
	public static UnitOfMeasure fromPrevaString(String string) {
		// Unknown strings and null fall back to NONE. Matching ignores case, so "Miles" yields
		// MILES.
		UnitOfMeasure uom = NONE;
		for (UnitOfMeasure value : UnitOfMeasure.values()) {
			if (value.m_prevaString.equalsIgnoreCase(string)) {
				uom = value;
				break;
			}
		}
		return uom;
	}
}
