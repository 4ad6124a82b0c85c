/*
 * An abstract base whose subclasses each report an int message source.
 */
package com.mirero.ecloud;

public abstract class IMessage {
	
	public abstract int getMessageSource();
	
	public IMessage() {
		
	}
}
