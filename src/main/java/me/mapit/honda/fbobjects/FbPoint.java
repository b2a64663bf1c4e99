/*
 * Position sample from Firebase whose values are all whole-number Longs; the key "long" is bound
 * to longitude because long is a Java keyword.
 */
package me.mapit.honda.fbobjects;

import com.google.firebase.database.PropertyName;

/**Coordenadas del dispositivo
 */
public class FbPoint {
    @PropertyName("lat")
    public Long latitude;

    @PropertyName("long")
    public Long longitude;

    @PropertyName("prec")
    public Long precision;

    @PropertyName("sensor")
    public Long sensor;

    @PropertyName("speed")
    public Long speed;

    /**
     * Seconds, not milliseconds: Container.getLastSeen multiplies it by 1000 before formatting.
     */
    @PropertyName("timestamp")
    public Long timestamp;
}
