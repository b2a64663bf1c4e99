package me.mapit.honda.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.mapit.honda.Presenters.AccountPresenter;

public final class AccountActivity_MembersInjector implements MembersInjector<AccountActivity> {
  private final Provider<AccountPresenter> accountPresenterProvider;

  public AccountActivity_MembersInjector(
      Provider<AccountPresenter> accountPresenterProvider) {
    this.accountPresenterProvider = accountPresenterProvider;
  }

  public static MembersInjector<AccountActivity> create(
      Provider<AccountPresenter> accountPresenterProvider) {
    return new AccountActivity_MembersInjector(accountPresenterProvider);
  }

  @Override
  public void injectMembers(AccountActivity instance) {
    injectAccountPresenter(instance, accountPresenterProvider.get());
  }

  public static void injectAccountPresenter(AccountActivity instance, AccountPresenter accountPresenter) {
    instance.accountPresenter = accountPresenter;
  }
}
