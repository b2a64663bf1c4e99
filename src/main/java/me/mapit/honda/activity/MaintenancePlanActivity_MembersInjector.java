package me.mapit.honda.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.mapit.honda.Presenters.MaintenancePlanPresenter;

public final class MaintenancePlanActivity_MembersInjector implements MembersInjector<MaintenancePlanActivity> {
  private final Provider<MaintenancePlanPresenter> presenterProvider;

  public MaintenancePlanActivity_MembersInjector(
      Provider<MaintenancePlanPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MaintenancePlanActivity> create(
      Provider<MaintenancePlanPresenter> presenterProvider) {
    return new MaintenancePlanActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MaintenancePlanActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(MaintenancePlanActivity instance, MaintenancePlanPresenter presenter) {
    instance.presenter = presenter;
  }
}
