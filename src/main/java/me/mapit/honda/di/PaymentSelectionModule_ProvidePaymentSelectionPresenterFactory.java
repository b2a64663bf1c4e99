/*
 * Adapts PaymentSelectionModule.providePaymentSelectionPresenter(Api, SharedPreferences) to a
 * Provider. Each get() resolves the Api provider, then the SharedPreferences provider, and calls
 * the module. No presenter is kept here, so every call reaches the module again.
 */
package me.mapit.honda.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.Presenters.PaymentSelectionPresenter;
import me.mapit.honda.services.Api;

public final class PaymentSelectionModule_ProvidePaymentSelectionPresenterFactory
    implements Factory<PaymentSelectionPresenter> {
  private final PaymentSelectionModule module;

  private final Provider<Api> apiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public PaymentSelectionModule_ProvidePaymentSelectionPresenterFactory(
      PaymentSelectionModule module,
      Provider<Api> apiProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public PaymentSelectionPresenter get() {
    return providePaymentSelectionPresenter(module, apiProvider.get(), prefsProvider.get());
  }

  public static PaymentSelectionModule_ProvidePaymentSelectionPresenterFactory create(
      PaymentSelectionModule module,
      Provider<Api> apiProvider,
      Provider<SharedPreferences> prefsProvider) {
    // This only forwards to the constructor, so it builds the same factory as calling the
    // constructor directly.
    return new PaymentSelectionModule_ProvidePaymentSelectionPresenterFactory(
        module, apiProvider, prefsProvider);
  }

  public static PaymentSelectionPresenter providePaymentSelectionPresenter(
      PaymentSelectionModule instance, Api api, SharedPreferences prefs) {
    // If the module returns null, this throws a NullPointerException with the given message
    // instead of returning it.
    return Preconditions.checkNotNull(
        instance.providePaymentSelectionPresenter(api, prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
