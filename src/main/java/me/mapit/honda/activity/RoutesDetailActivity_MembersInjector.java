/*
 * Injects the Api dependency into a RoutesDetailActivity: each injectMembers call asks the
 * provider for an Api and hands it to the static injectApi, which writes it straight into the
 * activity's api field and may also be called on its own.
 */
package me.mapit.honda.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.mapit.honda.services.Api;

public final class RoutesDetailActivity_MembersInjector implements MembersInjector<RoutesDetailActivity> {
  private final Provider<Api> apiProvider;

  public RoutesDetailActivity_MembersInjector(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<RoutesDetailActivity> create(Provider<Api> apiProvider) {
    return new RoutesDetailActivity_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(RoutesDetailActivity instance) {
    injectApi(instance, apiProvider.get());
  }

  public static void injectApi(RoutesDetailActivity instance, Api api) {
    instance.api = api;
  }
}
