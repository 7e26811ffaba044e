/*
 * Callback receiving the caption text of a selected menu item.
 */
package au.com.miritra.biopad.bp800.Interfaces;

public interface MenuSelectedEvent {

    public void SelectedItem(String menuCaption);
}
