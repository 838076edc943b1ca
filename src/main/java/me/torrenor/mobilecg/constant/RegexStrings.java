package me.torrenor.mobilecg.constant;

public interface RegexStrings {
    /**
     * Matches a self-closing <at .../> tag with attributes and no nested angle brackets.
     */
    public final static String MATCH_AT = "<at\\s[^<>]*/>"; //geek android--> <at docomo_uid="user01" nickname="hello" />
    /**
     * Matches any self-closing tag that has at least one attribute, so it also matches <at .../>
     * tags.
     */
    public final static String MATCH_TAG = "<\\w+\\s[^<>]*/>"; //geek android--> <tag name="xxxx" cover="xxxx" category="xxxx" privated="true" />
}
