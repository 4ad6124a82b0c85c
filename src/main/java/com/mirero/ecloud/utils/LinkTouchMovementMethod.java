/*
 * Declares a LinkMovementMethod subclass that adds no behaviour of its own.
 */
package com.mirero.ecloud.utils;

import android.text.method.LinkMovementMethod;

public class LinkTouchMovementMethod extends LinkMovementMethod {
}
