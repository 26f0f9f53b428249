/*
 * Turns a numeric language code into a java.util.Locale through one static lookup that keeps no
 * state, returning null when no rule matches.
 */
package com.peltanex.util;

import java.util.Locale;

/**
 * Holds only static members, so callers use LangCode.getLocale directly.
 */
public class LangCode 
{
    /**
     * The private constructor stops instances from being created.
     */
    private LangCode() 
    {

    }

    /**
     * Most codes must match exactly, but Spanish, Portuguese and Russian compare only the low
     * byte, so 0x0C0A & 0xFF = 0x0A gives "es" with no country. Any other value, including zero or
     * negative, returns null, which callers must check.
     */
    public static Locale getLocale(int langcode) 
    {
        // 1028	 Chinese - Taiwan
        if (langcode == 0x0404)
            return java.util.Locale.TRADITIONAL_CHINESE;
        // 2052	 Chinese - PRC
        if (langcode == 0x0804)
            return java.util.Locale.SIMPLIFIED_CHINESE;
        // 1041	 Japanese
        if (langcode == 0x0411)
            return java.util.Locale.JAPANESE;
        // 1042	 Korean
        if (langcode == 0x0412)
            return java.util.Locale.KOREAN;
        // 1031	 German
        if (langcode == 0x0407)
            return java.util.Locale.GERMAN;
        // 1033	 English - United States
        if (langcode == 0x0409)
            return java.util.Locale.US;
        // 2057	 English - United Kingdom
        if (langcode == 0x0809)
            return java.util.Locale.UK;
        // 4105	 English - Canada
        if (langcode == 0x1009)
            return java.util.Locale.CANADA;
        // 10	 Spanish - Castilian
        // 2058	 Spanish - Mexico
        // 3082	 Spanish - International Sort
        if ((langcode & 0xFF) == 0x0A)
            return new java.util.Locale("es", "");
        // 1036	 French
        if (langcode == 0x040C)
            return java.util.Locale.FRANCE;
        // 3084	 French - Canada
        if (langcode == 0x0C0C)
            return java.util.Locale.CANADA_FRENCH;
        // 1040	 Italian
        if (langcode == 0x0410)
            return java.util.Locale.ITALIAN;
        // 22	 Portuguese - Portugal
        // 2070	 Portuguese - Brazil
        if ((langcode & 0xFF) == 0x16)
            return new java.util.Locale("pt", "");
        // 25	 Russian
        if ((langcode & 0xFF) == 0x19)
            return new java.util.Locale("ru", "");
        //	Unsupported Language Code
        return null;
    }
}
