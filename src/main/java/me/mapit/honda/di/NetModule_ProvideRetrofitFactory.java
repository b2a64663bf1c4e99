/*
 * Turns NetModule.provideRetrofit into a Provider of Retrofit. get() resolves Gson first and then
 * the Application, and passes both to the module, which builds a client against the module's
 * apiUrl.
 */
package me.mapit.honda.di;

import android.app.Application;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Adapts NetModule.provideRetrofit(Gson, Application) to a Provider. Each get() resolves the
 * providers again and calls the module, caching nothing.
 */
public final class NetModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final NetModule module;

  /**
   * This Gson becomes the body converter of the Retrofit built here. The service factories for
   * servicesUrl and assetsUrl never see it, because their module methods call provideGson()
   * themselves.
   */
  private final Provider<Gson> gsonProvider;

  private final Provider<Application> applicationProvider;

  public NetModule_ProvideRetrofitFactory(
      NetModule module, Provider<Gson> gsonProvider, Provider<Application> applicationProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Retrofit get() {
    // Each call builds a new Retrofit with a new HTTP client. This instance is separate from the
    // one the NetModule constructor builds directly for Config.apiService.
    return provideRetrofit(module, gsonProvider.get(), applicationProvider.get());
  }

  public static NetModule_ProvideRetrofitFactory create(
      NetModule module, Provider<Gson> gsonProvider, Provider<Application> applicationProvider) {
    return new NetModule_ProvideRetrofitFactory(module, gsonProvider, applicationProvider);
  }

  /** Calls {@link NetModule#provideRetrofit}, rejecting a null result. */
  public static Retrofit provideRetrofit(NetModule instance, Gson gson, Application application) {
    return Preconditions.checkNotNull(
        instance.provideRetrofit(gson, application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
