/*
 * Declares the HTTP calls the app makes for supervisor accounts, vehicle containers, devices,
 * services, payments and reports, as a Retrofit interface whose implementation Retrofit generates
 * at runtime from these annotations. Each method maps to one verb and one path relative to the
 * base address set in ApiFactory. The Authorization header carries the caller's token and
 * X-App-Origin names the calling app. Only mailExists, authenticateRx, register, isAvailable,
 * recoverPassword and updatePassword send no Authorization header. Several endpoints are declared
 * twice, once returning an RxJava Observable and once a Retrofit Call, so callers can use either
 * style for the same request.
 */
package me.mapit.honda.services;

import io.reactivex.Observable;

import java.util.List;

import me.mapit.honda.ObjectsKotlin.CreateSupervisor;
import me.mapit.honda.ObjectsKotlin.Price;
import me.mapit.honda.ObjectsKotlin.SupervisorExtra;
import me.mapit.honda.ObjectsKotlin.SupervisorLogin;
import me.mapit.honda.ObjectsKotlin.SupervisorRating;
import me.mapit.honda.ObjectsKotlin.SupervisorToken;
import me.mapit.honda.ObjectsKotlin.SupervisorUpdateBody;
import me.mapit.honda.ObjectsKotlin.SupervisorVerifyBody;
import me.mapit.honda.ObjectsKotlin.UpdateKm;
import me.mapit.honda.ObjectsKotlin.UpdatePaymentDetails;
import me.mapit.honda.ObjectsKotlin.UpdateSupervisorPassword;
import me.mapit.honda.objects.AttachDevice;
import me.mapit.honda.objects.ClientSetupRequested;
import me.mapit.honda.objects.Container;
import me.mapit.honda.objects.ContainerShare;
import me.mapit.honda.objects.ContainerUpdate;
import me.mapit.honda.objects.CreateContainer;
import me.mapit.honda.objects.Device;
import me.mapit.honda.objects.Group;
import me.mapit.honda.objects.License;
import me.mapit.honda.objects.PlatformPushDetail;
import me.mapit.honda.objects.RefreshToken;
import me.mapit.honda.objects.ScheduleSlots;
import me.mapit.honda.objects.Service;
import me.mapit.honda.objects.ServiceAppointmentRequest;
import me.mapit.honda.objects.ServiceInfoUpdate;
import me.mapit.honda.objects.ServiceV1;
import me.mapit.honda.objects.Session;
import me.mapit.honda.objects.ShareLink;
import me.mapit.honda.objects.Stat;
import me.mapit.honda.objects.Supervisor;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface Api {

    /**
     * The email goes out as a query parameter, which Retrofit URL-encodes, so an address
     * containing "+" arrives intact; the response body is read as a Supervisor.
     */
    @GET("supervisor/validate")
    Observable<Supervisor> mailExists(@Query("email") String email);

    /**
     * The login object is serialized to JSON by the Gson converter and sent as the request body;
     * no Authorization header is sent.
     */
    @POST("supervisor/auth")
    Observable<SupervisorToken> authenticateRx(@Header("X-App-Origin") String appOrigin, @Body SupervisorLogin supervisorLogin);

    /**
     * Registration uses PUT on the same path that getSupervisorRx reads with GET and
     * updateSupervisorRx changes with POST; only the verb selects the operation.
     */
    @PUT("supervisor")
    Observable<Supervisor> register(@Header("X-App-Origin") String appOrigin, @Body CreateSupervisor mCreateSupervisor);

    /**
     * The Kotlin Supervisor type is written out in full because the name Supervisor in this file
     * already refers to the imported objects.Supervisor.
     */
    @GET("supervisor")
    Observable<me.mapit.honda.ObjectsKotlin.Supervisor> getSupervisorRx(@Header("Authorization") String auth);

    /**
     * A ResponseBody return leaves the raw reply unparsed, so callers must read and close it
     * themselves.
     */
    @POST("supervisor")
    Observable<ResponseBody> updateSupervisorRx(@Header("Authorization") String auth, @Body SupervisorUpdateBody updateBody);

    /**
     * Same endpoint as logout below, but without the X-App-Origin header; Retrofit leaves out a
     * null query value, so a null fcm sends no token parameter.
     */
    @DELETE("supervisor/auth")
    Observable<ResponseBody> logoutRx(@Header("Authorization") String auth, @Query("token") String fcm);

    @PUT("container")
    Call<Container> createContainer(@Header("Authorization") String jwt, @Header("X-App-Origin") String appOrigin, @Body CreateContainer createContainer);

    @GET("containers")
    Observable<List<Container>> getContainersRx(@Header("Authorization") String mJwt, @Header("X-App-Origin") String xAppOrigin);

    /**
     * Same DELETE as detachDevice; the device is identified by the number query parameter, not by
     * a body.
     */
    @DELETE("container/attach")
    Observable<ResponseBody> detachDeviceRx(@Header("Authorization") String mJwt, @Header("X-App-Origin") String xAppOrigin, @Query("id") int id, @Query("number") String numberTelephone);

    /**
     * getDevices and getDevicesRx hit the same path with the same parameters and differ only in
     * return style.
     */
    @GET("container/devices")
    Call<List<Device>> getDevices(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Query("id") int containerID);

    @GET("container/devices")
    Observable<List<Device>> getDevicesRx(@Header("Authorization") String mJwt, @Header("X-App-Origin") String xAppOrigin, @Query("id") int id);

    @GET("container/token")
    Call<ShareLink> getSharedLink(@Header("Authorization") String jwt, @Header("X-App-Origin") String appOrigin, @Query("id") int id);

    /**
     * The same path answers a GET with the users the container is shared with, and a POST through
     * setMute and setMute2.
     */
    @GET("container/share")
    Call<List<Supervisor>> getSharedUsers(@Header("Authorization") String jwt, @Header("X-App-Origin") String appOrigin, @Query("id") int id);

    @GET("container/share")
    Observable<List<Supervisor>> getSharedUsersRx(@Header("Authorization") String mJwt, @Header("X-App-Origin") String xAppOrigin, @Query("id") int id);

    /**
     * Booking uses PUT and cancelling uses DELETE on the same path; the cancel id is passed as a
     * String.
     */
    @PUT("request")
    Observable<ResponseBody> requestServiceAppointment(@Header("Authorization") String jwt, @Body ServiceAppointmentRequest serviceAppointmentRequest);

    @DELETE("request")
    Observable<ResponseBody> cancelAppointment(@Header("Authorization") String jwt, @Query("id") String serviceID);

    /**
     * Same POST as updateName; both send a ContainerUpdate body for the container given in the id
     * query.
     */
    @POST("container")
    Observable<ResponseBody> updateContainer(@Header("Authorization") String jwt, @Header("X-App-Origin") String appOrigin, @Query("id") int id, @Body ContainerUpdate containerUpdate);

    @GET("container/contact")
    Call<ResponseBody> getContact(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Query("id") int containerID);

    @GET("container/session")
    Call<Session> getRoute(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Query("sessionId") int sessionId);

    /**
     * Call<Object> makes Gson read whatever JSON comes back into plain maps, lists and primitives.
     */
    @DELETE("container/session")
    Call<Object> deleteRoute(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Query("sessionId") int sessionId);

    /**
     * The older services path returns a list of ServiceV1, while v2/service returns one Service.
     */
    @GET("services")
    Observable<List<ServiceV1>> getServices(@Header("Authorization") String token, @Query("containerId") String containerID);

    @GET("v2/service")
    Observable<Service> getService(@Header("Authorization") String token, @Query("containerId") String containerID);

    /**
     * Same path as getService, but takes an int id and adds X-App-Origin; Retrofit turns both into
     * the same query text, so 12 and "12" give containerId=12.
     */
    @GET("v2/service")
    Call<Service> getRevision(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Query("containerId") int containerID);

    /**
     * setMute2 and setMute send the same POST and differ only in return type.
     */
    @POST("container/share")
    Observable<ResponseBody> setMute2(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Query("id") int containerID, @Body ContainerShare containershare);

    @POST("container/share")
    Call<ResponseBody> setMute(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Query("id") int containerID, @Body ContainerShare containershare);

    @POST("supervisor/service")
    Observable<ResponseBody> updateServiceInfo(@Header("Authorization") String token, @Query("id") String containerID, @Body ServiceInfoUpdate serviceInfoPost);

    @POST("supervisor/payment")
    Observable<ResponseBody> sendPaymentDetails(@Header("Authorization") String token, @Body UpdatePaymentDetails updatePaymentDetails);

    /**
     * No body is sent; the reply is parsed as a ClientSetupRequested.
     */
    @POST("supervisor/setupIntent")
    Observable<ClientSetupRequested> createSetupIntent(@Header("Authorization") String token);

    /**
     * Making a payment source the default and deleting it both identify the source by the sourceId
     * query.
     */
    @POST("supervisor/sources/setdefault")
    Observable<ResponseBody> setDefaultPaymentMethod(@Header("Authorization") String token, @Query("sourceId") String sourceId);

    @DELETE("supervisor/sources")
    Observable<ResponseBody> deletePaymentMethod(@Header("Authorization") String token, @Query("sourceId") String sourceId);

    /**
     * updateKm and updateKmRx post the same UpdateKm body to the same path.
     */
    @POST("smartcontracts/edit")
    Call<ResponseBody> updateKm(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Body UpdateKm updateKm);

    @POST("smartcontracts/edit")
    Observable<ResponseBody> updateKmRx(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Body UpdateKm updateKm);

    /**
     * Sends no Authorization header; the info value travels in the available query parameter.
     */
    @GET("device")
    Call<ResponseBody> isAvailable(@Header("X-App-Origin") String appOrigin, @Query("available") String info);

    @POST("container/attach")
    Call<ResponseBody> attachDevice(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Query("id") int id, @Body AttachDevice attachDevice);

    @DELETE("container/attach")
    Call<ResponseBody> detachDevice(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Query("id") int id, @Query("number") String statSerial);

    /**
     * A single Stat goes up as the body and a list of Stat comes back.
     */
    @POST("reports/weekstat")
    Call<List<Stat>> getStats(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Body Stat stat);

    @POST("container")
    Call<ResponseBody> updateName(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Query("id") int id, @Body ContainerUpdate containerUpdate);

    @POST("supervisor/verify")
    Call<ResponseBody> verifyMail(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Body SupervisorVerifyBody verifyBody);

    @POST("supervisor/refreshfcm")
    Call<ResponseBody> refreshFcm(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Body RefreshToken refreshToken);

    @DELETE("supervisor/auth")
    Call<ResponseBody> logout(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Query("token") String fcm);

    /**
     * The whole Supervisor object is serialized as the body, so only the fields set on it are
     * filled in the JSON.
     */
    @POST("supervisor/recovery")
    Call<ResponseBody> recoverPassword(@Header("X-App-Origin") String appOrigin, @Body Supervisor supervisor);

    /**
     * Sent without an Authorization header; the credentials travel inside the
     * UpdateSupervisorPassword body.
     */
    @POST("supervisor/password")
    Observable<ResponseBody> updatePassword(@Header("X-App-Origin") String origin, @Body UpdateSupervisorPassword password);

    /**
     * Unlike most methods, the app origin comes before the authorization token here, so callers
     * must pass the arguments in this order.
     */
    @POST("supervisor/extra")
    Observable<ResponseBody> sendSupervisorExtras(@Header("X-App-Origin") String appOrigin, @Header("Authorization") String authorization, @Query("serial") String serial, @Body SupervisorExtra supervisorExtra);

    @POST("supervisor/ratings")
    Observable<ResponseBody> sendSupervisorRatings(@Header("X-App-Origin") String appOrigin, @Header("Authorization") String authorization, @Body SupervisorRating supervisorRating);

    @POST("supervisor/misc")
    Call<ResponseBody> postPushSoundPlatform(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Body PlatformPushDetail platformPushDetail);

    /**
     * Despite its name, sString is the value sent as the X-App-Origin header.
     */
    @GET("licences/lastValid")
    Call<List<License>> getLastLicense(@Header("Authorization") String token, @Header("X-App-Origin") String sString, @Query("containerId") String containerID);

    /**
     * The time window and the API version are all query parameters, so a request reads
     * container/sessions?id=..&begin=..&end=..&api_v=...
     */
    @GET("container/sessions")
    Call<List<Session>> getRoutesList(@Header("Authorization") String token, @Header("X-App-Origin") String appOrigin, @Query("id") int containerID, @Query("begin") long begin, @Query("end") long end, @Query("api_v") int api_v);

    @GET("container/price")
    Observable<Price> getSubscriptionPrice(@Header("Authorization") String jwt, @Query("id") String jsonContainerID);

    @GET("container/group")
    Observable<Group> getGroup(@Header("Authorization") String jwt, @Query("containerId") String containerId);

    /**
     * The date is sent as free text in the date query; its format is set by the caller.
     */
    @GET("container/group/openinghours")
    Observable<ScheduleSlots> getOpeningHours(@Header("Authorization") String jwt, @Query("containerId") String containerId, @Query("date") String date);
}
