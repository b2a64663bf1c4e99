package me.mapit.honda.activity;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.mapit.honda.Presenters.PaymentSelectionPresenter;
import me.mapit.honda.services.Api;

public final class PaymentSelectionActivity_MembersInjector implements MembersInjector<PaymentSelectionActivity> {
  private final Provider<PaymentSelectionPresenter> presenterProvider;

  private final Provider<Api> apiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public PaymentSelectionActivity_MembersInjector(
      Provider<PaymentSelectionPresenter> presenterProvider,
      Provider<Api> apiProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.presenterProvider = presenterProvider;
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<PaymentSelectionActivity> create(
      Provider<PaymentSelectionPresenter> presenterProvider,
      Provider<Api> apiProvider,
      Provider<SharedPreferences> prefsProvider) {
    return new PaymentSelectionActivity_MembersInjector(presenterProvider, apiProvider, prefsProvider);
  }

  @Override
  public void injectMembers(PaymentSelectionActivity instance) {
    injectPresenter(instance, presenterProvider.get());
    injectApi(instance, apiProvider.get());
    injectPrefs(instance, prefsProvider.get());
  }

  public static void injectPresenter(PaymentSelectionActivity instance, PaymentSelectionPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectApi(PaymentSelectionActivity instance, Api api) {
    instance.api = api;
  }

  public static void injectPrefs(PaymentSelectionActivity instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }
}
