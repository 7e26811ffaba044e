/*
 * Medical condition with id, label and an int AffectsMeals value.
 */
package au.com.miritra.biopad.bp800.BO;

public class MedCond {
    public int ConditionID;
    public String Label;
    public int AffectsMeals;

    public MedCond() {
    }
}
