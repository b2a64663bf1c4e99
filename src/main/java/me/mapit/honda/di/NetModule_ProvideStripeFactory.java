/*
 * Turns NetModule.provideStripe into a Provider of Stripe. get() fetches the Application, and the
 * module builds a Stripe client on it with an empty publishable key.
 */
package me.mapit.honda.di;

import android.app.Application;

import com.stripe.android.Stripe;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Adapts NetModule.provideStripe(Application) to a Provider. Each get() resolves the provider
 * again and calls the module, caching nothing.
 */
public final class NetModule_ProvideStripeFactory implements Factory<Stripe> {
  private final NetModule module;

  /**
   * Resolved anew on each get(). The Application is the only input, so every Stripe built here is
   * configured alike.
   */
  private final Provider<Application> applicationProvider;

  public NetModule_ProvideStripeFactory(
      NetModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Stripe get() {
    // Nothing is kept between calls, so each call yields a separate Stripe instance.
    return provideStripe(module, applicationProvider.get());
  }

  public static NetModule_ProvideStripeFactory create(
      NetModule module, Provider<Application> applicationProvider) {
    return new NetModule_ProvideStripeFactory(module, applicationProvider);
  }

  /** Calls {@link NetModule#provideStripe}, rejecting a null result. */
  public static Stripe provideStripe(NetModule instance, Application application) {
    return Preconditions.checkNotNull(
        instance.provideStripe(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
