/*
 * Wraps AppModule.provideAppointmentPresenter as a Dagger Factory. It stores the module and the
 * providers for Api, DealerApi and SharedPreferences, and resolves all three only when get() is
 * called.
 */
package me.mapit.honda.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.Presenters.AppointmentPresenter;
import me.mapit.honda.services.Api;
import me.mapit.honda.services.DealerApi;

public final class AppModule_ProvideAppointmentPresenterFactory
    implements Factory<AppointmentPresenter> {
  private final AppModule module;

  private final Provider<Api> apiProvider;

  private final Provider<DealerApi> dealerApiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public AppModule_ProvideAppointmentPresenterFactory(
      AppModule module,
      Provider<Api> apiProvider,
      Provider<DealerApi> dealerApiProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.dealerApiProvider = dealerApiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AppointmentPresenter get() {
    // Each call fetches api, then dealerApi, then prefs, and runs the module method again. It does
    // not remember an earlier presenter, so reuse has to come from the scoping around this
    // factory.
    return provideAppointmentPresenter(
        module, apiProvider.get(), dealerApiProvider.get(), prefsProvider.get());
  }

  public static AppModule_ProvideAppointmentPresenterFactory create(
      AppModule module,
      Provider<Api> apiProvider,
      Provider<DealerApi> dealerApiProvider,
      Provider<SharedPreferences> prefsProvider) {
    return new AppModule_ProvideAppointmentPresenterFactory(
        module, apiProvider, dealerApiProvider, prefsProvider);
  }

  /** Calls {@link AppModule#provideAppointmentPresenter}, rejecting a null result. */
  public static AppointmentPresenter provideAppointmentPresenter(
      AppModule instance, Api api, DealerApi dealerApi, SharedPreferences prefs) {
    // If the module method returns null, this throws NullPointerException with the message below
    // rather than returning it.
    return Preconditions.checkNotNull(
        instance.provideAppointmentPresenter(api, dealerApi, prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
