/*
 * Escapes and unescapes the five XML special characters. escapeXml finds each character in
 * EscapeXml and writes the entity at the same index of UnescapedXml, so the two arrays must keep
 * the same order. unescapeXml scans for '&' and passes the position to unescapeSeqStr. That method
 * matches the longest entity that fits and reports how many characters past the '&' it consumed,
 * so the loop can skip them. Null or empty input comes back unchanged from both methods.
 */
package me.torrenor.mobilecg.util;

import android.text.TextUtils;

public class StringUtil {
    public static String escapeXml(String src) {
        if (!TextUtils.isEmpty(src)) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < src.length(); i++) {
                char item = src.charAt(i);
                int index = 0;
                boolean isInEscapeXml = false;
                // Linear search over five chars; index stops at the match position, e.g. '>' stops
                // at 1 and appends "&gt;".
                for (char escapeItem : EscapeXml) {
                    if (item == escapeItem) {
                        isInEscapeXml = true;
                        break;
                    }
                    index++;
                }
                if (isInEscapeXml) {
                    // Existing entities are escaped again, e.g. "&lt;" becomes "&amp;lt;".
                    builder.append(UnescapedXml[index]);
                } else {
                    builder.append(item);
                }
            }
            return builder.toString();
        }

        return src;
    }

    public static String unescapeXml(String src) {
        if (!TextUtils.isEmpty(src)) {
            StringBuilder unescapedSb = new StringBuilder();
            for (int i = 0; i < src.length(); i++) {
                char item = src.charAt(i);
                if (item == '&') {
                    // The chosen length depends on how many characters remain after '&'. For
                    // "&lt;" (length 4, i=0), only i+3<4 holds, so case 3 is used. With 6 or more
                    // characters remaining, case 5 is tried first and falls through to the shorter
                    // cases.
                    if (i + 5 < src.length()) {
                        int seqLen = unescapeSeqStr(i, 5, src, unescapedSb);
                        // The loop's own i++ skips the '&', so adding the returned count lands
                        // just past the entity, e.g. 4 for "&amp;".
                        i += seqLen;
                    } else if (i + 4 < src.length()) {
                        int seqLen = unescapeSeqStr(i, 4, src, unescapedSb);
                        i += seqLen;
                    } else if (i + 3 < src.length()) {
                        int seqLen = unescapeSeqStr(i, 3, src, unescapedSb);
                        i += seqLen;
                    } else {
                        // Fewer than three characters after '&' cannot hold any entity, so the '&'
                        // is copied as is.
                        unescapedSb.append(item);
                    }
                } else {
                    unescapedSb.append(item);
                }
            }

            return unescapedSb.toString();
        }

        return src;
    }

    // Tries the longest entity first and falls through to shorter ones; returns the number of extra chars consumed.
    private static int unescapeSeqStr(int pos, int seqPos, String src, StringBuilder sb) {
        // Starts at 5, the extra length of "&apos;" and "&quot;"; shorter matches lower it, and a
        // non-match sets 0 so only the '&' is emitted.
        int consumedCount = 5;
        switch (seqPos) {
            case 5:
                // The caller bounds each substring: case 5 is entered only when at least six
                // characters start at pos, case 4 needs five and case 3 needs four.
                String stringOf6 = src.substring(pos, pos + 6);
                if (TextUtils.equals(stringOf6, UnescapeChar.APOS)) { //&apos;
                    sb.append(EscapeChar.APOS);
                    break;
                }
                if (TextUtils.equals(stringOf6, UnescapeChar.QUOT)) { //&quot;
                    sb.append(EscapeChar.QUOT);
                    break;
                }
            case 4:
                String stringOf5 = src.substring(pos, pos + 5);
                if (TextUtils.equals(stringOf5, UnescapeChar.AMP)) { //&amp;
                    sb.append(EscapeChar.AMP);
                    consumedCount = 4;
                    break;
                }
            case 3:
                String stringOf4 = src.substring(pos, pos + 4);
                if (TextUtils.equals(stringOf4, UnescapeChar.LT)) { //&lt;
                    sb.append(EscapeChar.LT);
                    consumedCount = 3;
                    break;
                }
                if (TextUtils.equals(stringOf4, UnescapeChar.GT)) { //&gt;
                    sb.append(EscapeChar.GT);
                    consumedCount = 3;
                    break;
                }
            default:
                // No entity matched; the lone '&' is appended and the caller handles the following
                // characters normally.
                sb.append(src.charAt(pos));
                consumedCount = 0;
                break;
        }

        return consumedCount;
    }

    interface EscapeChar {
        char AMP = '&';
        char LT = '<';
        char GT = '>';
        char APOS = '\'';
        char QUOT = '"';
    }

    interface UnescapeChar {
        String AMP = "&amp;";
        String LT = "&lt;";
        String GT = "&gt;";
        String APOS = "&apos;";
        String QUOT = "&quot;";
    }

    private static char[] EscapeXml = new char[] {
            EscapeChar.LT, EscapeChar.GT, EscapeChar.AMP, EscapeChar.APOS, EscapeChar.QUOT
    };

    private static String[] UnescapedXml = new String[] {
            UnescapeChar.LT,
            UnescapeChar.GT,
            UnescapeChar.AMP,
            UnescapeChar.APOS,
            UnescapeChar.QUOT
    };
}
