/*
 * Body for creating a container with an owner, an active flag, detail text and an integer
 * odometer.
 */
package me.mapit.honda.objects;

public class CreateContainer {
    public String ownerId;
    public boolean active;
    public String detail;
    public int odometer;

}
