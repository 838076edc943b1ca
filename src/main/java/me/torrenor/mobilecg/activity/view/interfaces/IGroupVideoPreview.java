/*
 * OpenGL preview for a group video call that tracks members by user id. Frames arrive through
 * render, flagged as local or remote, while members join, change camera state, leave singly or all
 * at once, or are replaced as a whole list. Clicks on a member preview are reported through the
 * nested listener with the holder index and member info.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

import java.util.List;

import me.torrenor.mobilecg.model.MemberInfo;
import me.torrenor.voip.VoipImage;

public interface IGroupVideoPreview extends IOpenGLView {
	
	/**
	 * click listener of a member preview
	 */
	public interface GroupVideoPreviewClickListener {
		public void onPreviewClick(int viewHolderIndex, MemberInfo memberInfo);
	}

	public void render(VoipImage data, boolean isLocal);
	
	public MemberInfo getMemberInfo(int userId);
	
	public int getCurrentActorCount();
	
	public boolean memberJoin(int userId, boolean camera, String costume);
	
	public void memberCameraStateChanged(int userId, boolean camera);
	
	public boolean memberLeave(int userId);
	
	public boolean allMembersLeave();
	
	public void refreshAllMembers(List<MemberInfo> members);
	
	/**
	 * 음성통화 시 빈 공간에 padding 넣기 
	 * @param paddingHorizontal
	 * @param paddingVertical
	 */
	public void setPadding(int paddingHorizontal, int paddingVertical);
	
	public void groupCallFinish();
	
	public void setGroupVideoPreviewClickListener(GroupVideoPreviewClickListener listener);
}
