package com.dranerel.android.businesscalendar.trail;

/**
 * One row of the language list: the English name, the name in that language, and the code that
 * is stored and applied.
 */
public class LanguageObj {
	String name;
	String nativeName;
	String code;

	public LanguageObj(String name, String nativeName, String code) {
		this.name = name;
		this.nativeName = nativeName;
		this.code = code;
	}
}
