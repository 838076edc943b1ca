/*
 * Splits an invite response into three parts: contacts added (success), failures (fail, as
 * ContactAddFailResult) and an int limit. Each part is read by its JSONField key, and the arrays
 * stay null when their keys are absent.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class InviteContactResult extends BaseResult{
	@JSONField(name="success")
	private ContactResult[] members;
	@JSONField(name="fail")
	private ContactAddFailResult[] failResults;
	@JSONField(name="limit")
	private int limit;
	
	public ContactResult[] getMembers() {
		return members;
	}
	public void setMembers(ContactResult[] members) {
		this.members = members;
	}
	public ContactAddFailResult[] getFailResults() {
		return failResults;
	}
	public void setFailResults(ContactAddFailResult[] failResults) {
		this.failResults = failResults;
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
}
