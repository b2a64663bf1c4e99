/*
 * Read-only view of a group's JSON detail, with @SerializedName mapping capitalised keys such as
 * ShortName and Town onto fields. The schedules stay as raw strings, and the Saturday opening flag
 * arrives as an integer that isOpenOnSaturdays turns into a boolean.
 */
package me.mapit.honda.objects;

import com.google.gson.annotations.SerializedName;

public class GroupDetail {
    @SerializedName("id")
    private String id;
    @SerializedName("ShortName")
    private String shortName;
    @SerializedName("Town")
    private String town;
    @SerializedName("Address")
    private String address;
    @SerializedName("PhoneService")
    private String phoneService;
    @SerializedName("scheduleMorning")
    private String scheduleMorning;
    @SerializedName("scheduleEvening")
    private String scheduleEvening;
    @SerializedName("scheduleSaturday")
    private String scheduleSaturday;
    /**
     * The JSON key is openedOnSaturday, which differs from the field name.
     */
    @SerializedName("openedOnSaturday")
    private Integer openOnSaturdays;
    @SerializedName("daysBeforeRequest")
    private Integer daysBeforeRequest;

    public String getId() {
        return id;
    }

    public String getShortName() {
        return shortName;
    }

    public String getTown() {
        return town;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneService() {
        return phoneService;
    }

    public String getScheduleMorning() {
        return scheduleMorning;
    }

    public String getScheduleEvening() {
        return scheduleEvening;
    }

    public String getScheduleSaturday() {
        return scheduleSaturday;
    }

    /**
     * Raw flag that may be null; isOpenOnSaturdays gives the yes-or-no answer.
     */
    public Integer getOpenOnSaturdays() {
        return openOnSaturdays;
    }

    /**
     * True only for 1, while null, 0 or any other number gives false; the null check runs first so
     * the comparison never unboxes a null.
     */
    public Boolean isOpenOnSaturdays() {
        return openOnSaturdays != null && 1 == openOnSaturdays;
    }

    public Integer getDaysBeforeRequest() {
        return daysBeforeRequest;
    }
}
