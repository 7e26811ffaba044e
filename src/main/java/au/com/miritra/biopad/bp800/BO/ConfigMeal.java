/*
 * Meal slot whose start, end and colour are strings and whose DOWBit is an int.
 */
package au.com.miritra.biopad.bp800.BO;

public class ConfigMeal {
    public int MealID;
    public String Label;
    public String StartTime;
    public String EndTime;
    public String Colour;
    public int DOWBit;

    public ConfigMeal() {
    }
}
