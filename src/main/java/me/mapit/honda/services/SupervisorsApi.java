/*
 * Retrofit endpoints to read and update a single supervisor by id, with the caller supplying the
 * Authorization header value.
 */
package me.mapit.honda.services;

import io.reactivex.Observable;

import me.mapit.honda.ObjectsKotlin.SupervisorsResponse;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

public interface SupervisorsApi {
    @GET("supervisors/{supervisorId}")
    Observable<SupervisorsResponse> getSupervisor(@Header("Authorization") String bearer,
                                                @Path("supervisorId") String supervisorId);


    /**
     * Sends a SupervisorsResponse as the PATCH body, so one type serves for both reading and
     * writing; Response<Void> exposes only the status.
     */
    @PATCH("supervisors/{supervisorId}")
    Observable<Response<Void>> patchUser(@Header("Authorization") String auth,
                                         @Path("supervisorId") String supervisorId,
                                         @Body SupervisorsResponse userPatch);

}
