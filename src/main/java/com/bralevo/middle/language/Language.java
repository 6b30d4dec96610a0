package com.bralevo.middle.language;

/**
 * A language the lobby can be shown in: its code, as used in translation file names and requests,
 * and its display name from the languages config.
 */
public class Language {

    private final String isoCode;
    private final String name;

    public Language(String isoCode, String name) {
        this.isoCode = isoCode;
        this.name = name;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Language language = (Language) o;
        return isoCode != null ? isoCode.equals(language.isoCode) : language.isoCode == null;
    }

    @Override
    public int hashCode() {
        return isoCode != null ? isoCode.hashCode() : 0;
    }

    @Override
    public String toString() {
        return isoCode;
    }
}
