/*
 * Records the requested person type, then for "boarder" or "staff" registers the caller's handler
 * as a one-off "person_selected" listener on General and raises "ScreenChangeRequested" with
 * "PersonSelectorFragment".
 */
package au.com.miritra.biopad.bp800.Util;

import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.Interfaces.GeneralEvent;

public class PersonSelector {

    public static String personType;
    public static int contactIDSelected;

    public static void SelectPerson(String forStaffOrBoarder, GeneralEvent handleSelection){

        // Stored before the type check, so any other value is still kept here though nothing else
        // happens; a null argument throws at equals.
        personType = forStaffOrBoarder;
        if (forStaffOrBoarder.equals("boarder")){
            //Show Boards fragment
            General.AddOneOffListener("person_selected", handleSelection);
            General.EventHappened("ScreenChangeRequested", "PersonSelectorFragment");

        }else if (forStaffOrBoarder.equals("staff")){
            //Show Staff fragment
            General.AddOneOffListener("person_selected",handleSelection);
            General.EventHappened("ScreenChangeRequested", "PersonSelectorFragment");

        }
    }
}
