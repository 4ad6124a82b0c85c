/*
 * Base of these screen contracts; getUiScreen returns a plain Object that callers must cast.
 */
package com.mirero.ecloud.ui;

public interface Screen {
	public Object getUiScreen();
}
