/*
 * Adds nothing beyond Screen's getUiScreen.
 */
package com.mirero.ecloud.ui;

public interface ChatRecordScreen extends Screen {

}
