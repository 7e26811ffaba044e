/*
 * Static registry of menu-selection callbacks: MenuSelectionMade passes the chosen name to each
 * added callback in the order added. A callback added twice runs twice, and nothing removes
 * callbacks.
 */
package au.com.miritra.biopad.bp800.Events;

import au.com.miritra.biopad.bp800.Interfaces.MenuSelectedEvent;

import java.util.ArrayList;

public class MenuEvent {
    private static ArrayList<MenuSelectedEvent> listeners = new ArrayList<MenuSelectedEvent>();

    public static void AddMenuSelectedEventListener(MenuSelectedEvent Callback) {
        listeners.add(Callback);
    }

    public static void MenuSelectionMade(String MenuName) {
        for (MenuSelectedEvent cb : listeners) {
            cb.SelectedItem(MenuName);
        }
    }
}
