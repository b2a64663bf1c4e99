/*
 * Injects a SignupPresenter into a SignupActivity by assigning the activity's signupPresenter
 * field.
 */
package me.mapit.honda.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.mapit.honda.Presenters.SignupPresenter;

public final class SignupActivity_MembersInjector implements MembersInjector<SignupActivity> {
  private final Provider<SignupPresenter> signupPresenterProvider;

  public SignupActivity_MembersInjector(Provider<SignupPresenter> signupPresenterProvider) {
    this.signupPresenterProvider = signupPresenterProvider;
  }

  public static MembersInjector<SignupActivity> create(
      Provider<SignupPresenter> signupPresenterProvider) {
    return new SignupActivity_MembersInjector(signupPresenterProvider);
  }

  @Override
  public void injectMembers(SignupActivity instance) {
    // The provider is asked on every injection, so whether two activities share one presenter
    // depends on how the provider was built, not on this class.
    injectSignupPresenter(instance, signupPresenterProvider.get());
  }

  public static void injectSignupPresenter(
      SignupActivity instance, SignupPresenter signupPresenter) {
    instance.signupPresenter = signupPresenter;
  }
}
