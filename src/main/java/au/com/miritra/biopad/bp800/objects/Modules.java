/*
 * Groups the module sections read from one JSON object: Gson reads ten keys, from disp to locker,
 * each into its own nested type, such as Magnus from magnus and Quotas from quotas. A key missing
 * from the JSON leaves its field null, and no getter substitutes a default. Getters and setters
 * only pass references through, so changing a section obtained here changes it for every holder of
 * that reference.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Modules
{
    /**
     * Each field is typed to a separate class, so a section whose JSON shape does not match that
     * class makes Gson fail the whole parse, not just that one section.
     */
    @SerializedName("disp")
    @Expose
    private Disp disp;
    @SerializedName("magnus")
    @Expose
    private Magnus magnus;
    @SerializedName("events")
    @Expose
    private Events events;
    @SerializedName("standards")
    @Expose
    private Standards standards;
    @SerializedName("chat")
    @Expose
    private Chat chat;
    @SerializedName("accommodation")
    @Expose
    private Accommodation accommodation;
    @SerializedName("lists")
    @Expose
    private Lists lists;
    @SerializedName("quotas")
    @Expose
    private Quotas quotas;
    @SerializedName("cip")
    @Expose
    private Cip cip;
    @SerializedName("locker")
    @Expose
    private Locker locker;

    public Quotas getQuotas() {
        return quotas;
    }

    public void setQuotas(Quotas quotas) {
        this.quotas = quotas;
    }

    public Cip getCip() {
        return cip;
    }

    public void setCip(Cip cip) {
        this.cip = cip;
    }

    public Lists getLists() {
        return lists;
    }

    public void setLists(Lists lists) {
        this.lists = lists;
    }

    public Events getEvents() {
        return events;
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    public Disp getDisp() {
        return disp;
    }

    public void setDisp(Disp disp) {
        this.disp = disp;
    }

    public Standards getStandards() {
        return standards;
    }

    public void setStandards(Standards standards) {
        this.standards = standards;
    }

    public Magnus getMagnus() {
        return magnus;
    }

    public void setMagnus(Magnus magnus) {
        this.magnus = magnus;
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public Locker getLocker() {
        return locker;
    }

    public void setLocker(Locker locker) {
        this.locker = locker;
    }

    public Accommodation getAccommodation() {
        return accommodation;
    }

    public void setAccommodation(Accommodation accommodation) {
        this.accommodation = accommodation;
    }
}
