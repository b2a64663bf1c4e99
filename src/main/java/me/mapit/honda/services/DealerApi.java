/*
 * Declares Retrofit calls that read a dealer group's appointment days and the time slots for one
 * day, both authorized through the Authorization header.
 */
package me.mapit.honda.services;

import io.reactivex.Observable;

import me.mapit.honda.objects.AppointmentDay;
import me.mapit.honda.objects.TimeSlotsResponse;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DealerApi {

    /**
     * The "g-" prefix is fixed in the path, so groupId "42" requests
     * dealers/g-42/appointment-days; the substitution flag is sent as true or false.
     */
    @GET("dealers/g-{groupId}/appointment-days")
    Observable<AppointmentDay[]> getAppointmentDates(@Header("Authorization") String token, @Path("groupId") String groupId, @Query("substitution") boolean substitution);

    @GET("dealers/g-{groupId}/appointment-days/{day}")
    Observable<TimeSlotsResponse> getTimeSlots(@Header("Authorization") String token, @Path("groupId") String groupId, @Path("day") String day);
}
