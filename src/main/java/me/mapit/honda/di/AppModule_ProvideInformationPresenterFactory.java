/*
 * Adapts AppModule.provideInformationPresenter to Dagger's Factory interface. It keeps the module
 * and the providers for Api, ContainerApi, SharedPreferences and Application. get() resolves all
 * four at call time and hands them to the static helper, which invokes the module method and turns
 * a null result into an exception.
 */
package me.mapit.honda.di;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.Presenters.InformationPresenter;
import me.mapit.honda.services.Api;
import me.mapit.honda.services.ContainerApi;

public final class AppModule_ProvideInformationPresenterFactory
    implements Factory<InformationPresenter> {
  private final AppModule module;

  private final Provider<Api> apiProvider;

  private final Provider<ContainerApi> containerApiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  /**
   * Resolves to the Application bound in the graph. With AppModule.provideApplication, that is the
   * App instance the module was created with.
   */
  private final Provider<Application> mApplicationProvider;

  public AppModule_ProvideInformationPresenterFactory(
      AppModule module,
      Provider<Api> apiProvider,
      Provider<ContainerApi> containerApiProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<Application> mApplicationProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.containerApiProvider = containerApiProvider;
    this.prefsProvider = prefsProvider;
    this.mApplicationProvider = mApplicationProvider;
  }

  @Override
  public InformationPresenter get() {
    // Providers are read left to right, from api through application, and no result is kept
    // between calls.
    return provideInformationPresenter(
        module,
        apiProvider.get(),
        containerApiProvider.get(),
        prefsProvider.get(),
        mApplicationProvider.get());
  }

  public static AppModule_ProvideInformationPresenterFactory create(
      AppModule module,
      Provider<Api> apiProvider,
      Provider<ContainerApi> containerApiProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<Application> mApplicationProvider) {
    return new AppModule_ProvideInformationPresenterFactory(
        module, apiProvider, containerApiProvider, prefsProvider, mApplicationProvider);
  }

  /** Calls {@link AppModule#provideInformationPresenter}, rejecting a null result. */
  public static InformationPresenter provideInformationPresenter(
      AppModule instance,
      Api api,
      ContainerApi containerApi,
      SharedPreferences prefs,
      Application application) {
    // The arguments keep the order api, containerApi, prefs, application. A null presenter raises
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        instance.provideInformationPresenter(api, containerApi, prefs, application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
