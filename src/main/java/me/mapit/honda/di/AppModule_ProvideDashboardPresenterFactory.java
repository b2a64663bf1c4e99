/*
 * Adapts AppModule.provideDashboardPresenter to Dagger's Factory interface. It stores the module
 * and five dependency providers, among them a Firebase DatabaseReference and the
 * VersionController. get() resolves every provider and forwards the values to the static helper,
 * which calls the module method and rejects a null result.
 */
package me.mapit.honda.di;

import android.content.SharedPreferences;

import com.google.firebase.database.DatabaseReference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.Presenters.DashboardPresenter;
import me.mapit.honda.services.Api;
import me.mapit.honda.services.SupervisorsApi;
import me.mapit.honda.services.VersionController;

public final class AppModule_ProvideDashboardPresenterFactory
    implements Factory<DashboardPresenter> {
  private final AppModule module;

  private final Provider<Api> apiProvider;

  private final Provider<SupervisorsApi> supervisorsApiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<DatabaseReference> firebaseDatabaseProvider;

  private final Provider<VersionController> versionControllerProvider;

  public AppModule_ProvideDashboardPresenterFactory(
      AppModule module,
      Provider<Api> apiProvider,
      Provider<SupervisorsApi> supervisorsApiProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<DatabaseReference> firebaseDatabaseProvider,
      Provider<VersionController> versionControllerProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.supervisorsApiProvider = supervisorsApiProvider;
    this.prefsProvider = prefsProvider;
    this.firebaseDatabaseProvider = firebaseDatabaseProvider;
    this.versionControllerProvider = versionControllerProvider;
  }

  @Override
  public DashboardPresenter get() {
    // The five provider calls are evaluated left to right in parameter order, and then the module
    // is called. Nothing is cached, so a second get() builds another DashboardPresenter unless a
    // scope wrapper sits in front of this factory.
    return provideDashboardPresenter(
        module,
        apiProvider.get(),
        supervisorsApiProvider.get(),
        prefsProvider.get(),
        firebaseDatabaseProvider.get(),
        versionControllerProvider.get());
  }

  public static AppModule_ProvideDashboardPresenterFactory create(
      AppModule module,
      Provider<Api> apiProvider,
      Provider<SupervisorsApi> supervisorsApiProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<DatabaseReference> firebaseDatabaseProvider,
      Provider<VersionController> versionControllerProvider) {
    return new AppModule_ProvideDashboardPresenterFactory(
        module,
        apiProvider,
        supervisorsApiProvider,
        prefsProvider,
        firebaseDatabaseProvider,
        versionControllerProvider);
  }

  /** Calls {@link AppModule#provideDashboardPresenter}, rejecting a null result. */
  public static DashboardPresenter provideDashboardPresenter(
      AppModule instance,
      Api api,
      SupervisorsApi supervisorsApi,
      SharedPreferences prefs,
      DatabaseReference firebaseDatabase,
      VersionController versionController) {
    // The five values are passed on unchanged and in order. A null presenter ends in
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        instance.provideDashboardPresenter(
            api, supervisorsApi, prefs, firebaseDatabase, versionController),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
