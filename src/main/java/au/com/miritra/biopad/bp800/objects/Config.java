/*
 * Root Gson-mapped configuration object: each JSON key maps to a list of entry objects, a nested
 * section object such as Comms, Assets or ConfigLeave, or an untyped Object. Deserialising the
 * whole document fills every nested type in one pass, and the getters hand those objects out
 * directly, so a caller that changes one changes what every later caller sees. Nothing is computed
 * or validated here, and any key missing from the JSON leaves its field null. Several accessors
 * are named after the short JSON keys (getLoc, getCt, getLup, getGrp) rather than the field names.
 */
package au.com.miritra.biopad.bp800.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Config {

    /**
     * Lists are initialised to null, so an absent key leaves null while an empty JSON array gives
     * an empty list; callers have to handle both cases.
     */
    @SerializedName("loc")
    @Expose
    private List<Loc> locations = null;
    @SerializedName("ct")
    @Expose
    private List<ContactType> contactTypes = null;
    @SerializedName("lup")
    @Expose
    private List<Lookups> lookups = null;
    @SerializedName("pastoral")
    @Expose
    private List<Pastoral> pastoral = null;
    @SerializedName("meals")
    @Expose
    private List<Meal> meals = null;
    @SerializedName("eosCat")
    @Expose
    private List<EosCat> eosCat = null;
    @SerializedName("roles")
    @Expose
    private List<Role> roles = null;
    @SerializedName("quotas")
    @Expose
    private List<Quota> quotas = null;
    /**
     * Element type is Object, so Gson builds each element from the JSON shape: an object becomes a
     * LinkedTreeMap, an array an ArrayList, a number a Double and text a String; callers must
     * check the runtime type before casting.
     */
    @SerializedName("rssfeeds")
    @Expose
    private List<Object> rssfeeds = null;
    /**
     * Untyped like rssfeeds, with the same runtime types per element.
     */
    @SerializedName("medications")
    @Expose
    private List<Object> medications = null;
    @SerializedName("sticky")
    @Expose
    private Sticky sticky;
    @SerializedName("pastoralPoints")
    @Expose
    private List<Object> pastoralPoints = null;
    @SerializedName("pastoralPointCount")
    @Expose
    private PastoralPointCount pastoralPointCount;
    /**
     * Sections such as sig, disp and network are single objects rather than lists, so a JSON array
     * under these keys makes deserialisation fail with a JsonSyntaxException.
     */
    @SerializedName("sig")
    @Expose
    private Sig sig;
    /**
     * Element type is Curfews, not the Curfew class, so the JSON under this key is read with
     * Curfews' field mapping.
     */
    @SerializedName("curfews")
    @Expose
    private List<Curfews> curfews = null;
    @SerializedName("grp")
    @Expose
    private List<Groups> groups = null;
    @SerializedName("disp")
    @Expose
    private Disp disp;
    @SerializedName("network")
    @Expose
    private Network network;
    @SerializedName("comms")
    @Expose
    private Comms comms;
    @SerializedName("leave")
    @Expose
    private ConfigLeave leave;
    @SerializedName("kitchen")
    @Expose
    private Kitchen kitchen;
    @SerializedName("assets")
    @Expose
    private Assets assets;
    @SerializedName("events")
    @Expose
    private Events events;
    @SerializedName("modules")
    @Expose
    private Modules modules;
    /**
     * Unlike the other lists this field has no explicit null initialiser, which changes nothing:
     * an object field defaults to null in Java.
     */
    @SerializedName("medCond")
    @Expose
    private List<MedCon> medcondition;
    /**
     * Typed as Object, so a JSON object here arrives as a LinkedTreeMap and an array as an
     * ArrayList; getLeaveType returns it uncast.
     */
    @SerializedName("lt")
    @Expose
    private Object leaveType;
    @SerializedName("ltt")
    @Expose
    private Object leaveTransportType;
    @SerializedName("rcc")
    @Expose
    private List<RollCallCategory> rollCallCategory;
    @SerializedName("udfLabels")
    @Expose
    private UdfLabels udfLabels;
    @SerializedName("reach")
    @Expose
    private Reach reach;
    @SerializedName("qr")
    @Expose
    private QR qr;

    /**
     * Accessor names use upper-case QR, so bean-style tools deriving property names from getters
     * see a property named QR, not qr.
     */
    public QR getQR() {
        return qr;
    }

    public void setQR(QR qr) {
        this.qr = qr;
    }

    public Reach getReach() {
        return reach;
    }

    public void setReach(Reach reach) {
        this.reach = reach;
    }

    public Comms getComms() {
        return comms;
    }

    public void setComms(Comms comms) {
        this.comms = comms;
    }

    public Kitchen getKitchen() {
        return kitchen;
    }

    public void setKitchen(Kitchen kitchen) {
        this.kitchen = kitchen;
    }

    public ConfigLeave getLeave() {
        return leave;
    }

    public void setLeave(ConfigLeave leave) {
        this.leave = leave;
    }

    public Disp getDisp() {
        return disp;
    }

    public void setDisp(Disp disp) {
        this.disp = disp;
    }

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public Assets getAssets() {
        return assets;
    }

    public void setAssets(Assets assets) {
        this.assets = assets;
    }

    public UdfLabels getUdfLabels() {
        return udfLabels;
    }

    public void setUdfLabels(UdfLabels udfLabels) {
        this.udfLabels = udfLabels;
    }

    public Sig getSig() {
        return sig;
    }

    public void setSig(Sig sig) {
        this.sig = sig;
    }

    public Events getEvents() {
        return events;
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    /**
     * Returns the list Gson built, not a copy, so adding or removing entries alters the
     * configuration for every holder of this Config.
     */
    public List<Loc> getLoc() {
        return locations;
    }

    public void setLoc(List<Loc> locations) {
        this.locations = locations;
    }

    public List<ContactType> getCt() {
        return contactTypes;
    }

    /**
     * The parameter is named contactType but assigns the whole contactTypes list.
     */
    public void setCt(List<ContactType> contactType) {
        this.contactTypes = contactType;
    }

    public List<Lookups> getLup() {
        return lookups;
    }

    public void setLup(List<Lookups> lookups) {
        this.lookups = lookups;
    }

    public List<Pastoral> getPastoral() {
        return pastoral;
    }

    public void setPastoral(List<Pastoral> pastoral) {
        this.pastoral = pastoral;
    }

    public List<Meal> getMeals() {
        return meals;
    }

    public void setMeals(List<Meal> meals) {
        this.meals = meals;
    }

    public List<EosCat> getEosCat() {
        return eosCat;
    }

    public void setEosCat(List<EosCat> eosCat) {
        this.eosCat = eosCat;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    public Modules getModules() {
        return modules;
    }

    public void setModules(Modules modules) {
        this.modules = modules;
    }

    public List<Quota> getQuotas() {
        return quotas;
    }

    public void setQuotas(List<Quota> quotas) {
        this.quotas = quotas;
    }

    public List<Object> getRssfeeds() {
        return rssfeeds;
    }

    public void setRssfeeds(List<Object> rssfeeds) {
        this.rssfeeds = rssfeeds;
    }

    public List<Object> getMedications() {
        return medications;
    }

    public void setMedications(List<Object> medications) {
        this.medications = medications;
    }

    public Sticky getSticky() {
        return sticky;
    }

    public void setSticky(Sticky sticky) {
        this.sticky = sticky;
    }

    public List<Object> getPastoralPoints() {
        return pastoralPoints;
    }

    public void setPastoralPoints(List<Object> pastoralPoints) {
        this.pastoralPoints = pastoralPoints;
    }

    public PastoralPointCount getPastoralPointCount() {
        return pastoralPointCount;
    }

    public void setPastoralPointCount(PastoralPointCount pastoralPointCount) {
        this.pastoralPointCount = pastoralPointCount;
    }

    public List<Curfews> getCurfews() {
        return curfews;
    }

    public void setCurfews(List<Curfews> curfews) {
        this.curfews = curfews;
    }

    public List<Groups> getGrp() {
        return groups;
    }

    public void setGrp(List<Groups> groups) {
        this.groups = groups;
    }

    public List<MedCon> getMedcondition() {
        return medcondition;
    }

    public void setMedcondition(List<MedCon> medcondition) {
        this.medcondition = medcondition;
    }

    public Object getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(Object leaveType) {
        this.leaveType = leaveType;
    }

    /**
     * Untyped like leaveType; the caller decides how to read the map or list it holds.
     */
    public Object getLeaveTransportType() {
        return leaveTransportType;
    }

    public void setLeaveTransportType(Object leaveTransportType) {
        this.leaveTransportType = leaveTransportType;
    }

    public List<RollCallCategory> getRollCallCategory() {
        return rollCallCategory;
    }

    public void setRollCallCategory(List<RollCallCategory> rollCallCategory) {
        this.rollCallCategory = rollCallCategory;
    }

}
