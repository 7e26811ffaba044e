package au.com.miritra.biopad.bp800.Util;

import au.com.miritra.biopad.bp800.FP.FPMessage;

/**
 * Used for storing a listener information and its pass through ID
 *
 */
public class GenericListenerWithID {
	/**
	 * The constructor always overwrites this default.
	 */
	public String id = "";
	public FPMessage message;
	
	public GenericListenerWithID(String id, FPMessage message)
	{
		this.id = id;
		this.message = message;
	}
}
