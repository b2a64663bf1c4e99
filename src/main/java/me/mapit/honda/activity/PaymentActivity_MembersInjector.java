package me.mapit.honda.activity;

import com.stripe.android.Stripe;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.mapit.honda.Presenters.PaymentPresenter;

public final class PaymentActivity_MembersInjector implements MembersInjector<PaymentActivity> {
  private final Provider<PaymentPresenter> presenterProvider;

  private final Provider<Stripe> stripeProvider;

  public PaymentActivity_MembersInjector(
      Provider<PaymentPresenter> presenterProvider,
      Provider<Stripe> stripeProvider) {
    this.presenterProvider = presenterProvider;
    this.stripeProvider = stripeProvider;
  }

  public static MembersInjector<PaymentActivity> create(
      Provider<PaymentPresenter> presenterProvider,
      Provider<Stripe> stripeProvider) {
    return new PaymentActivity_MembersInjector(presenterProvider, stripeProvider);
  }

  @Override
  public void injectMembers(PaymentActivity instance) {
    injectPresenter(instance, presenterProvider.get());
    injectStripe(instance, stripeProvider.get());
  }

  public static void injectPresenter(PaymentActivity instance, PaymentPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectStripe(PaymentActivity instance, Stripe stripe) {
    instance.stripe = stripe;
  }
}
