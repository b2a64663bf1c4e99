/*
 * Named device status with the time it was recorded, bound from the Firebase keys "name" and
 * "time".
 */
package me.mapit.honda.fbobjects;

import com.google.firebase.database.PropertyName;

/**Estado del dispositivo
 */
public class FbStatus {
    @PropertyName("name")
    public String name;
    @PropertyName("time")
    public Long time;
}
