/*
 * Plain mutable holder pairing untyped data, an identified Contact and a type string.
 */
package au.com.miritra.biopad.bp800.Util;

import au.com.miritra.biopad.bp800.BO.Contact;

public class IdentityPayload {
       public Object data;
       public Contact identifiedContact;
       public String type;
}
