/*
 * Represents an at-mention tag. setContact fills id, name and alt from a contact, XML-escaping
 * both names. getDisplayContent builds the "@name " text shown for the mention.
 */
package me.torrenor.mobilecg.richedit;

import android.text.TextUtils;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.util.StringUtil;

/**
 * At标签类
 */

public class TagAt extends RichEditTag {

	public static final String ATTR_ID = "id";
	public static final String ATTR_NAME = "name";

	public TagAt() {
		super(Tags.AT);
	}

	public TagAt setContact(DuduContact contact) {
		if (null != contact) {
			setAttribute(ATTR_ID, contact.getDuduUid());
			setAttribute(ATTR_NAME, StringUtil.escapeXml(contact.getShowName()));
			setAttribute(ATTR_ALT, StringUtil.escapeXml("@" + contact.getShowName()));
		}
		return this;
	}

	@Override
	public String getDisplayContent() {
		// The display text is chosen in this order: the stored name, unescaped, when it is
		// non-empty; otherwise the alt text. A contact found through UserHandler for the id
		// replaces both.
		String result = getAttribute(ATTR_NAME);
		if (!TextUtils.isEmpty(result)) {
			result = "@" + StringUtil.unescapeXml(result);
		} else {
			result = super.getDisplayContent();
		}

		String userId = getAttribute(ATTR_ID);
		DuduContact contact = UserHandler.getInstance_(MainApp.getInstance()).getUserInfo(userId);
		if (contact != null) {
			StringBuilder sb = new StringBuilder();
			sb.append('@').append(contact.getShowName());
			result = sb.toString();
		}

		// Backslash and dollar are escaped with a backslash, so "@a$b" becomes "@a\$b ". AtSpan
		// removes these escapes again before drawing.
		StringBuilder sb = new StringBuilder();
		// 对@内容进行处理
		for (int i = 0; i < result.length(); i++) {
			char c = result.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '$') {
				sb.append("\\$");
			} else {
				sb.append(c);
			}
		}
		result = sb.toString();
		// 保证@的名称存在空格
		return result + " ";
	}
}
