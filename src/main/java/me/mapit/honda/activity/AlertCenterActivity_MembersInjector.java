package me.mapit.honda.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.mapit.honda.Presenters.AlertCenterPresenter;

public final class AlertCenterActivity_MembersInjector implements MembersInjector<AlertCenterActivity> {
  private final Provider<AlertCenterPresenter> alertsPresenterProvider;

  public AlertCenterActivity_MembersInjector(
      Provider<AlertCenterPresenter> alertsPresenterProvider) {
    this.alertsPresenterProvider = alertsPresenterProvider;
  }

  public static MembersInjector<AlertCenterActivity> create(
      Provider<AlertCenterPresenter> alertsPresenterProvider) {
    return new AlertCenterActivity_MembersInjector(alertsPresenterProvider);
  }

  @Override
  public void injectMembers(AlertCenterActivity instance) {
    injectAlertsPresenter(instance, alertsPresenterProvider.get());
  }

  public static void injectAlertsPresenter(AlertCenterActivity instance, AlertCenterPresenter alertsPresenter) {
    instance.alertsPresenter = alertsPresenter;
  }
}
