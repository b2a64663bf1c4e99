/*
 * Wires the app's object graph: the builder collects three modules, the constructor turns each
 * module method into a caching provider, and the inject methods hand the cached objects to
 * activities and the messaging service. Every binding is wrapped in DoubleCheck, so each object is
 * built on its first get() and that same instance goes to every later caller of this component.
 * Presenters, API clients, shared preferences and user settings therefore live as long as the
 * component, and an activity recreated by the system receives the existing presenter rather than a
 * fresh one. Two payment subcomponents are created on demand through their own builders; each
 * reuses the parent's cached Api, preferences and Stripe objects and adds one presenter provider
 * of its own.
 */
package me.mapit.honda.di;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.stripe.android.Stripe;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.mapit.honda.App;
import me.mapit.honda.Presenters.AccountPresenter;
import me.mapit.honda.Presenters.AlertCenterPresenter;
import me.mapit.honda.Presenters.AppointmentPresenter;
import me.mapit.honda.Presenters.DashboardPresenter;
import me.mapit.honda.Presenters.FeedbackPresenter;
import me.mapit.honda.Presenters.GeofencePresenter;
import me.mapit.honda.Presenters.InformationPresenter;
import me.mapit.honda.Presenters.LoginPresenter;
import me.mapit.honda.Presenters.MaintenancePlanPresenter;
import me.mapit.honda.Presenters.MaintenancePresenter;
import me.mapit.honda.Presenters.PaymentPresenter;
import me.mapit.honda.Presenters.PaymentSelectionPresenter;
import me.mapit.honda.Presenters.SignupPresenter;
import me.mapit.honda.Presenters.UpdateServicePresenter;
import me.mapit.honda.Presenters.WelcomePresenter;
import me.mapit.honda.activity.AccountActivity;
import me.mapit.honda.activity.AccountActivity_MembersInjector;
import me.mapit.honda.activity.AlertCenterActivity;
import me.mapit.honda.activity.AlertCenterActivity_MembersInjector;
import me.mapit.honda.activity.AppointmentActivity;
import me.mapit.honda.activity.AppointmentActivity_MembersInjector;
import me.mapit.honda.activity.DashboardActivity;
import me.mapit.honda.activity.DashboardActivity_MembersInjector;
import me.mapit.honda.activity.FeedbackActivity;
import me.mapit.honda.activity.FeedbackActivity_MembersInjector;
import me.mapit.honda.activity.GeofenceActivity;
import me.mapit.honda.activity.GeofenceActivity_MembersInjector;
import me.mapit.honda.activity.InformationActivity;
import me.mapit.honda.activity.InformationActivity_MembersInjector;
import me.mapit.honda.activity.LoginActivity;
import me.mapit.honda.activity.LoginActivity_MembersInjector;
import me.mapit.honda.activity.MaintenanceActivity;
import me.mapit.honda.activity.MaintenanceActivity_MembersInjector;
import me.mapit.honda.activity.MaintenancePlanActivity;
import me.mapit.honda.activity.MaintenancePlanActivity_MembersInjector;
import me.mapit.honda.activity.PaymentActivity;
import me.mapit.honda.activity.PaymentActivity_MembersInjector;
import me.mapit.honda.activity.PaymentSelectionActivity;
import me.mapit.honda.activity.PaymentSelectionActivity_MembersInjector;
import me.mapit.honda.activity.RoutesActivity;
import me.mapit.honda.activity.RoutesActivity_MembersInjector;
import me.mapit.honda.activity.RoutesDetailActivity;
import me.mapit.honda.activity.RoutesDetailActivity_MembersInjector;
import me.mapit.honda.activity.SignupActivity;
import me.mapit.honda.activity.SignupActivity_MembersInjector;
import me.mapit.honda.activity.UpdateServiceActivity;
import me.mapit.honda.activity.UpdateServiceActivity_MembersInjector;
import me.mapit.honda.activity.WelcomeActivity;
import me.mapit.honda.activity.WelcomeActivity_MembersInjector;
import me.mapit.honda.config.UserSettings;
import me.mapit.honda.services.Api;
import me.mapit.honda.services.ContainerApi;
import me.mapit.honda.services.DealerApi;
import me.mapit.honda.services.DevicesApi;
import me.mapit.honda.services.MessagingApi;
import me.mapit.honda.services.MyFirebaseMessagingService;
import me.mapit.honda.services.MyFirebaseMessagingService_MembersInjector;
import me.mapit.honda.services.SupervisorsApi;
import me.mapit.honda.services.VersionController;
import me.mapit.honda.services.VersionsApi;

