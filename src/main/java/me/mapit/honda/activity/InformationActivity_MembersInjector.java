package me.mapit.honda.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.mapit.honda.Presenters.InformationPresenter;

public final class InformationActivity_MembersInjector implements MembersInjector<InformationActivity> {
  private final Provider<InformationPresenter> informationPresenterProvider;

  public InformationActivity_MembersInjector(
      Provider<InformationPresenter> informationPresenterProvider) {
    this.informationPresenterProvider = informationPresenterProvider;
  }

  public static MembersInjector<InformationActivity> create(
      Provider<InformationPresenter> informationPresenterProvider) {
    return new InformationActivity_MembersInjector(informationPresenterProvider);
  }

  @Override
  public void injectMembers(InformationActivity instance) {
    injectInformationPresenter(instance, informationPresenterProvider.get());
  }

  public static void injectInformationPresenter(InformationActivity instance, InformationPresenter informationPresenter) {
    instance.informationPresenter = informationPresenter;
  }
}
