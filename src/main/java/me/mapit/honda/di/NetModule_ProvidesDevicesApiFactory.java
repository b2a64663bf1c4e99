/*
 * Turns NetModule.providesDevicesApi into a Provider of DevicesApi. get() supplies the
 * Application, and the module creates the interface on a new Retrofit pointed at servicesUrl, or
 * at the "mapit.backend" property when that was set.
 */
package me.mapit.honda.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.services.DevicesApi;

/**
 * Adapts NetModule.providesDevicesApi(Application) to a Provider. Each get() resolves the provider
 * again and calls the module, caching nothing.
 */
public final class NetModule_ProvidesDevicesApiFactory implements Factory<DevicesApi> {
  private final NetModule module;

  /**
   * The Application feeds the HTTP client and the main-thread callback executor of the Retrofit
   * built for each call.
   */
  private final Provider<Application> applicationProvider;

  public NetModule_ProvidesDevicesApiFactory(
      NetModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DevicesApi get() {
    // Unscoped here, so each call returns a distinct DevicesApi backed by its own HTTP client.
    return providesDevicesApi(module, applicationProvider.get());
  }

  public static NetModule_ProvidesDevicesApiFactory create(
      NetModule module, Provider<Application> applicationProvider) {
    return new NetModule_ProvidesDevicesApiFactory(module, applicationProvider);
  }

  /** Calls {@link NetModule#providesDevicesApi}, rejecting a null result. */
  public static DevicesApi providesDevicesApi(NetModule instance, Application application) {
    return Preconditions.checkNotNull(
        instance.providesDevicesApi(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
