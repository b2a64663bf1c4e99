package me.mapit.honda.objects;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A geofence as a GeoJSON feature: a named point with a radius in metres. Only type, properties
 * and geometry go to and from JSON; the centre, marker and circle are built from them on the
 * device.
 */
public class Geofence {

    private String type = "Feature";
    private Properties properties;
    private Geometry geometry;

    private transient String containerId;
    private transient LatLng center;
    private transient MarkerOptions marker;
    private transient CircleOptions circle;

    public Geofence() {
    }

    /**
     * A new, not yet saved entry for the tag: active, 100 m, alerting on entry and exit, with no
     * address or centre.
     */
    public Geofence(String containerId, String name, String tag) {
        this.containerId = containerId;
        this.properties = new Properties(name, null, 100.0, "Geofence", true, true, true, tag, null);
    }

    public Properties getProperties() {
        return properties;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public LatLng getCenter() {
        return center;
    }

    public MarkerOptions getMarker() {
        return marker;
    }

    public CircleOptions getCircle() {
        return circle;
    }

    /**
     * True once the geofence exists on the server, i.e. has an id.
     */
    public boolean isInitialized() {
        return properties != null && properties.geofenceId != null;
    }

    /**
     * Takes the centre from the geometry (GeoJSON order: longitude, latitude); without a geometry
     * the centre stays as it is.
     */
    public void setInitialCenter() {
        if (geometry != null && geometry.coordinates != null && geometry.coordinates.length >= 2) {
            updateCenter(new LatLng(geometry.coordinates[1], geometry.coordinates[0]));
        }
    }

    public void updateCenter(LatLng center) {
        this.center = center;
        updateMarker();
        updateCircle();
    }

    public void updateMarker() {
        if (center != null) {
            marker = new MarkerOptions().position(center);
        }
    }

    public void updateCircle() {
        if (center != null && properties != null && properties.radius != null) {
            circle = new CircleOptions().center(center).radius(properties.radius);
        }
    }

    /**
     * Applies what the server accepted. radius must be numeric.
     */
    public void updateGeofence(String geofenceId, String name, String address, String radius, LatLng center, boolean entry, boolean exit) {
        properties.geofenceId = geofenceId;
        properties.name = name;
        properties.address = address;
        properties.radius = Double.valueOf(radius);
        properties.entry = entry;
        properties.exit = exit;
        geometry = new Geometry(new Double[]{center.longitude, center.latitude}, "Point");
        updateCenter(center);
    }

    /**
     * A copy whose properties and geometry can be edited without touching this one.
     */
    public Geofence deepCopy() {
        Geofence copy = new Geofence();
        copy.type = type;
        copy.containerId = containerId;
        if (properties != null) {
            copy.properties = new Properties(properties.name, properties.address, properties.radius, properties.subType,
                    properties.entry, properties.exit, properties.active, properties.tag, properties.geofenceId);
        }
        if (geometry != null) {
            copy.geometry = new Geometry(geometry.coordinates == null ? null : geometry.coordinates.clone(), geometry.type);
        }
        if (center != null) {
            copy.updateCenter(center);
        }
        return copy;
    }

    public static class Properties {
        private String name;
        private String address;
        private Double radius;
        private String subType;
        private Boolean entry;
        private Boolean exit;
        private Boolean active;
        private String tag;
        private String geofenceId;

        public Properties(String name, String address, Double radius, String subType, Boolean entry, Boolean exit,
                          Boolean active, String tag, String geofenceId) {
            this.name = name;
            this.address = address;
            this.radius = radius;
            this.subType = subType;
            this.entry = entry;
            this.exit = exit;
            this.active = active;
            this.tag = tag;
            this.geofenceId = geofenceId;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public Double getRadius() {
            return radius;
        }

        public void setRadius(Double radius) {
            this.radius = radius;
        }

        public String getSubType() {
            return subType;
        }

        public Boolean getEntry() {
            return entry;
        }

        public Boolean getExit() {
            return exit;
        }

        public Boolean getActive() {
            return active;
        }

        public void setActive(Boolean active) {
            this.active = active;
        }

        public String getTag() {
            return tag;
        }

        public String getGeofenceId() {
            return geofenceId;
        }
    }

    /**
     * A GeoJSON point: coordinates are longitude, latitude.
     */
    public static class Geometry {
        private Double[] coordinates;
        private String type;

        public Geometry(Double[] coordinates, String type) {
            this.coordinates = coordinates;
            this.type = type;
        }
    }
}
