/*
 * Service group with appointment settings, whose detail JSON string is parsed on demand into
 * GroupDetail.
 */
package me.mapit.honda.objects;

import com.google.gson.Gson;

public class Group {
    private GroupDetail groupDetail;
    private String detail;
    private String id;
    private AppointmentDay[] appointmentDays;
    private Boolean acceptsAppointments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Parses detail with Gson on the first call and caches the result, so a later setDetail does
     * not refresh it. A null detail parses to null, which leaves nothing cached, so the next call
     * tries again.
     */
    public GroupDetail getGroupDetail() {
        if (groupDetail != null)
            return groupDetail;
        return groupDetail = new Gson().fromJson(detail, GroupDetail.class);
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setAppointmentDays(AppointmentDay[] appointmentDays) {
        this.appointmentDays = appointmentDays;
    }

    public AppointmentDay[] getAppointmentDays() {
        return appointmentDays;
    }

    public void setAcceptsAppointments(Boolean acceptsAppointments) {
        this.acceptsAppointments = acceptsAppointments;
    }

    public Boolean getAcceptsAppointments() {
        return acceptsAppointments;
    }

}
