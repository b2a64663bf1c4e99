package me.mapit.honda.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.mapit.honda.Presenters.AppointmentPresenter;

public final class AppointmentActivity_MembersInjector implements MembersInjector<AppointmentActivity> {
  private final Provider<AppointmentPresenter> presenterProvider;

  public AppointmentActivity_MembersInjector(
      Provider<AppointmentPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AppointmentActivity> create(
      Provider<AppointmentPresenter> presenterProvider) {
    return new AppointmentActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AppointmentActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(AppointmentActivity instance, AppointmentPresenter presenter) {
    instance.presenter = presenter;
  }
}
