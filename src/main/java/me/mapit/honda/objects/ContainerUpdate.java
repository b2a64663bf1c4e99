/*
 * Body for updating a container with its detail text, owner id and active flag, all set once
 * through the constructor.
 */
package me.mapit.honda.objects;

@SuppressWarnings("unused")
public class ContainerUpdate {
    public String detail;
    public String ownerId;
    public boolean active;

    public ContainerUpdate(String detail, String ownerId, boolean active) {
        this.detail = detail;
        this.ownerId = ownerId;
        this.active = active;
    }
}
