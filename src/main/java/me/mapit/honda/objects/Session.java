/*
 * Driving session whose begin and end are stored as "yyyy-MM-dd HH:mm:ss" strings in UTC. The date
 * getters parse those strings into Date objects, and the display getters reformat the begin or end
 * instant in the device's default time zone. getDuration turns the gap between the two into text
 * in days, hours and minutes. A missing or unparseable string falls back to the current time
 * instead of throwing.
 */
package me.mapit.honda.objects;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Session implements Serializable {

    private String SessionId;
    private String Begin;
    private double Distance = 0.0;
    private String End;

    @SerializedName("Ongoing")
    private boolean onGoing = false;

    /**
     * Read and written only through getLong and setLong, whereas Distance has no setter.
     */
    private float Long = 0.0f;

    /**
     * Details of the session, reset to an empty list by the constructor.
     */
    public List<SessionDetail> list = new ArrayList<>();

    public Session() {
        super();
        Distance = 0.0;
        Long = 0.0f;
        list = new ArrayList<>();
    }

    public boolean isOnGoing() {
        return onGoing;
    }

    public void setOnGoing(boolean onGoing) {
        this.onGoing = onGoing;
    }

    public String getBegin() {
        return Begin;
    }

    public void setBegin(String begin) {
        Begin = begin;
    }

    public double getDistance() {
        return Distance;
    }

    public String getEnd() {
        return End;
    }

    public void setEnd(String end) {
        this.End = end;
    }

    public String getSessionId() {
        return SessionId;
    }

    public void setSessionId(String sessionId) {
        this.SessionId = sessionId;
    }

    public float getLong() {
        return Long;
    }

    public void setLong(float l) {
        this.Long = l;
    }

    /**
     * Writes the instant as UTC text, so getBeginDate can read it back with the same pattern and
     * zone.
     */
    public void setBeginDate(Date begin) {
        SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatUTC.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        setBegin(dateFormatUTC.format(begin));
    }

    /**
     * A null or malformed Begin is logged and replaced by the current time, so callers always get
     * a Date.
     */
    public Date getBeginDate() {
        try {
            SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormatUTC.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            return dateFormatUTC.parse(getBegin());
        } catch (Exception ex) {
            Log.e("Session::GetBeginDate", ex.getMessage());
            return new Date();
        }
    }

    /**
     * Uses the same fallback as getBeginDate: a null or malformed End yields the current time.
     */
    public Date getEndDate() {
        try {
            SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormatUTC.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            return dateFormatUTC.parse(getEnd());
        } catch (Exception ex) {
            Log.e("Session::GetEndDate", ex.getMessage());
            return new Date();
        }

    }

    /**
     * A begin of 10:00:00 and an end of 11:25:30 give 5130000 ms, which reads as "1h 25min ". When
     * End fails to parse, the end becomes now, so the duration runs up to the present.
     */
    public String getDuration() {
        return (printDifference(getBeginDate(), getEndDate()));
    }

    /**
     * Shows the UTC-parsed instant as local clock time; for example, 10:00 UTC appears as "12:00
     * h." in a zone two hours ahead.
     */
    public String getBeginTime() {
        try {
            SimpleDateFormat dateFormatUTC = new SimpleDateFormat("HH:mm");
            dateFormatUTC.setTimeZone(TimeZone.getDefault());
            return (dateFormatUTC.format(getBeginDate()) + " h.");
        } catch (Exception ex) {
            Log.e("Session::getBeginTime", ex.getMessage());
            return "-- h.";
        }
    }

    public String getEndTime() {
        try {
            SimpleDateFormat dateFormatUTC = new SimpleDateFormat("HH:mm");
            dateFormatUTC.setTimeZone(TimeZone.getDefault());
            return (dateFormatUTC.format(getEndDate()) + " h.");
        } catch (Exception ex) {
            Log.e("Session::getEndTime", ex.getMessage());
            return "-- h.";
        }
    }

    /**
     * Produces the day, the abbreviated month name in the default locale, a comma and the year,
     * then the time followed by a literal "H.", all in the default zone.
     */
    public String getFullDateTime() {
        try {
            SimpleDateFormat dateFormatUTC = new SimpleDateFormat("dd MMM',' yyyy HH:mm 'H.'");
            dateFormatUTC.setTimeZone(TimeZone.getDefault());
            return (dateFormatUTC.format(getBeginDate()));
        } catch (Exception ex) {
            Log.e("Session::getEndTime", ex.getMessage());
            return "-- h.";
        }
    }

    public String getShortDate() {
        try {
            SimpleDateFormat dateFormatUTC = new SimpleDateFormat("dd MMM yyyy");
            dateFormatUTC.setTimeZone(TimeZone.getDefault());
            return (dateFormatUTC.format(getBeginDate()));
        } catch (Exception ex) {
            Log.e("Session::getEndTime", ex.getMessage());
            return "-- h.";
        }
    }

    /**
     * getDay, getMonth, getMonthNum and getYear each format the begin instant with a single
     * pattern, and their fallback values are returned only if formatting throws.
     */
    public String getDay() {
        try {
            SimpleDateFormat dateFormatUTC = new SimpleDateFormat("dd");
            dateFormatUTC.setTimeZone(TimeZone.getDefault());
            return (dateFormatUTC.format(getBeginDate()));
        } catch (Exception ex) {
            Log.e("Session::getDay", ex.getMessage());
            return "00";
        }
    }

    public String getMonth() {
        try {
            SimpleDateFormat dateFormatUTC = new SimpleDateFormat("MMMM");
            dateFormatUTC.setTimeZone(TimeZone.getDefault());
            return (dateFormatUTC.format(getBeginDate()));
        } catch (Exception ex) {
            Log.e("Session::getMonth", ex.getMessage());
            return "Jenuary";
        }
    }

    public String getMonthNum() {
        try {
            SimpleDateFormat dateFormatUTC = new SimpleDateFormat("MM");
            dateFormatUTC.setTimeZone(TimeZone.getDefault());
            return (dateFormatUTC.format(getBeginDate()));
        } catch (Exception ex) {
            Log.e("Session::getMonth", ex.getMessage());
            return "Jenuary";
        }
    }

    public String getYear() {
        try {
            SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy");
            dateFormatUTC.setTimeZone(TimeZone.getDefault());
            return (dateFormatUTC.format(getBeginDate()));
        } catch (Exception ex) {
            Log.e("Session::getYear", ex.getMessage());
            return "00";
        }
    }

    /**
     * Splits the millisecond difference into days, hours, minutes and seconds by repeated division
     * and remainder. Only non-zero days, hours and minutes are appended, each followed by a space,
     * and seconds are dropped. For example, 90060000 ms is 1 day, 1 hour and 1 minute, which gives
     * "1days 1h 1min ". A gap under a minute returns "", and an end before the start yields
     * negative parts such as "-1h ".
     */
    public String printDifference(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;
        String resp = "";

        int sign = (elapsedSeconds < 0 ? -1 : (elapsedSeconds == 0 ? 0 : 1));

        resp += (elapsedDays == 0 ? "" : elapsedDays + "days ");
        resp += (elapsedHours == 0 ? "" : elapsedHours == 1 ? elapsedHours + "h " : elapsedHours + "h ");
        resp += (elapsedMinutes == 0 ? "" : elapsedMinutes == 1 ? elapsedMinutes + "min " : elapsedMinutes + "min ");

        return resp;
    }

}
