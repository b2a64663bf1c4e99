/*
 * Turns NetModule.providesVersionsApi into a Provider of VersionsApi. get() supplies the
 * Application, and the module creates the interface on a Retrofit bound to assetsUrl, the only
 * factory here using that host unless "mapit.backend" overrides all three URLs.
 */
package me.mapit.honda.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.services.VersionsApi;

/**
 * Adapts NetModule.providesVersionsApi(Application) to a Provider. Each get() resolves the
 * provider again and calls the module, caching nothing.
 */
public final class NetModule_ProvidesVersionsApiFactory implements Factory<VersionsApi> {
  private final NetModule module;

  /**
   * The only dependency; the module method builds its own Gson rather than taking the graph's.
   */
  private final Provider<Application> applicationProvider;

  public NetModule_ProvidesVersionsApiFactory(
      NetModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public VersionsApi get() {
    // Each call builds a new Gson, HTTP client and Retrofit, so repeated calls return distinct
    // VersionsApi instances.
    return providesVersionsApi(module, applicationProvider.get());
  }

  public static NetModule_ProvidesVersionsApiFactory create(
      NetModule module, Provider<Application> applicationProvider) {
    return new NetModule_ProvidesVersionsApiFactory(module, applicationProvider);
  }

  /** Calls {@link NetModule#providesVersionsApi}, rejecting a null result. */
  public static VersionsApi providesVersionsApi(NetModule instance, Application application) {
    return Preconditions.checkNotNull(
        instance.providesVersionsApi(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
