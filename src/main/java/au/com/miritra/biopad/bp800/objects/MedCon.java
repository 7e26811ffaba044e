/*
 * Holds one condition entry: Gson reads key i into an Integer id, and keys a and l into untyped
 * Object fields.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MedCon
{
    /**
     * Declared as Object, so the value keeps its JSON shape: true becomes Boolean and a number
     * becomes Double by default. Callers must check the type of affectsMeals and label before
     * casting.
     */
    @SerializedName("a")
    @Expose
    private Object affectsMeals;
    @SerializedName("i")
    @Expose
    private Integer conditionId;
    @SerializedName("l")
    @Expose
    private Object label;

    public Integer getConditionId() {
        return conditionId;
    }

    public void setConditionId(Integer conditionId) {
        this.conditionId = conditionId;
    }

    public Object getLabel() {
        return label;
    }

    public void setLabel(Object label) {
        this.label = label;
    }

    public Object getAffectsMeals() {
        return affectsMeals;
    }

    public void setAffectsMeals(Object affectsMeals) {
        this.affectsMeals = affectsMeals;
    }
}
