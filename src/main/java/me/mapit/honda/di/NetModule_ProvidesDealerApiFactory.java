/*
 * Turns NetModule.providesDealerApi into a Provider of DealerApi. The Application from the
 * injected provider goes to the module, which creates the interface on a Retrofit bound to
 * servicesUrl, the host it shares with the container, device, messaging and supervisor services.
 */
package me.mapit.honda.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.services.DealerApi;

/**
 * Adapts NetModule.providesDealerApi(Application) to a Provider. Each get() resolves the provider
 * again and calls the module, caching nothing.
 */
public final class NetModule_ProvidesDealerApiFactory implements Factory<DealerApi> {
  private final NetModule module;

  /**
   * This is the sole dependency, since the module method calls provideGson() itself rather than
   * receiving Gson.
   */
  private final Provider<Application> applicationProvider;

  public NetModule_ProvidesDealerApiFactory(
      NetModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DealerApi get() {
    // Nothing is reused across calls; each one builds its own Gson, HTTP client and Retrofit.
    return providesDealerApi(module, applicationProvider.get());
  }

  public static NetModule_ProvidesDealerApiFactory create(
      NetModule module, Provider<Application> applicationProvider) {
    return new NetModule_ProvidesDealerApiFactory(module, applicationProvider);
  }

  /** Calls {@link NetModule#providesDealerApi}, rejecting a null result. */
  public static DealerApi providesDealerApi(NetModule instance, Application application) {
    return Preconditions.checkNotNull(
        instance.providesDealerApi(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
