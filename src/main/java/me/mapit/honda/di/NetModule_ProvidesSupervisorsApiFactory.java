/*
 * Turns NetModule.providesSupervisorsApi into a Provider of SupervisorsApi. get() pulls the
 * Application, and the module creates the interface on a Retrofit for servicesUrl, using a Gson
 * that reads and writes dates as "dd-MM-yyyy - HH:mm".
 */
package me.mapit.honda.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.services.SupervisorsApi;

/**
 * Adapts NetModule.providesSupervisorsApi(Application) to a Provider. Each get() resolves the
 * provider again and calls the module, caching nothing.
 */
public final class NetModule_ProvidesSupervisorsApiFactory implements Factory<SupervisorsApi> {
  private final NetModule module;

  /**
   * Looked up on every get(). The Application it yields backs the new HTTP client and the callback
   * executor, which runs Call callbacks on the main thread.
   */
  private final Provider<Application> applicationProvider;

  public NetModule_ProvidesSupervisorsApiFactory(
      NetModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SupervisorsApi get() {
    // No instance survives between calls; each builds a fresh Gson, HTTP client and Retrofit
    // before creating the interface.
    return providesSupervisorsApi(module, applicationProvider.get());
  }

  public static NetModule_ProvidesSupervisorsApiFactory create(
      NetModule module, Provider<Application> applicationProvider) {
    return new NetModule_ProvidesSupervisorsApiFactory(module, applicationProvider);
  }

  /** Calls {@link NetModule#providesSupervisorsApi}, rejecting a null result. */
  public static SupervisorsApi providesSupervisorsApi(NetModule instance, Application application) {
    return Preconditions.checkNotNull(
        instance.providesSupervisorsApi(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
