/*
 * Declares Retrofit calls for resources that sit under a container path: listing, creating and
 * updating its geofences, and reading its subscription. Container and geofence ids are placed into
 * the path with @Path, which URL-encodes them, and the token goes in the Authorization header.
 */
package me.mapit.honda.services;

import io.reactivex.Observable;

import me.mapit.honda.ObjectsKotlin.Subscription;
import me.mapit.honda.objects.ContainerGeofenceRequest;
import me.mapit.honda.objects.CreateGeofenceResponse;
import me.mapit.honda.objects.GeofenceBody;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ContainerApi {

    @GET("containers/{containerId}/geofences")
    Observable<ContainerGeofenceRequest> getGeofence(@Header("Authorization") String token, @Path("containerId") int containerId);

    @POST("containers/{containerId}/geofences")
    Observable<CreateGeofenceResponse> createGeofence(@Header("Authorization") String token, @Path("containerId") String containerId, @Body GeofenceBody geofenceBody);

    /**
     * An update uses PUT on the geofence's own path with the same GeofenceBody that createGeofence
     * posts.
     */
    @PUT("containers/{containerId}/geofences/{geofenceId}")
    Observable<ResponseBody> updateGeofence(@Header("Authorization") String token, @Path("containerId") String containerId, @Path("geofenceId") String geofenceId, @Body GeofenceBody geofenceBody);

    @GET("containers/{containerId}/subscription")
    Observable<Subscription> getSubscription(@Header("Authorization") String token, @Path("containerId") String containerId);

}
