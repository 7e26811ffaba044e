/*
 * Person record: names, address, contact details, identifiers, PIN, photo string and two Bitmap
 * fields, type and status values, plus child lists of groups, associations, fingerprint ints,
 * lookups and idents. DOB, Created and Retired use java.sql.Date, unlike ConfigNews, which uses
 * java.util.Date. Every list and Bitmap field starts null, because the constructor sets nothing.
 */
package au.com.miritra.biopad.bp800.BO;

import android.graphics.Bitmap;

import java.sql.Date;
import java.util.ArrayList;

public class Contact {
    public int ContactID;
    public String FirstName;
    public String PreferredName;
    public String LastName;
    public String Address1;
    public String Address2;
    public String Suburb;
    public String State;
    public String Postcode;
    public String Country;
    public Date DOB;
    public int Gender;
    public String Mobile;
    public String Email;
    public String HomePhone;
    public String WorkPhone;
    public String URL;
    public String ExtPK;
    public String IsGated;
    public String Flags;
    public int IsDel;
    public int UserID;
    public String PIN;
    public String Photo;
    public Bitmap PhotoBitmap300;
    public Bitmap PhotoBitmap64;

    public String SecurityQuestion;
    public String SecurityAnswer;
    public int TypeID;
    public Date Created;
    public Date Retired;

    public int House;
    public int Year;
    public int ReqID;
    public String Room;
    public int LocID;

    public ArrayList<Group> Groups;
    public ArrayList<Association> Assoc;
    public ArrayList<Integer> Fingerprints;
    public ArrayList<Lookup> Lookups;
    public ArrayList<Ident> Idents;

    public Contact() {
    }
}
