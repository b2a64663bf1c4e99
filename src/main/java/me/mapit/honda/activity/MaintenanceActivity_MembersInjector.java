package me.mapit.honda.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.mapit.honda.Presenters.MaintenancePresenter;

public final class MaintenanceActivity_MembersInjector implements MembersInjector<MaintenanceActivity> {
  private final Provider<MaintenancePresenter> presenterProvider;

  public MaintenanceActivity_MembersInjector(
      Provider<MaintenancePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MaintenanceActivity> create(
      Provider<MaintenancePresenter> presenterProvider) {
    return new MaintenanceActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MaintenanceActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(MaintenanceActivity instance, MaintenancePresenter presenter) {
    instance.presenter = presenter;
  }
}
