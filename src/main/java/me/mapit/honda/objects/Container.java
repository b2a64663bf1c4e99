/*
 * Vehicle container read from JSON through Gson and later joined with live Firebase data
 * (setInfo), a subscription and map objects. The detail field holds an escaped JSON string that
 * getDetail parses on first use into Owner and then caches. The map helpers act on the Marker and
 * Circle handed in through setMarker and setCircleArea. setMarker tags the marker with the key, so
 * the key must already be loaded, and getLastSeen reads info, so setInfo must run before it.
 */
package me.mapit.honda.objects;

import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import me.mapit.honda.ObjectsKotlin.Subscription;
import me.mapit.honda.fbobjects.FbDevice;

@SuppressWarnings("unused")
public class Container {
    /**
     * Plain flag with no JSON binding; nothing in this class reads it.
     */
    public Boolean isDetail = false;
    /**
     * Local id with no JSON binding, filled only through setContainerId.
     */
    private String containerId;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("odometer")
    private String odometer;
    /**
     * Any non-null value, even an empty string, counts as cancelled in isLicenseCancelled.
     */
    @Expose
    @SerializedName("licenceCancellation")
    private String cancellationDate;
    @Expose
    @SerializedName("expired")
    private boolean expired;
    /**
     * Text in the form "yyyy-MM-dd'T'HH:mm:ss", parsed by getRenovationDate.
     */
    @Expose
    @SerializedName("licenceExpiration")
    private String expirationDate;
    @Expose
    @SerializedName("pendingPayment")
    private boolean pendingPayment;

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public boolean isPendingPayment() {
        return pendingPayment;
    }

    public boolean isLicenseCancelled() {
        return cancellationDate != null;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * Turns the point timestamp from seconds into milliseconds and formats it in the default zone,
     * then uppercases the result and removes every period, so a month abbreviation written with a
     * trailing period loses it; "---" is returned when there is no point.
     */
    public String getLastSeen() {
        // info itself must be non-null; only a missing point falls back to "---".
        if (info.point != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd MMM, yyyy");
            return dateFormat.format(info.point.timestamp * 1000).toUpperCase().replace(".", "");
        }
        return "---";
    }

    /**
     * Builds a new formatter on each call and parses expirationDate; a null or malformed value is
     * logged and null is returned, so callers must handle null.
     */
    public Date getRenovationDate() {
        SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTF"));
        try {
            return dateFormatUTC.parse(expirationDate);
        } catch (Exception ex) {
            Log.e("ContainerObject", "Error parsing renovation date license.");
            return null;
        }
    }

    /**
     * The marker must be non-null; tagging it with the container key makes the key travel with the
     * marker.
     */
    public void setMarker(Marker marker) {
        this.marker = marker;
        marker.setTag(getKey());
    }

    public void setCircleArea(Circle area) {
        circle = area;
    }

    /**
     * Needs setMarker to have run first, because unlike changeIcon and the circle helpers it has
     * no null check.
     */
    public void changePosition(LatLng position) {
        marker.setPosition(position);
    }

    public void changeIcon(BitmapDescriptor bitmapDescriptor) {
        if (marker != null)
            marker.setIcon(bitmapDescriptor);
    }

    public Marker getMarker() {
        return marker;
    }

    public void setCircleVisible(boolean visible) {
        if (circle != null)
            circle.setVisible(visible);
    }

    /**
     * Clears the reference after removing the circle from the map, so later visibility or removal
     * calls become no-ops.
     */
    public void removeCircle() {
        if (circle != null) {
            circle.remove();
            circle = null;
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    /**
     * On the first call it strips every backslash from detail so escaped quotes become plain JSON,
     * parses the text into Owner and caches it. For example {\"Name\":\"A\"} becomes {"Name":"A"}.
     * Later calls return the cached object without rereading detail, and the same holds for an
     * Owner set through setOwner.
     */
    public Owner getDetail() {
        if (owner == null) {
            String input = detail.replaceAll("\\\\", "");
            owner = new Gson().fromJson(input, Owner.class);
        }
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setInfo(FbDevice info) {
        this.info = info;
    }

    public FbDevice getInfo() {
        return info;
    }

    public List<Object> getValue() {
        return value;
    }

    public void setValue(List<Object> value) {
        this.value = value;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    /**
     * Returns false when no subscription is attached and otherwise defers to the subscription's
     * own initialized state.
     */
    public Boolean subscriptionInitialized() {
        if (subscription == null)
            return false;
        return subscription.initialized();
    }

    /**
     * Prefers the owner name and falls back to the model when the name is null; each getDetail
     * call here reuses the cached Owner.
     */
    public String safeGetName() {
        return (getDetail().getName() != null) ? getDetail().getName() : getDetail().getModel();
    }

    /**
     * Raw JSON text for Owner; getDetail reads it only until owner has been cached.
     */
    @Expose
    @SerializedName("detail")
    public String detail;
    private Subscription subscription;
    private FbDevice info;
    /**
     * Extra list of values, reachable only through getValue and setValue.
     */
    private List<Object> value = null;
    private Owner owner;
    private Marker marker;
    private Circle circle;

    /**
     * Owner fields are bound to the capitalised JSON keys found inside detail.
     */
    public class Owner {
        @Expose
        @SerializedName("HondaPlus")
        private Integer hondaPlus;
        @Expose
        @SerializedName("Model")
        private String model;
        @Expose
        @SerializedName("Name")
        private String name;
        @Expose
        @SerializedName("Plate")
        private String plate;
        @Expose
        @SerializedName("Vin")
        private String vin;

        public String getName() {
            return name;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getModel() {
            return model;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public void setPlate(String plate) {
            this.plate = plate;
        }

        public String getVin() {
            return vin;
        }

        public String getPlate() {
            return plate;
        }

        public Integer getHondaPlus() {
            return hondaPlus;
        }

        public void setHondaPlus(Integer hondaPlus) {
            this.hondaPlus = hondaPlus;
        }

        /**
         * Only the integer 1 counts as enrolled; null or any other value gives false.
         */
        public Boolean isHondaPlus() {
            return hondaPlus != null && hondaPlus == 1;
        }
    }
}
