/*
 * Injects the Api dependency into a RoutesActivity. injectMembers takes one instance from the
 * provider on every call and assigns it to the activity's api field through the static injectApi,
 * which callers can also use directly.
 */
package me.mapit.honda.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.mapit.honda.services.Api;

public final class RoutesActivity_MembersInjector implements MembersInjector<RoutesActivity> {
  private final Provider<Api> apiProvider;

  public RoutesActivity_MembersInjector(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<RoutesActivity> create(Provider<Api> apiProvider) {
    return new RoutesActivity_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(RoutesActivity instance) {
    injectApi(instance, apiProvider.get());
  }

  public static void injectApi(RoutesActivity instance, Api api) {
    instance.api = api;
  }
}
