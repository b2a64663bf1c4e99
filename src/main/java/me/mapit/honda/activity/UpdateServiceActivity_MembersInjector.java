/*
 * Dagger members injector for UpdateServiceActivity. It holds a Provider of
 * UpdateServicePresenter, and on injectMembers it takes one presenter from it and writes it to the
 * activity's presenter field. create builds the injector from a provider, and injectPresenter sets
 * the field directly with a given presenter.
 */
package me.mapit.honda.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.mapit.honda.Presenters.UpdateServicePresenter;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UpdateServiceActivity_MembersInjector implements MembersInjector<UpdateServiceActivity> {
  private final Provider<UpdateServicePresenter> presenterProvider;

  public UpdateServiceActivity_MembersInjector(Provider<UpdateServicePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<UpdateServiceActivity> create(
      Provider<UpdateServicePresenter> presenterProvider) {
    return new UpdateServiceActivity_MembersInjector(presenterProvider);
  }

  // Calls get once per injection; whether that gives a shared or a new presenter depends on how
  // the provider is bound.
  @Override
  public void injectMembers(UpdateServiceActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  // Assigns the field directly, so presenter must be reachable from this package.
  public static void injectPresenter(UpdateServiceActivity instance,
      UpdateServicePresenter presenter) {
    instance.presenter = presenter;
  }
}