import retrofit2.Retrofit;

/**
 * Each DaggerAppComponent instance owns its own caches, so two instances would hand out two
 * different presenters, Api objects and preference handles for the same screen; the app is
 * expected to keep one.
 */
@SuppressWarnings("unchecked")
public final class DaggerAppComponent implements AppComponent {
  /**
   * Every provider field is assigned exactly once, inside initialize during construction, and read
   * afterwards by the inject methods and by the inner payment subcomponents.
   */
  private Provider<Application> provideApplicationProvider;
  private Provider<SharedPreferences> providePreferencesProvider;

  private Provider<VersionController> provideVersionControllerProvider;

  private Provider<VersionsApi> providesVersionsApiProvider;

  private Provider<WelcomePresenter> provideWelcomePresenterProvider;

  private Provider<AccountPresenter> provideAccountPresenterProvider;

  private Provider<Api> provideApiProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<ContainerApi> providesContainerApiProvider;

  private Provider<DevicesApi> providesDevicesApiProvider;

  private Provider<MessagingApi> providesMessagingApiProvider;

  private Provider<UserSettings> provideUserSettingsProvider;

  private Provider<AlertCenterPresenter> provideAlertCenterPresenterProvider;

  private Provider<GeofencePresenter> provideGeofencePresenterProvider;

  private Provider<SignupPresenter> provideSignupPresenterProvider;

  private Provider<SupervisorsApi> providesSupervisorsApiProvider;

  private Provider<DatabaseReference> provideFirebaseProvider;

  private Provider<DashboardPresenter> provideDashboardPresenterProvider;

  private Provider<InformationPresenter> provideInformationPresenterProvider;

  private Provider<LoginPresenter> provideLoginPresenterProvider;

  private Provider<MaintenancePresenter> provideMaintenancePresenterProvider;

  private Provider<MaintenancePlanPresenter> provideMaintenancePlanPresenterProvider;

  private Provider<DealerApi> providesDealerApiProvider;

  private Provider<AppointmentPresenter> provideAppointmentPresenterProvider;

  private Provider<UpdateServicePresenter> provideUpdateServicePresenterProvider;

  private Provider<FeedbackPresenter> provideFeedbackPresenterProvider;

  private Provider<Stripe> provideStripeProvider;

