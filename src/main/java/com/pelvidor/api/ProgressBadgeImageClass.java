package com.pelvidor.api;

import java.io.Serializable;

/**
 * The {@code ProgressBadgeImageClass} enum represents the set of image styles
 * that can be retrieved from the server. Image metadata for each badge will
 * consist of the various image classes.
 * 
 */
public enum ProgressBadgeImageClass implements Serializable {
	/**
	 * Each string is the exact value the REST API uses. fromPrevaString matches on these, so they
	 * must stay distinct, ignoring case.
	 */
	P80_SMALL("p80-small"),
	P80_LARGE("p80-large"),
	IPHONE_SMALL("iphone-small"),
	IPHONE_SMALL_RETINA("iphone-small-retina"),
	IPHONE_LARGE("iphone-large"),
	IPHONE_LARGE_RETINA("iphone-large-retina"),
	ANDROID_LARGE_XHDPI("android-large-xhdpi"),
	ANDROID_LARGE_HDPI("android-large-hdpi"),
	ANDROID_LARGE_MDPI("android-large-mdpi"),
	ANDROID_SMALL_XHDPI("android-small-xhdpi"),
	ANDROID_SMALL_HDPI("android-small-hdpi"),
	ANDROID_SMALL_MDPI("android-small-mdpi");

	private final String m_prevaString;

	/**
	 * Constructs an enum value using the provided string that is parseable by
	 * the Preva REST API server.
	 * 
	 * @see #toPrevaString()
	 * @see #fromPrevaString(String)
	 * 
	 * @param prevaString
	 *            The string representation of this enum that the Preva REST API
	 *            can recognize.
	 */
	ProgressBadgeImageClass(String prevaString) {
		m_prevaString = prevaString;
	}

	/**
	 * Converts this enum value into a string that the Preva REST API can
	 * interpret.
	 * 
	 * @see #fromPrevaString(String)
	 * 
	 * @return Returns this enum value as a REST API-compatible string, such as
	 *         "p80-small", "iphone-large-retina", etc.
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
	public static ProgressBadgeImageClass fromPrevaString(String string) {
		// Unknown strings and null fall back to IPHONE_SMALL rather than failing. Matching ignores
		// case, so "P80-SMALL" yields P80_SMALL.
		ProgressBadgeImageClass imageClass = IPHONE_SMALL;
		for (ProgressBadgeImageClass value : ProgressBadgeImageClass.values()) {
			if (value.m_prevaString.equalsIgnoreCase(string)) {
				imageClass = value;
				break;
			}
		}
		return imageClass;
	}
}
