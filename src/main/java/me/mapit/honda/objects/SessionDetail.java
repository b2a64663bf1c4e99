package me.mapit.honda.objects;

import java.io.Serializable;

/**
 * One recorded point of a trip session.
 */
public class SessionDetail implements Serializable {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
