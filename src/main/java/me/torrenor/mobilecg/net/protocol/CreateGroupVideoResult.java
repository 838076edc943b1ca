/*
 * Unwraps the nested info object of a group video creation response into a GroupVideoResult, which
 * carries the room details.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class CreateGroupVideoResult extends BaseResult{
	@JSONField(name = "info")
	GroupVideoResult groupVideoResult;

	public GroupVideoResult getGroupVideoResult() {
		return groupVideoResult;
	}

	public void setGroupVideoResult(GroupVideoResult groupVideoResult) {
		this.groupVideoResult = groupVideoResult;
	}
}
