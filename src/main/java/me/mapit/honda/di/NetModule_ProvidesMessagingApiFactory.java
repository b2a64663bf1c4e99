/*
 * Turns NetModule.providesMessagingApi into a Provider of MessagingApi. get() supplies the
 * Application, and the module creates the interface on a new Retrofit bound to servicesUrl.
 */
package me.mapit.honda.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.services.MessagingApi;

/**
 * Adapts NetModule.providesMessagingApi(Application) to a Provider. Each get() resolves the
 * provider again and calls the module, caching nothing.
 */
public final class NetModule_ProvidesMessagingApiFactory implements Factory<MessagingApi> {
  private final NetModule module;

  /**
   * The Application is the only input, because Gson is built inside the module method through
   * provideGson().
   */
  private final Provider<Application> applicationProvider;

  public NetModule_ProvidesMessagingApiFactory(
      NetModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MessagingApi get() {
    // Each call yields a new instance. The NetModule constructor also calls providesMessagingApi
    // directly for Config.messagingApiService, so that client is separate from any client obtained
    // here.
    return providesMessagingApi(module, applicationProvider.get());
  }

  public static NetModule_ProvidesMessagingApiFactory create(
      NetModule module, Provider<Application> applicationProvider) {
    return new NetModule_ProvidesMessagingApiFactory(module, applicationProvider);
  }

  /** Calls {@link NetModule#providesMessagingApi}, rejecting a null result. */
  public static MessagingApi providesMessagingApi(NetModule instance, Application application) {
    return Preconditions.checkNotNull(
        instance.providesMessagingApi(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
