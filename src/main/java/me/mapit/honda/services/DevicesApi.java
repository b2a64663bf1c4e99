/*
 * Declares one Retrofit call that fetches a device by IMEI from the path devices/d-{imei}.
 */
package me.mapit.honda.services;

import io.reactivex.Observable;

import me.mapit.honda.objects.DeviceResponse;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface DevicesApi {

    @GET("devices/d-{imei}")
    Observable<DeviceResponse> getDeviceIAM(@Header("Authorization") String token, @Path("imei") String imei);

}
