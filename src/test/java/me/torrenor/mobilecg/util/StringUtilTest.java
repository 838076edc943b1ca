/*
 * Checks that escapeXml handles the five XML special characters and that unescapeXml gives back
 * the original text. An unknown entity is left alone.
 */
package me.torrenor.mobilecg.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void escapedXmlComesBackUnchanged() {
        String text = "a<b & \"c\" 'd'>&";
        String escaped = StringUtil.escapeXml(text);
        // Every ampersand is escaped, including the trailing one, so the result has no bare
        // ampersand.
        assertEquals("a&lt;b &amp; &quot;c&quot; &apos;d&apos;&gt;&amp;", escaped);
        assertEquals(text, StringUtil.unescapeXml(escaped));
    }

    @Test
    public void unknownEntityKeepsItsAmpersand() {
        // nbsp is not among the entities handled, so it stays as written, and so does the lone
        // trailing ampersand.
        assertEquals("&nbsp;x&", StringUtil.unescapeXml("&nbsp;x&"));
    }
}
