/*
 * Declares Retrofit endpoints for the messaging service: sending feedback by email, and
 * per-container notification settings addressed by a container id and an FCM token. Each call
 * takes the Authorization header value from the caller and returns an RxJava Observable. The
 * settings URL is created with POST, read with GET and changed through three PATCH methods that
 * share one path and differ only in body.
 */
package me.mapit.honda.services;

import io.reactivex.Observable;

import me.mapit.honda.ObjectsKotlin.AlertsResponse;
import me.mapit.honda.ObjectsKotlin.FeedbackModel;
import me.mapit.honda.ObjectsKotlin.MovementAlerPatchBody;
import me.mapit.honda.ObjectsKotlin.TowAlerPatchBody;
import me.mapit.honda.objects.AlertsPostBody;
import me.mapit.honda.objects.SoundPatchBody;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MessagingApi {

    /**
     * Returning Response<Void> lets the caller check the HTTP status while any response body is
     * dropped.
     */
    @POST("messaging/email")
    Observable<Response<Void>> sendFeedback(@Header("Authorization") String bearer,
                                            @Body FeedbackModel postBody);

    /**
     * Unlike the other settings calls, this yields the raw ResponseBody, so parsing whatever the
     * server returns is left to the caller.
     */
    @POST("messaging/containers/{containerId}/settings")
    Observable<ResponseBody> createAlerts(@Header("Authorization") String bearer,
                                          @Path("containerId") String containerId,
                                          @Body AlertsPostBody postBody);

    /**
     * Retrofit binds {containerId} and {fcmToken} by name, so listing fcmToken first does not
     * change the URL; the same holds for the two PATCH methods below.
     */
    @PATCH("messaging/containers/{containerId}/settings/{fcmToken}")
    Observable<Response<Void>> setNotificationsSound(@Header("Authorization") String bearer,
                                                     @Path("fcmToken") String fcmToken,
                                                     @Path("containerId") String containerId,
                                                     @Body SoundPatchBody sound);

    @PATCH("messaging/containers/{containerId}/settings/{fcmToken}")
    Observable<Response<Void>> setMovementAlertMode(@Header("Authorization") String bearer,
                                                    @Path("fcmToken") String fcmToken,
                                                    @Path("containerId") String containerId,
                                                    @Body MovementAlerPatchBody movementAlerPatchBody);

    @PATCH("messaging/containers/{containerId}/settings/{fcmToken}")
    Observable<Response<Void>> setTowAlertMode(@Header("Authorization") String bearer,
                                               @Path("fcmToken") String fcmToken,
                                               @Path("containerId") String containerId,
                                               @Body TowAlerPatchBody towAlerPatchBody);

    /**
     * Reads back the settings for the same container and token pair that the PATCH methods change.
     */
    @GET("messaging/containers/{containerId}/settings/{fcmToken}")
    Observable<AlertsResponse> getAlerts(@Header("Authorization") String bearer,
                                         @Path("fcmToken") String fcmToken,
                                         @Path("containerId") String containerId);


}
