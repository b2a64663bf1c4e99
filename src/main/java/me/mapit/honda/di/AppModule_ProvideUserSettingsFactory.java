/*
 * Produces UserSettings from four dependencies: an Api, SharedPreferences, a MessagingApi and the
 * Application. get() resolves each provider in that order and forwards the values through the
 * static helper to AppModule.provideUserSettings, which must not return null. The constructor and
 * create() only store the module and the providers, so no dependency is touched until get() runs.
 */
package me.mapit.honda.di;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.config.UserSettings;
import me.mapit.honda.services.Api;
import me.mapit.honda.services.MessagingApi;

public final class AppModule_ProvideUserSettingsFactory implements Factory<UserSettings> {
  private final AppModule module;

  private final Provider<Api> apiProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<MessagingApi> messagingApiProvider;

  private final Provider<Application> mApplicationProvider;

  public AppModule_ProvideUserSettingsFactory(
      AppModule module,
      Provider<Api> apiProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<MessagingApi> messagingApiProvider,
      Provider<Application> mApplicationProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.messagingApiProvider = messagingApiProvider;
    this.mApplicationProvider = mApplicationProvider;
  }

  @Override
  public UserSettings get() {
    // All four providers are asked again on every call, in the order Api, SharedPreferences,
    // MessagingApi, Application. A provider that throws stops the call before the module method
    // runs.
    return provideUserSettings(module, apiProvider.get(), sharedPreferencesProvider.get(), messagingApiProvider.get(), mApplicationProvider.get());
  }

  public static AppModule_ProvideUserSettingsFactory create(
      AppModule module,
      Provider<Api> apiProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<MessagingApi> messagingApiProvider,
      Provider<Application> mApplicationProvider) {
    return new AppModule_ProvideUserSettingsFactory(module, apiProvider, sharedPreferencesProvider, messagingApiProvider, mApplicationProvider);
  }

  public static UserSettings provideUserSettings(
      AppModule instance, Api api, SharedPreferences sharedPreferences, MessagingApi messagingApi, Application application) {
    // The static form lets callers that already hold the four values get settings without a
    // factory instance. A null from the module raises NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideUserSettings(api, sharedPreferences, messagingApi, application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
