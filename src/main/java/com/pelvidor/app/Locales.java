/*
 * Lists the supported language and country pairs. Each constant builds its Locale from its own
 * name, and closestMatch maps any Locale to the nearest supported entry.
 */
package com.pelvidor.app;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public enum Locales {
    en_US,
    es_ES,
    fr_FR,
    de_DE,
    it_IT,
    pt_PT,
    nl_NL,
    ja_JP,
    zh_CN,
    ru_RU,
    ko_KR;

    /**
     * Filled by the static block once every constant exists, so its order matches values();
     * callers get this list itself.
     */
    private static List<Locale> m_llist = new ArrayList<Locale>();

    private Locale m_locale;

    static {
        for (Locales loc : Locales.values()) {
            m_llist.add(loc.asLocale());
        }
    }

    public Locale asLocale() {
        return m_locale;
    }

    public static List<Locale> localeList() {
        return m_llist;
    }

    /**
     * Tries an exact match first, then the first constant in declaration order with the same
     * language, then en_US. For example, es_MX falls through to es_ES by language.
     */
    public static Locales closestMatch(Locale other) {
        // See if we can find a direct match
        for (Locales loc : Locales.values()) {
            if (other.equals(loc.asLocale())) {
                return loc;
            }
        }

        // Ok, try for just a language match
        for (Locales loc : Locales.values()) {
            Locale locale = loc.asLocale();
            if (locale.getLanguage().equals(other.getLanguage())) {
                return loc;
            }
        }

        // now we give up and just return en_US
        return en_US;
    }

    private Locales() {
        // Splits the constant name, so pt_PT gives language "pt" and country "PT".
        String[] comps = name().split("_");
        m_locale = new Locale(comps[0], comps[1]);
    }
}
