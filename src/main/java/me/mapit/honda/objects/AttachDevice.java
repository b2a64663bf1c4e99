/*
 * Request body holding only the number of a device to attach.
 */
package me.mapit.honda.objects;

public class AttachDevice {

    public String number;
}
