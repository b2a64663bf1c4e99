/*
 * Turns NetModule.providesContainerApi into a Provider. get() fetches the Application, and the
 * module builds a Retrofit on servicesUrl and creates the ContainerApi from it.
 */
package me.mapit.honda.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.services.ContainerApi;

/**
 * Adapts NetModule.providesContainerApi(Application) to a Provider. Each get() resolves the
 * provider again and calls the module, caching nothing.
 */
public final class NetModule_ProvidesContainerApiFactory implements Factory<ContainerApi> {
  private final NetModule module;

  /**
   * Only the Application is injected because the module method makes its own Gson through
   * provideGson() instead of taking the graph's.
   */
  private final Provider<Application> applicationProvider;

  public NetModule_ProvidesContainerApiFactory(
      NetModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ContainerApi get() {
    // Every call builds a fresh Gson, HTTP client and Retrofit before creating the interface, so
    // repeated calls repeat all of that work.
    return providesContainerApi(module, applicationProvider.get());
  }

  public static NetModule_ProvidesContainerApiFactory create(
      NetModule module, Provider<Application> applicationProvider) {
    return new NetModule_ProvidesContainerApiFactory(module, applicationProvider);
  }

  /** Calls {@link NetModule#providesContainerApi}, rejecting a null result. */
  public static ContainerApi providesContainerApi(NetModule instance, Application application) {
    return Preconditions.checkNotNull(
        instance.providesContainerApi(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
