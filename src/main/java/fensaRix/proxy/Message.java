/*
 * Serializable base for messages: each instance records the wall-clock time in milliseconds at
 * which it was constructed and prints that time together with its hash code.
 */
package fensaRix.proxy;

import java.io.Serializable;

abstract class Message implements Serializable {
	
	private static final long serialVersionUID = 7138796793459074831L;
	
	private final long timeStamp;
	
	protected Message() {

		// Fixed once at construction and final, so the stamp always marks creation time and no
		// later moment.
		timeStamp = System.currentTimeMillis();
	}

	public final long getTimeStamp() {
		
		return timeStamp;
	}

	public String toString() {

		StringBuilder buffer = new StringBuilder();
	    
        buffer.append("[Message@");
        buffer.append(hashCode());
        buffer.append(" from time ");
        buffer.append(timeStamp);
        buffer.append("]");
        
        return buffer.toString();
	}

}
