/*
 * Retrofit endpoint that fetches the app version configuration without an Authorization header.
 */
package me.mapit.honda.services;

import io.reactivex.Observable;

import me.mapit.honda.objects.AppVersionsConfiguration;

import retrofit2.http.GET;

public interface VersionsApi {

    /**
     * The leading slash makes Retrofit resolve this from the host root, ignoring any path in the
     * base URL.
     */
    @GET("/mobile_app_config.json")
    Observable<AppVersionsConfiguration> getMinVersion();
}
