/*
 * Dagger members injector that sets the api field of a MyFirebaseMessagingService; injectMembers
 * asks the provider for an Api on every call and passes it to the static injectApi.
 */
package me.mapit.honda.services;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyFirebaseMessagingService_MembersInjector implements MembersInjector<MyFirebaseMessagingService> {
  private final Provider<Api> apiProvider;

  public MyFirebaseMessagingService_MembersInjector(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<MyFirebaseMessagingService> create(Provider<Api> apiProvider) {
    return new MyFirebaseMessagingService_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(MyFirebaseMessagingService instance) {
    injectApi(instance, apiProvider.get());
  }

  /**
   * Assigns the field directly, so api must be visible from this package.
   */
  public static void injectApi(MyFirebaseMessagingService instance, Api api) {
    instance.api = api;
  }
}
