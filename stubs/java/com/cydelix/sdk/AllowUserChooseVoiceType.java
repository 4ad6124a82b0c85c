// Stand-in for the conference SDK's choice of the voice modes a user may pick (the conference SDK
// is a host service no registry serves).
package com.cydelix.sdk;

public enum AllowUserChooseVoiceType {
	AllowUserChooseVoiceType_Nil,
	AllowUserChooseVoiceType_VOIP,
	AllowUserChooseVoiceType_CallIn,
	AllowUserChooseVoiceType_CallIn_VOIP,
	AllowUserChooseVoiceType_PSTN,
	AllowUserChooseVoiceType_PSTN_VOIP
}
