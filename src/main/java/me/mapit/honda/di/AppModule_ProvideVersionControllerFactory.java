/*
 * Supplies a VersionController by taking a VersionsApi from its provider and passing it to
 * AppModule.provideVersionController, which must not return null.
 */
package me.mapit.honda.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.services.VersionController;
import me.mapit.honda.services.VersionsApi;

public final class AppModule_ProvideVersionControllerFactory implements Factory<VersionController> {
  private final AppModule module;

  private final Provider<VersionsApi> versionsApiProvider;

  public AppModule_ProvideVersionControllerFactory(
      AppModule module, Provider<VersionsApi> versionsApiProvider) {
    this.module = module;
    this.versionsApiProvider = versionsApiProvider;
  }

  @Override
  public VersionController get() {
    // The VersionsApi provider is consulted on every call, and whether the same controller comes
    // back each time depends on the module method.
    return provideVersionController(module, versionsApiProvider.get());
  }

  public static AppModule_ProvideVersionControllerFactory create(
      AppModule module, Provider<VersionsApi> versionsApiProvider) {
    return new AppModule_ProvideVersionControllerFactory(module, versionsApiProvider);
  }

  public static VersionController provideVersionController(
      AppModule instance, VersionsApi versionsApi) {
    // Throws NullPointerException with this message if the module method returns null.
    return Preconditions.checkNotNull(
        instance.provideVersionController(versionsApi), "Cannot return null from a non-@Nullable @Provides method");
  }
}
