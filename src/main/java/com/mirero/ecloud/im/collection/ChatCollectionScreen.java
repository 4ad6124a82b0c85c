/*
 * Callback that receives one loaded page of favorites, with its page number and the total.
 */
package com.mirero.ecloud.im.collection;

import java.util.ArrayList;

public interface ChatCollectionScreen {
	void loadComplete(int page, int total, ArrayList<ChatFavoriteModel> data);
}
