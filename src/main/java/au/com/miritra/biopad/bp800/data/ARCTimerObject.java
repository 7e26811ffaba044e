/*
 * Holds an hour, minute and second reading as three separate strings, set by the constructor and
 * changeable through setters, with no parsing or checks on their values.
 */
package au.com.miritra.biopad.bp800.data;

public class ARCTimerObject {

    String hour;
    String mn;
    String sec;

    public ARCTimerObject(String hour, String mn, String sec) {
        this.hour = hour;
        this.mn = mn;
        this.sec = sec;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMn() {
        return mn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public String getSec() {
        return sec;
    }

    public void setSec(String sec) {
        this.sec = sec;
    }
}