  /**
   * Only Builder.build calls this constructor, and it does so only after checking that the app and
   * net modules are present and filling in a default Firebase module.
   */
  private DaggerAppComponent(AppModule appModuleParam, NetModule netModuleParam,
      FirebaseModule firebaseModuleParam) {
    initialize(appModuleParam, netModuleParam, firebaseModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each factory's create call captures the current value of the provider fields passed to it, so
   * a provider must be assigned before any line that passes it on; a field assigned later would be
   * captured as null and fail on the first get(). Nothing is built here: objects are only created
   * when get() is first called.
   */
  private void initialize(final AppModule appModuleParam, final NetModule netModuleParam,
      final FirebaseModule firebaseModuleParam) {

    // The Application provider comes first because most network and presenter bindings below take
    // it as an input.
    this.provideApplicationProvider = DoubleCheck.provider((Provider) (Provider)AppModule_ProvideApplicationFactory.create(appModuleParam));

    // VersionsApi is set up before the version controller because the next line passes this
    // provider into the controller's factory.
    this.providesVersionsApiProvider = DoubleCheck.provider((Provider) (Provider)NetModule_ProvidesVersionsApiFactory.create(netModuleParam, provideApplicationProvider));

    this.provideVersionControllerProvider = DoubleCheck.provider((Provider) (Provider)AppModule_ProvideVersionControllerFactory.create(appModuleParam, providesVersionsApiProvider));

    this.providePreferencesProvider = DoubleCheck.provider((Provider) (Provider)NetModule_ProvidePreferencesFactory.create(netModuleParam, provideApplicationProvider));

    // The welcome presenter receives the same cached VersionController that the dashboard
    // presenter gets further down, since both read this one provider.
    this.provideWelcomePresenterProvider = DoubleCheck.provider((Provider) (Provider)AppModule_ProvideWelcomePresenterFactory.create(appModuleParam, provideVersionControllerProvider, providePreferencesProvider));

    this.provideGsonProvider = DoubleCheck.provider((Provider) (Provider)NetModule_ProvideGsonFactory.create(netModuleParam));

    // Retrofit depends on Gson and the Application, so both of those providers must already be
    // assigned; Api in turn is built from this Retrofit.
    this.provideRetrofitProvider = DoubleCheck.provider((Provider) (Provider)NetModule_ProvideRetrofitFactory.create(netModuleParam, provideGsonProvider, provideApplicationProvider));

    this.provideApiProvider = DoubleCheck.provider((Provider) (Provider)NetModule_ProvideApiFactory.create(netModuleParam, provideRetrofitProvider));

    // Account, signup, login, maintenance and update-service presenters all take the same pair of
    // cached Api and SharedPreferences objects.
    this.provideAccountPresenterProvider = DoubleCheck.provider((Provider) (Provider)AppModule_ProvideAccountPresenterFactory.create(appModuleParam, provideApiProvider, providePreferencesProvider));

    this.providesContainerApiProvider = DoubleCheck.provider((Provider) (Provider)NetModule_ProvidesContainerApiFactory.create(netModuleParam, provideApplicationProvider));

    this.providesDevicesApiProvider = DoubleCheck.provider((Provider) (Provider)NetModule_ProvidesDevicesApiFactory.create(netModuleParam, provideApplicationProvider));

    this.providesMessagingApiProvider = DoubleCheck.provider((Provider) (Provider)NetModule_ProvidesMessagingApiFactory.create(netModuleParam, provideApplicationProvider));

    // UserSettings is built from the Api, the preferences, the messaging API and the Application;
    // it needs those four providers assigned above and is itself shared by the alert-center
    // presenter and DashboardActivity.
    this.provideUserSettingsProvider = DoubleCheck.provider((Provider) (Provider)AppModule_ProvideUserSettingsFactory.create(appModuleParam, provideApiProvider, providePreferencesProvider, providesMessagingApiProvider, provideApplicationProvider));

    // The alert-center presenter has the widest set of inputs, eight in all, so it must come after
    // every one of those providers, including UserSettings just above.
    this.provideAlertCenterPresenterProvider = DoubleCheck.provider((Provider) (Provider)AppModule_ProvideAlertCenterPresenterFactory.create(appModuleParam, provideApiProvider, providesContainerApiProvider, providesDevicesApiProvider, providesMessagingApiProvider, providePreferencesProvider, provideUserSettingsProvider, provideApplicationProvider));

    this.provideGeofencePresenterProvider = DoubleCheck.provider((Provider) (Provider)AppModule_ProvideGeofencePresenterFactory.create(appModuleParam, providesContainerApiProvider, providePreferencesProvider));

    this.provideSignupPresenterProvider = DoubleCheck.provider((Provider) (Provider)AppModule_ProvideSignupPresenterFactory.create(appModuleParam, provideApiProvider, providePreferencesProvider));

    this.providesSupervisorsApiProvider = DoubleCheck.provider((Provider) (Provider)NetModule_ProvidesSupervisorsApiFactory.create(netModuleParam, provideApplicationProvider));

    // The Firebase module is never null here because build() substitutes a default instance when
    // none was supplied.
    this.provideFirebaseProvider = DoubleCheck.provider((Provider) (Provider)FirebaseModule_ProvideFirebaseFactory.create(firebaseModuleParam));

    // The dashboard presenter combines the main Api, the supervisors API, preferences, the
    // Firebase reference and the version controller, all of which must already be assigned.
    this.provideDashboardPresenterProvider = DoubleCheck.provider((Provider) (Provider)AppModule_ProvideDashboardPresenterFactory.create(appModuleParam, provideApiProvider, providesSupervisorsApiProvider, providePreferencesProvider, provideFirebaseProvider, provideVersionControllerProvider));

    this.provideInformationPresenterProvider = DoubleCheck.provider((Provider) (Provider)AppModule_ProvideInformationPresenterFactory.create(appModuleParam, provideApiProvider, providesContainerApiProvider, providePreferencesProvider, provideApplicationProvider));

    this.provideLoginPresenterProvider = DoubleCheck.provider((Provider) (Provider)AppModule_ProvideLoginPresenterFactory.create(appModuleParam, provideApiProvider, providePreferencesProvider));

    this.provideMaintenancePresenterProvider = DoubleCheck.provider((Provider) (Provider)AppModule_ProvideMaintenancePresenterFactory.create(appModuleParam, provideApiProvider, providePreferencesProvider));

    this.provideMaintenancePlanPresenterProvider = DoubleCheck.provider((Provider) (Provider)AppModule_ProvideMaintenancePlanPresenterFactory.create(appModuleParam, provideApiProvider, providePreferencesProvider));

    this.providesDealerApiProvider = DoubleCheck.provider((Provider) (Provider)NetModule_ProvidesDealerApiFactory.create(netModuleParam, provideApplicationProvider));

    // The appointment presenter is the only consumer of the dealer API, which is why that provider
    // is assigned on the line just before it.
    this.provideAppointmentPresenterProvider = DoubleCheck.provider((Provider) (Provider)AppModule_ProvideAppointmentPresenterFactory.create(appModuleParam, provideApiProvider, providesDealerApiProvider, providePreferencesProvider));

    this.provideUpdateServicePresenterProvider = DoubleCheck.provider((Provider) (Provider)AppModule_ProvideUpdateServicePresenterFactory.create(appModuleParam, provideApiProvider, providePreferencesProvider));

    this.provideFeedbackPresenterProvider = DoubleCheck.provider((Provider) (Provider)AppModule_ProvideFeedbackPresenterFactory.create(appModuleParam, providesMessagingApiProvider, providePreferencesProvider));

    // Stripe is assigned last; it is read only by the payment subcomponent, both inside its
    // presenter and directly by PaymentActivity.
    this.provideStripeProvider = DoubleCheck.provider((Provider) (Provider)NetModule_ProvideStripeFactory.create(netModuleParam, provideApplicationProvider));
  }

  @Override
  public Application application() {
    // The first call runs AppModule's application binding; every later call returns the same
    // cached Application.
    return provideApplicationProvider.get();
  }

  /**
   * Each public inject method delegates to a private helper that fills the target's fields; the
   * helper returns the instance, but these callers discard it.
   */
  @Override
  public void inject(App application) {
  }

  @Override
  public void inject(WelcomeActivity welcomeActivity) {
    injectWelcomeActivity(welcomeActivity);
  }

  @Override
  public void inject(AccountActivity accountActivity) {
    injectAccountActivity(accountActivity);
  }

  @Override
  public void inject(AlertCenterActivity alertsActivity) {
    injectAlertCenterActivity(alertsActivity);
  }

  @Override
  public void inject(GeofenceActivity geofenceActivity) {
    injectGeofenceActivity(geofenceActivity);
  }

  @Override
  public void inject(SignupActivity signupActivity) {
    injectSignupActivity(signupActivity);
  }

  @Override
  public void inject(DashboardActivity dashboardActivity) {
    injectDashboardActivity(dashboardActivity);
  }

  @Override
  public void inject(RoutesActivity routesActivity) {
    injectRoutesActivity(routesActivity);
  }

  @Override
  public void inject(InformationActivity informationActivity) {
    injectInformationActivity(informationActivity);
  }

  @Override
  public void inject(LoginActivity loginActivity) {
    injectLoginActivity(loginActivity);
  }

  @Override
  public void inject(MaintenanceActivity maintenanceActivity) {
    injectMaintenanceActivity(maintenanceActivity);
  }

  @Override
  public void inject(MaintenancePlanActivity maintenancePlanActivity) {
    injectMaintenancePlanActivity(maintenancePlanActivity);
  }

  @Override
  public void inject(AppointmentActivity appointmentActivity) {
    injectAppointmentActivity(appointmentActivity);
  }

  @Override
  public void inject(UpdateServiceActivity updateServiceActivity) {
    injectUpdateServiceActivity(updateServiceActivity);
  }

  @Override
  public void inject(RoutesDetailActivity routesDetailActivity) {
    injectRoutesDetailActivity(routesDetailActivity);
  }

  @Override
  public void inject(FeedbackActivity feedbackActivity) {
    injectFeedbackActivity(feedbackActivity);
  }

  @Override
  public void inject(MyFirebaseMessagingService myFirebaseMessagingService) {
    injectMyFirebaseMessagingService(myFirebaseMessagingService);
  }

  @Override
  public PaymentComponent.Builder paymentComponentBuilder() {
    return new PaymentComponentBuilder();
  }

  @Override
  public PaymentSelectionComponent.Builder paymentSelectionComponentBuilder() {
    return new PaymentSelectionComponentBuilder();
  }

  private WelcomeActivity injectWelcomeActivity(WelcomeActivity instance) {
    // The first get() builds the presenter; any later WelcomeActivity, including one recreated
    // after rotation, receives the same presenter object, so any state it holds carries over.
    WelcomeActivity_MembersInjector.injectWelcomePresenter(instance, provideWelcomePresenterProvider.get());
    return instance;
  }

  private AccountActivity injectAccountActivity(AccountActivity instance) {
    AccountActivity_MembersInjector.injectAccountPresenter(instance, provideAccountPresenterProvider.get());
    return instance;
  }

  private AlertCenterActivity injectAlertCenterActivity(AlertCenterActivity instance) {
    // The presenter is handed over through the injector's alerts-presenter setter, and its first
    // get() triggers construction of UserSettings and the other inputs if they are not cached yet.
    AlertCenterActivity_MembersInjector.injectAlertsPresenter(instance, provideAlertCenterPresenterProvider.get());
    return instance;
  }

  private GeofenceActivity injectGeofenceActivity(GeofenceActivity instance) {
    GeofenceActivity_MembersInjector.injectGeofencePresenter(instance, provideGeofencePresenterProvider.get());
    return instance;
  }

  private SignupActivity injectSignupActivity(SignupActivity instance) {
    SignupActivity_MembersInjector.injectSignupPresenter(instance, provideSignupPresenterProvider.get());
    return instance;
  }

  /**
   * The dashboard is the only screen that receives three objects: its presenter plus the Api and
   * UserSettings directly.
   */
  private DashboardActivity injectDashboardActivity(DashboardActivity instance) {
    DashboardActivity_MembersInjector.injectDashboardPresenter(instance, provideDashboardPresenterProvider.get());
    // This Api is the same object the dashboard presenter already holds, since both come from one
    // cached provider; getting the presenter first has already created it.
    DashboardActivity_MembersInjector.injectApi(instance, provideApiProvider.get());
    DashboardActivity_MembersInjector.injectUserSettings(instance, provideUserSettingsProvider.get());
    return instance;
  }

  /**
   * The routes screens receive only the Api and no presenter.
   */
  private RoutesActivity injectRoutesActivity(RoutesActivity instance) {
    RoutesActivity_MembersInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  private InformationActivity injectInformationActivity(InformationActivity instance) {
    InformationActivity_MembersInjector.injectInformationPresenter(instance, provideInformationPresenterProvider.get());
    return instance;
  }

  private LoginActivity injectLoginActivity(LoginActivity instance) {
    LoginActivity_MembersInjector.injectLoginPresenter(instance, provideLoginPresenterProvider.get());
    return instance;
  }

  private MaintenanceActivity injectMaintenanceActivity(MaintenanceActivity instance) {
    MaintenanceActivity_MembersInjector.injectPresenter(instance, provideMaintenancePresenterProvider.get());
    return instance;
  }

  private MaintenancePlanActivity injectMaintenancePlanActivity(MaintenancePlanActivity instance) {
    MaintenancePlanActivity_MembersInjector.injectPresenter(instance, provideMaintenancePlanPresenterProvider.get());
    return instance;
  }

  private AppointmentActivity injectAppointmentActivity(AppointmentActivity instance) {
    AppointmentActivity_MembersInjector.injectPresenter(instance, provideAppointmentPresenterProvider.get());
    return instance;
  }

  private UpdateServiceActivity injectUpdateServiceActivity(UpdateServiceActivity instance) {
    UpdateServiceActivity_MembersInjector.injectPresenter(instance, provideUpdateServicePresenterProvider.get());
    return instance;
  }

  private RoutesDetailActivity injectRoutesDetailActivity(RoutesDetailActivity instance) {
    RoutesDetailActivity_MembersInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  private FeedbackActivity injectFeedbackActivity(FeedbackActivity instance) {
    FeedbackActivity_MembersInjector.injectFeedbackPresenter(instance, provideFeedbackPresenterProvider.get());
    return instance;
  }

  private MyFirebaseMessagingService injectMyFirebaseMessagingService(
      MyFirebaseMessagingService instance) {
    // The messaging service shares the Api instance used by the activities, so any state held in
    // that object is common to both.
    MyFirebaseMessagingService_MembersInjector.injectApi(instance, provideApiProvider.get());
    return instance;
  }

  /**
   * Collects the modules for the root component; appModule and netModule are mandatory, while
   * firebaseModule is optional.
   */
  public static final class Builder {
    private AppModule appModule;

    private NetModule netModule;

    private FirebaseModule firebaseModule;

    private Builder() {
    }

    /**
     * A missing app or net module fails here with an IllegalStateException naming the module's
     * class, rather than later when a provider is first used.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (netModule == null) {
        throw new IllegalStateException(NetModule.class.getCanonicalName() + " must be set");
      }
      if (firebaseModule == null) {
        // When no Firebase module was given, a fresh default instance is used, so callers may skip
        // firebaseModule(...) entirely.
        this.firebaseModule = new FirebaseModule();
      }
      return new DaggerAppComponent(appModule, netModule, firebaseModule);
    }

    public Builder appModule(AppModule appModule) {
      // A null argument fails at once in the setter with a NullPointerException, not at build();
      // calling a setter twice keeps only the last module.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder netModule(NetModule netModule) {
      this.netModule = Preconditions.checkNotNull(netModule);
      return this;
    }

    public Builder firebaseModule(FirebaseModule firebaseModule) {
      this.firebaseModule = Preconditions.checkNotNull(firebaseModule);
      return this;
    }
  }

  /**
   * The class is non-static so that the component it builds can reach the outer component's cached
   * providers.
   */
  private final class PaymentComponentBuilder implements PaymentComponent.Builder {
    private PaymentModule paymentModule;

    private PaymentComponentBuilder() {
    }

    @Override
    public PaymentComponent build() {
      if (paymentModule == null) {
        throw new IllegalStateException(PaymentModule.class.getCanonicalName() + " must be set");
      }
      // Every build() creates a new PaymentComponentImpl, and with it a new presenter provider.
      return new PaymentComponentImpl(paymentModule);
    }

    @Override
    public PaymentComponentBuilder paymentModule(PaymentModule paymentModule) {
      this.paymentModule = Preconditions.checkNotNull(paymentModule);
      return this;
    }
  }

  private final class PaymentSelectionComponentBuilder implements PaymentSelectionComponent.Builder {
    private PaymentSelectionModule paymentSelectionModule;

    private PaymentSelectionComponentBuilder() {
    }

    @Override
    public PaymentSelectionComponent build() {
      if (paymentSelectionModule == null) {
        throw new IllegalStateException(PaymentSelectionModule.class.getCanonicalName() + " must be set");
      }
      return new PaymentSelectionComponentImpl(paymentSelectionModule);
    }

    @Override
    public PaymentSelectionComponentBuilder paymentSelectionModule(
        PaymentSelectionModule paymentSelectionModule) {
      this.paymentSelectionModule = Preconditions.checkNotNull(paymentSelectionModule);
      return this;
    }
  }

  /**
   * Each instance has its own presenter cache: building two payment components yields two
   * PaymentPresenters that share the single Api, preference and Stripe objects of the parent.
   */
  private final class PaymentComponentImpl implements PaymentComponent {
    private Provider<PaymentPresenter> providePaymentPresenterProvider;

    private PaymentComponentImpl(PaymentModule paymentModuleParam) {
      initialize(paymentModuleParam);
    }

    private void initialize(final PaymentModule paymentModuleParam) {

      // The presenter factory reads three providers from the enclosing component; they were all
      // assigned in the parent's constructor, so they are never null here.
      this.providePaymentPresenterProvider = DoubleCheck.provider((Provider) (Provider)PaymentModule_ProvidePaymentPresenterFactory.create(paymentModuleParam, provideApiProvider, providePreferencesProvider, provideStripeProvider));
    }

    @Override
    public void inject(PaymentActivity paymentActivity) {
      injectPaymentActivity(paymentActivity);
    }

    private PaymentActivity injectPaymentActivity(PaymentActivity instance) {
      PaymentActivity_MembersInjector.injectPresenter(instance, providePaymentPresenterProvider.get());
      // The Stripe object injected here is the same one the presenter received, because both come
      // from the parent's cached provider.
      PaymentActivity_MembersInjector.injectStripe(instance, provideStripeProvider.get());
      return instance;
    }
  }

  /**
   * Structured like the payment subcomponent: one presenter cached per instance, with everything
   * else borrowed from the parent.
   */
  private final class PaymentSelectionComponentImpl implements PaymentSelectionComponent {
    private Provider<PaymentSelectionPresenter> providePaymentSelectionPresenterProvider;

    private PaymentSelectionComponentImpl(PaymentSelectionModule paymentSelectionModuleParam) {
      initialize(paymentSelectionModuleParam);
    }

    private void initialize(final PaymentSelectionModule paymentSelectionModuleParam) {

      this.providePaymentSelectionPresenterProvider = DoubleCheck.provider((Provider) (Provider)PaymentSelectionModule_ProvidePaymentSelectionPresenterFactory.create(paymentSelectionModuleParam, provideApiProvider, providePreferencesProvider));
    }

    @Override
    public void inject(PaymentSelectionActivity paymentSelectionActivity) {
      injectPaymentSelectionActivity(paymentSelectionActivity);
    }

    private PaymentSelectionActivity injectPaymentSelectionActivity(
        PaymentSelectionActivity instance) {
      // The activity gets its presenter and also the same Api and SharedPreferences objects that
      // the presenter was built with.
      PaymentSelectionActivity_MembersInjector.injectPresenter(instance, providePaymentSelectionPresenterProvider.get());
      PaymentSelectionActivity_MembersInjector.injectApi(instance, provideApiProvider.get());
      PaymentSelectionActivity_MembersInjector.injectPrefs(instance, providePreferencesProvider.get());
      return instance;
    }
  }
}
