/*
 * Locale choices for the app language; DEFAULT and SIMPLE are the same Simplified Chinese locale,
 * and CURRENT_LANGUAGE is a string key rather than a locale.
 */
package com.zalsabex.wanghuimeeting.include;

import java.util.Locale;

public interface LocaleSet {

	public static final Locale DEFAULT = Locale.SIMPLIFIED_CHINESE;

	public static final Locale SIMPLE = Locale.SIMPLIFIED_CHINESE;

	public static final Locale TRADITION = Locale.TRADITIONAL_CHINESE;
	
	public static final Locale ENGLISH = Locale.ENGLISH;
	
	public static final String CURRENT_LANGUAGE = "current_language";
}
