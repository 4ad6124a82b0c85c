// Stand-in for the conference SDK's join request (the conference SDK is a host service no registry
// serves): who joins (conference user id, name, avatar URL), the conference code, and the voice
// and invitation settings.
package com.cydelix.sdk;

public class ConferenceReq {

	private final String userId;
	private final String userName;
	private final String pcode;
	private final String avatarUrl;
	private AllowUserChooseVoiceType allowUserChooseVoiceType;
	private PreferredVoiceType preferredVoiceType;
	private boolean showInvite;

	public ConferenceReq(String userId, String userName, String pcode, String avatarUrl) {
		this.userId = userId;
		this.userName = userName;
		this.pcode = pcode;
		this.avatarUrl = avatarUrl;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getPcode() {
		return pcode;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public AllowUserChooseVoiceType getAllowUserChooseVoiceType() {
		return allowUserChooseVoiceType;
	}

	public void setAllowUserChooseVoiceType(AllowUserChooseVoiceType allowUserChooseVoiceType) {
		this.allowUserChooseVoiceType = allowUserChooseVoiceType;
	}

	public PreferredVoiceType getPreferredVoiceType() {
		return preferredVoiceType;
	}

	public void setPreferredVoiceType(PreferredVoiceType preferredVoiceType) {
		this.preferredVoiceType = preferredVoiceType;
	}

	public boolean isShowInvite() {
		return showInvite;
	}

	public void setShowInvite(boolean showInvite) {
		this.showInvite = showInvite;
	}
}
