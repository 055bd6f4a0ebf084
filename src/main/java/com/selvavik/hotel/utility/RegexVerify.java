/*
 * Checks sign-up input against two precompiled patterns. Null never matches, and only the mobile
 * number is trimmed first, so a space makes a password fail.
 */
package com.selvavik.hotel.utility;

import java.util.regex.Pattern;

public class RegexVerify {

	/** 11 digits starting with 1. */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	/** 6 to 16 letters, digits or ASCII punctuation. */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,16}$");

	public static boolean checkMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	public static boolean checkPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}
}
