/*
 * Adapts PaymentModule.providePaymentPresenter(Api, SharedPreferences, Stripe) to a Provider for
 * PaymentPresenter. Each get() resolves the three providers and passes their values to the module.
 * No presenter is cached here, so whether instances are shared depends on the providers given to
 * create() and on the module. A null result is rejected.
 */
package me.mapit.honda.di;

import android.content.SharedPreferences;

import com.stripe.android.Stripe;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.Presenters.PaymentPresenter;
import me.mapit.honda.services.Api;

public final class PaymentModule_ProvidePaymentPresenterFactory
    implements Factory<PaymentPresenter> {
  private final PaymentModule module;

  private final Provider<Api> apiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<Stripe> stripeProvider;

  public PaymentModule_ProvidePaymentPresenterFactory(
      PaymentModule module,
      Provider<Api> apiProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<Stripe> stripeProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
    this.stripeProvider = stripeProvider;
  }

  @Override
  public PaymentPresenter get() {
    // Java evaluates arguments left to right, so Api is resolved first, then SharedPreferences,
    // then Stripe. A failing Stripe provider is reached only after the other two have run.
    return providePaymentPresenter(
        module, apiProvider.get(), prefsProvider.get(), stripeProvider.get());
  }

  public static PaymentModule_ProvidePaymentPresenterFactory create(
      PaymentModule module,
      Provider<Api> apiProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<Stripe> stripeProvider) {
    return new PaymentModule_ProvidePaymentPresenterFactory(
        module, apiProvider, prefsProvider, stripeProvider);
  }

  public static PaymentPresenter providePaymentPresenter(
      PaymentModule instance, Api api, SharedPreferences prefs, Stripe stripe) {
    // A null from the module fails here with a NullPointerException that carries this message, so
    // null never reaches an injection site.
    return Preconditions.checkNotNull(
        instance.providePaymentPresenter(api, prefs, stripe),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
