/*
 * Vibration event from Firebase carrying a device string and its time.
 */
package me.mapit.honda.fbobjects;

import com.google.firebase.database.PropertyName;

public class FbVibration {
    @PropertyName("device")
    public String device;

    @PropertyName("time")
    public Long time;
}
