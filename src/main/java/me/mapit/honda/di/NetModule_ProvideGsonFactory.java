package me.mapit.honda.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Adapts NetModule.provideGson() to a Provider. It holds no instance itself; each get() calls the
 * module again.
 */
public final class NetModule_ProvideGsonFactory implements Factory<Gson> {
  private final NetModule module;

  public NetModule_ProvideGsonFactory(NetModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return provideGson(module);
  }

  public static NetModule_ProvideGsonFactory create(NetModule module) {
    return new NetModule_ProvideGsonFactory(module);
  }

  /** Calls {@link NetModule#provideGson}, rejecting a null result. */
  public static Gson provideGson(NetModule instance) {
    // A null from the module throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideGson(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
