/*
 * Dagger members injector for WelcomeActivity, which fills the activity's welcomePresenter field.
 * injectMembers asks the held Provider for one WelcomePresenter and passes it to
 * injectWelcomePresenter, which does the plain field write. create is a static factory that wraps
 * a provider in a new injector.
 */
package me.mapit.honda.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.mapit.honda.Presenters.WelcomePresenter;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WelcomeActivity_MembersInjector implements MembersInjector<WelcomeActivity> {
  private final Provider<WelcomePresenter> welcomePresenterProvider;

  public WelcomeActivity_MembersInjector(
      Provider<WelcomePresenter> welcomePresenterProvider) {
    this.welcomePresenterProvider = welcomePresenterProvider;
  }

  public static MembersInjector<WelcomeActivity> create(
      Provider<WelcomePresenter> welcomePresenterProvider) {
    return new WelcomeActivity_MembersInjector(welcomePresenterProvider);
  }

  // Each injection calls get once, so the binding's scope decides whether activities share a
  // presenter.
  @Override
  public void injectMembers(WelcomeActivity instance) {
    injectWelcomePresenter(instance, welcomePresenterProvider.get());
  }

  // A direct field write, which requires welcomePresenter to be accessible from this package.
  public static void injectWelcomePresenter(WelcomeActivity instance,
      WelcomePresenter welcomePresenter) {
    instance.welcomePresenter = welcomePresenter;
  }
}
