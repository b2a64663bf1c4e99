package me.mapit.honda.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.services.Api;

import retrofit2.Retrofit;

/**
 * Adapts NetModule.provideApi(Retrofit) to a Provider. Each get() resolves the provider again and
 * calls the module, caching nothing.
 */
public final class NetModule_ProvideApiFactory implements Factory<Api> {
  private final NetModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetModule_ProvideApiFactory(NetModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Api get() {
    return provideApi(module, retrofitProvider.get());
  }

  public static NetModule_ProvideApiFactory create(
      NetModule module, Provider<Retrofit> retrofitProvider) {
    return new NetModule_ProvideApiFactory(module, retrofitProvider);
  }

  /** Calls {@link NetModule#provideApi}, rejecting a null result. */
  public static Api provideApi(NetModule instance, Retrofit retrofit) {
    // A null from the module throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideApi(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
