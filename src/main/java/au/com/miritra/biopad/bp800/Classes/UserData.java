/*
 * Pairs a contact ID with a copy of the first _len bytes of template data.
 */
package au.com.miritra.biopad.bp800.Classes;

import java.util.Arrays;

public class UserData {
  public int contactID;
  public byte[] template;

  public UserData(int _contactID, byte[] _data, int _len) {
    contactID = _contactID;
    template = Arrays.copyOf(_data, _len);
  }
}
