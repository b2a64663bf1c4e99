/*
 * Root Firebase node for a device. It nests the position, status and vibration nodes and a map of
 * battery entries keyed by their child key, with each field bound by @PropertyName to its database
 * key.
 */
package me.mapit.honda.fbobjects;

import com.google.firebase.database.PropertyName;

import java.util.Map;

/**Objeto Fb contenedor de toda la información del dispositivo
 */
public class FbDevice {
    @PropertyName("battery")
    public Map<String, FbBattery> battery;

    @PropertyName("device")
    public String device;

    @PropertyName("point")
    public FbPoint point;

    @PropertyName("status")
    public FbStatus status;

    @PropertyName("version")
    public String version;

    @PropertyName("vibration")
    public FbVibration vibration;


}
