/*
 * Declares getters for the current language and country, plus methods that apply a Locale or
 * initialise it, the latter with a force flag.
 */
package me.torrenor.mobilecg.util.interfaces;

import java.util.Locale;

public interface ILanguageUtils {
	 String getCurrentLanguage();

	String getCurrentCountry();

	void setContextLocale(Locale locale);

	void initContextLocale(boolean force);
}
