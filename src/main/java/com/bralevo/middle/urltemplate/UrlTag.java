package com.bralevo.middle.urltemplate;

import java.util.regex.Pattern;

/**
 * One placeholder of the url template: a text matches when it is exactly "{" + tag + "}", the tag
 * being a regular expression (so "deviceModel\\}-\\{lang" matches "{deviceModel}-{lang}").
 */
class UrlTag {

    private final String tag;
    private final boolean isAsync;
    private final boolean isPathVariable;
    private Pattern pattern;

    UrlTag(String tag, boolean isAsync, boolean isPathVariable) {
        this.tag = tag;
        this.isAsync = isAsync;
        this.isPathVariable = isPathVariable;
    }

    boolean isAsync() {
        return isAsync;
    }

    boolean isPathVariable() {
        return isPathVariable;
    }

    /**
     * Throws PatternSyntaxException when the tag is not a valid regular expression.
     */
    boolean matches(String value) {
        if (value == null) {
            return false;
        }
        if (pattern == null) {
            pattern = Pattern.compile("\\{" + tag + "\\}");
        }
        return pattern.matcher(value).matches();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UrlTag)) {
            return false;
        }
        UrlTag other = (UrlTag) o;
        return isAsync == other.isAsync && isPathVariable == other.isPathVariable && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return (tag.hashCode() * 31 + (isAsync ? 1 : 0)) * 31 + (isPathVariable ? 1 : 0);
    }

    @Override
    public String toString() {
        return "{" + tag + "}" + (isPathVariable ? " (path)" : "") + (isAsync ? " (async)" : "");
    }
}
