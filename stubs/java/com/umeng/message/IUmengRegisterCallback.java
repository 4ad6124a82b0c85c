// Stand-in for the Umeng push service's registration callback (a host service no registry serves).
package com.umeng.message;

public interface IUmengRegisterCallback {

	void onRegistered(String registrationId);
}
