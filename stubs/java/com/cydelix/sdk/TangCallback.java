// Stand-in for the conference SDK's callback (the conference SDK is a host service no registry serves).
package com.cydelix.sdk;

public interface TangCallback<T> {

	void onCallback(BaseResp<T> baseResp);
}
