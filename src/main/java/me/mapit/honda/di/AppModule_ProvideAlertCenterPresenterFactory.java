/*
 * Adapts AppModule.provideAlertCenterPresenter to Dagger's Factory interface, holding the module
 * plus one Provider for each of the seven inputs. create and the constructor only store those
 * references, and nothing is built until get() runs. get() pulls every dependency and then
 * delegates to the static helper, which calls the module method and refuses a null result. That
 * helper is public and static, so it can also be invoked with ready-made arguments and no Provider
 * at all.
 */
package me.mapit.honda.di;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.Presenters.AlertCenterPresenter;
import me.mapit.honda.config.UserSettings;
import me.mapit.honda.services.Api;
import me.mapit.honda.services.ContainerApi;
import me.mapit.honda.services.DevicesApi;
import me.mapit.honda.services.MessagingApi;

public final class AppModule_ProvideAlertCenterPresenterFactory
    implements Factory<AlertCenterPresenter> {
  private final AppModule module;

  private final Provider<Api> apiProvider;

  private final Provider<ContainerApi> containerApiProvider;

  private final Provider<DevicesApi> devicesApiProvider;

  private final Provider<MessagingApi> messagingApiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  /**
   * When this is bound to AppModule.provideUserSettings, its get() may first build UserSettings
   * from Api, SharedPreferences, MessagingApi and Application.
   */
  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<Application> mApplicationProvider;

  public AppModule_ProvideAlertCenterPresenterFactory(
      AppModule module,
      Provider<Api> apiProvider,
      Provider<ContainerApi> containerApiProvider,
      Provider<DevicesApi> devicesApiProvider,
      Provider<MessagingApi> messagingApiProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<Application> mApplicationProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.containerApiProvider = containerApiProvider;
    this.devicesApiProvider = devicesApiProvider;
    this.messagingApiProvider = messagingApiProvider;
    this.prefsProvider = prefsProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.mApplicationProvider = mApplicationProvider;
  }

  @Override
  public AlertCenterPresenter get() {
    // Java evaluates arguments left to right, so the providers are asked in declaration order, api
    // first and application last. A provider that throws stops the call before the module method
    // runs. Each call repeats all seven lookups.
    return provideAlertCenterPresenter(
        module,
        apiProvider.get(),
        containerApiProvider.get(),
        devicesApiProvider.get(),
        messagingApiProvider.get(),
        prefsProvider.get(),
        userSettingsProvider.get(),
        mApplicationProvider.get());
  }

  public static AppModule_ProvideAlertCenterPresenterFactory create(
      AppModule module,
      Provider<Api> apiProvider,
      Provider<ContainerApi> containerApiProvider,
      Provider<DevicesApi> devicesApiProvider,
      Provider<MessagingApi> messagingApiProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<Application> mApplicationProvider) {
    return new AppModule_ProvideAlertCenterPresenterFactory(
        module,
        apiProvider,
        containerApiProvider,
        devicesApiProvider,
        messagingApiProvider,
        prefsProvider,
        userSettingsProvider,
        mApplicationProvider);
  }

  /** Calls {@link AppModule#provideAlertCenterPresenter}, rejecting a null result. */
  public static AlertCenterPresenter provideAlertCenterPresenter(
      AppModule instance,
      Api api,
      ContainerApi containerApi,
      DevicesApi devicesApi,
      MessagingApi messagingApi,
      SharedPreferences prefs,
      UserSettings userSettings,
      Application application) {
    // The arguments reach the module method in the order the factory received them, and a null
    // return raises NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideAlertCenterPresenter(
            api, containerApi, devicesApi, messagingApi, prefs, userSettings, application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
