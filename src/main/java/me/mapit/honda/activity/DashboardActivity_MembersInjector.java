package me.mapit.honda.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.mapit.honda.Presenters.DashboardPresenter;
import me.mapit.honda.config.UserSettings;
import me.mapit.honda.services.Api;

public final class DashboardActivity_MembersInjector implements MembersInjector<DashboardActivity> {
  private final Provider<DashboardPresenter> dashboardPresenterProvider;

  private final Provider<Api> apiProvider;

  private final Provider<UserSettings> userSettingsProvider;

  public DashboardActivity_MembersInjector(
      Provider<DashboardPresenter> dashboardPresenterProvider,
      Provider<Api> apiProvider,
      Provider<UserSettings> userSettingsProvider) {
    this.dashboardPresenterProvider = dashboardPresenterProvider;
    this.apiProvider = apiProvider;
    this.userSettingsProvider = userSettingsProvider;
  }

  public static MembersInjector<DashboardActivity> create(
      Provider<DashboardPresenter> dashboardPresenterProvider,
      Provider<Api> apiProvider,
      Provider<UserSettings> userSettingsProvider) {
    return new DashboardActivity_MembersInjector(dashboardPresenterProvider, apiProvider, userSettingsProvider);
  }

  @Override
  public void injectMembers(DashboardActivity instance) {
    injectDashboardPresenter(instance, dashboardPresenterProvider.get());
    injectApi(instance, apiProvider.get());
    injectUserSettings(instance, userSettingsProvider.get());
  }

  public static void injectDashboardPresenter(DashboardActivity instance, DashboardPresenter dashboardPresenter) {
    instance.dashboardPresenter = dashboardPresenter;
  }

  public static void injectApi(DashboardActivity instance, Api api) {
    instance.api = api;
  }

  public static void injectUserSettings(DashboardActivity instance, UserSettings userSettings) {
    instance.userSettings = userSettings;
  }
}
