/*
 * Tag names shared by Key and Keychain for the XML file format, and the version number.
 */
package com.belrarix.trustykeychain;

/** Global constants for the application. */
public class Global
{
	public static final String TAG_KEYCHAIN = "keychain";
	public static final String TAG_KEY = "key";
	public static final String TAG_USERNAME = "username";
	public static final String TAG_PASSWORD = "password";
	public static final String TAG_NOTES = "notes";


	/**
	 * Shown as v1.000, because the About box pads the minor part to three digits.
	 */
	public static final int VERSION_MAJOR = 1;
	public static final int VERSION_MINOR = 0;
}
