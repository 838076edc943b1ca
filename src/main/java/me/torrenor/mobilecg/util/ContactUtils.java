package me.torrenor.mobilecg.util;

import java.util.List;

import me.torrenor.mobilecg.database.entity.interfaces.ShowName;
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

        try {
            // The first exception stops the loop, leaving only the contacts added so far; an empty
            // pinyin initial throws at toCharArray()[0].
            for (ShowName duduContact : cacheWithNoIndicator) {
                // 获取首字母
                char pinyinInitial = duduContact.getPinyinInitial().toCharArray()[0];

                cacheWithIndicators.add(duduContact);// 添加联系人
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.debug("LocalContactAddIndicatorError : " + e.getMessage());
        }
    }
}
