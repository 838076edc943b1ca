/*
 * Turns a flat array of named contacts into a sectioned list for display by placing a LetterHeader
 * before each run of contacts that share an initial. A lazily created shared instance serves all
 * callers.
 */
package me.torrenor.mobilecg.util;

import java.util.List;

import me.torrenor.mobilecg.database.entity.interfaces.ShowName;
import me.torrenor.mobilecg.model.LetterHeader;
import me.torrenor.mobilecg.util.interfaces.IContactUtils;

public class ContactUtils implements IContactUtils {

    private static final char FIRST_LETTER = 'A';

    private static final char OTHER_CHAR = '#';

    private static ContactUtils instance_;

    private ContactUtils() {
    }

    public static ContactUtils getInstance_() {
        return instance_ == null ? newInstance_() : instance_;
    }

    public static synchronized ContactUtils newInstance_() {
        if (instance_ == null) {
            instance_ = new ContactUtils();
        }
        return instance_;
    }

    @Override
    public void addIndicator(List<Object> cacheWithIndicators,
            ShowName[] cacheWithNoIndicator) {
        // 清空原始缓存，准备填充数据
        cacheWithIndicators.clear();

        String lastLetter = null;
        try {
            // The first exception stops the loop, leaving only the contacts added so far; an empty
            // or missing pinyin initial is grouped under OTHER_CHAR.
            for (ShowName duduContact : cacheWithNoIndicator) {
                // 获取首字母
                String initial = duduContact.getPinyinInitial();
                char pinyinInitial = initial == null || initial.isEmpty() ? OTHER_CHAR : initial.charAt(0);
                // Only 'A' to 'Z' keep their own section; lowercase letters, digits and any other
                // character fall into '#'.
                String letter = String.valueOf(pinyinInitial >= FIRST_LETTER && pinyinInitial <= 'Z' ? pinyinInitial : OTHER_CHAR);
                // A header starts each run rather than each letter, so input sorted by initial
                // gets one header per letter. For example, initials B, B, C, x give [B, c1, c2, C,
                // c3, #, c4].
                if (!letter.equals(lastLetter)) {
                    cacheWithIndicators.add(new LetterHeader(letter)); // 每组字母前加一个字母头
                    lastLetter = letter;
                }

                cacheWithIndicators.add(duduContact);// 添加联系人
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.debug("LocalContactAddIndicatorError : " + e.getMessage());
        }
    }
}
