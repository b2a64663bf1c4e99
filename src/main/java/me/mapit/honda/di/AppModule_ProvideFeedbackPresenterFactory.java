/*
 * Wraps AppModule.provideFeedbackPresenter as a Dagger Factory. It holds the module and the
 * MessagingApi and SharedPreferences providers, and get() resolves both and calls the module
 * through the null-checking static helper.
 */
package me.mapit.honda.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.Presenters.FeedbackPresenter;
import me.mapit.honda.services.MessagingApi;

public final class AppModule_ProvideFeedbackPresenterFactory
    implements Factory<FeedbackPresenter> {
  private final AppModule module;

  private final Provider<MessagingApi> messagingApiProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public AppModule_ProvideFeedbackPresenterFactory(
      AppModule module,
      Provider<MessagingApi> messagingApiProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.messagingApiProvider = messagingApiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public FeedbackPresenter get() {
    // MessagingApi is fetched before SharedPreferences, and each call returns whatever the module
    // method builds at that moment.
    return provideFeedbackPresenter(
        module, messagingApiProvider.get(), prefsProvider.get());
  }

  public static AppModule_ProvideFeedbackPresenterFactory create(
      AppModule module,
      Provider<MessagingApi> messagingApiProvider,
      Provider<SharedPreferences> prefsProvider) {
    // Only stores the three references; no dependency is resolved until get().
    return new AppModule_ProvideFeedbackPresenterFactory(
        module, messagingApiProvider, prefsProvider);
  }

  /** Calls {@link AppModule#provideFeedbackPresenter}, rejecting a null result. */
  public static FeedbackPresenter provideFeedbackPresenter(
      AppModule instance, MessagingApi messagingApi, SharedPreferences prefs) {
    // A null return is turned into a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        instance.provideFeedbackPresenter(messagingApi, prefs),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
