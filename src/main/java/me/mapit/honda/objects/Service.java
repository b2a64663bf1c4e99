/*
 * Service record for a vehicle that links its Group, the current appointment request, the
 * next-service text, integer progress values and a status. The group detail arrives as a JSON
 * string, which getGroupDetail parses once and then caches.
 */
package me.mapit.honda.objects;

import com.google.gson.Gson;

public class Service {

    private Group group;
    private ServiceAppointment request; // Peticion de servicio
    private String id;
    private String nextService;
    private int percentage;
    private int prevision;
    private GroupDetail groupDetailObject;
    private String requestState;
    private String groupDetail;
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNextService() {
        return nextService;
    }

    public void setNextService(String nextService) {
        this.nextService = nextService;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public int getPrevision() {
        return prevision;
    }

    public void setPrevision(int prevision) {
        this.prevision = prevision;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Parses groupDetail with Gson on the first call and keeps the object, so later setGroupDetail
     * calls do not change the result; a null string yields null, and the parse is retried on each
     * call.
     */
    public GroupDetail getGroupDetail() {
        if (groupDetailObject != null)
            return groupDetailObject;
        return groupDetailObject = new Gson().fromJson(groupDetail, GroupDetail.class);
    }

    public void setGroupDetail(String groupDetail) {
        this.groupDetail = groupDetail;
    }

    public ServiceAppointment getRequest() {
        return request;
    }

    public void setRequest(ServiceAppointment request) {
        this.request = request;
    }

    /**
     * Shows the cached groupDetailObject, which stays null until getGroupDetail has run, beside
     * the raw groupDetail string; group and status are left out.
     */
    @Override
    public String toString() {
        return "Service{" +
                "id='" + id + '\'' +
                ", nextService='" + nextService + '\'' +
                ", percentage=" + percentage +
                ", prevision=" + prevision +
                ", groupDetailObject=" + groupDetailObject +
                ", requestState='" + requestState + '\'' +
                ", groupDetail='" + groupDetail + '\'' +
                ", request=" + request +
                '}';
    }
}
