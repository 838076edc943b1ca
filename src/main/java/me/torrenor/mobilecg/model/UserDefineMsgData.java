/*
 * Carries a message type, push text, a JSON content string and named file entries. The content can
 * be set from, or read into, objects through JsonProxy.
 */
package me.torrenor.mobilecg.model;

import android.text.TextUtils;

import com.palmwin.proxy.JsonProxy;

import java.util.List;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class UserDefineMsgData {
	private int msgType;
	private String pushText;
	private String content;
	private List<KeyValuePair> files;

	public <T> T getContentObject(Class<T> clz) {
		return JsonProxy.fromJson(content, clz);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<KeyValuePair> getFiles() {
		return files;
	}

	public void setFiles(List<KeyValuePair> files) {
		this.files = files;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getPushText() {
		return pushText;
	}

	public void setPushText(String pushText) {
		this.pushText = pushText;
	}

	public void setContentObject(Object obj) {
		this.content = JsonProxy.toJson(obj);
	}
	
	/**
	 * Scans files in order and returns the value of the first pair whose key matches, with
	 * TextUtils.equals treating two nulls as equal. Returns null when files is null or nothing
	 * matches.
	 */
	public String getFile(String key) {
		if (getFiles() != null) {
			for (KeyValuePair pair : getFiles()) {
				if (TextUtils.equals(pair.getKey(), key)) {
					return pair.getValue();
				}
			}
		}
		return null;
	}

}
