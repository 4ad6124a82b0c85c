// Stand-in for the conference SDK's preferred voice mode (the conference SDK is a host service no
// registry serves).
package com.cydelix.sdk;

public enum PreferredVoiceType {
	NONE,
	VOIP,
	PSTN,
	NO_VOICE
}
