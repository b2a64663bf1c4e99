/*
 * Supplies the app's presenters and a few shared services to a Dagger object graph. The module
 * holds the Application passed in at construction, and each @Provides method builds one object
 * from dependencies that Dagger resolves and passes in. Some outputs feed others inside this
 * module: UserSettings is an input to AlertCenterPresenter, and VersionController is an input to
 * both DashboardPresenter and WelcomePresenter, so Dagger builds those first. Under a
 * @Singleton-scoped component, each method's result is kept and reused, so every injection point
 * shares the same instance and whatever state it holds.
 */
package me.mapit.honda.di;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.firebase.database.DatabaseReference;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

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
import me.mapit.honda.Presenters.SignupPresenter;
import me.mapit.honda.Presenters.UpdateServicePresenter;
import me.mapit.honda.Presenters.WelcomePresenter;
import me.mapit.honda.config.UserSettings;
import me.mapit.honda.services.Api;
import me.mapit.honda.services.ContainerApi;
import me.mapit.honda.services.DealerApi;
import me.mapit.honda.services.DevicesApi;
import me.mapit.honda.services.MessagingApi;
import me.mapit.honda.services.SupervisorsApi;
import me.mapit.honda.services.VersionController;
import me.mapit.honda.services.VersionsApi;

/**
 * Defines all the classes that need to be provided in the scope of the app.
 */
@Module
public class AppModule {
    /**
     * Set once by the constructor and returned unchanged by provideApplication, which is the
     * binding that every Application-typed parameter below resolves to.
     */
    Application mApplication;

    /**
     * Accepts the concrete App but stores it as Application, which compiles only because App
     * extends Application.
     */
    public AppModule(App application) {
        mApplication = application;
    }

    @Provides @Singleton
    protected Application provideApplication() {
        return mApplication;
    }

    /**
     * Dagger resolves Api and SharedPreferences from the graph before calling this, and the
     * presenter receives them in the order declared.
     */
    @Provides @Singleton protected SignupPresenter provideSignupPresenter(Api api, SharedPreferences
            prefs){
        return new SignupPresenter(api,prefs);
    }

    @Provides @Singleton protected AccountPresenter provideAccountPresenter(Api api, SharedPreferences
            prefs){
        return new AccountPresenter(api,prefs);
    }

    /**
     * The constructor order differs from the parameter order here, with prefs first and api
     * second. Any change to either signature has to keep the arguments matched by type and
     * position.
     */
    @Provides @Singleton protected UserSettings provideUserSettings(Api api,
                                                           SharedPreferences prefs,
                                                           final MessagingApi messagingApi,
                                                           final Application application){
        return new UserSettings(prefs,api,messagingApi,application);
    }

    @Provides @Singleton protected VersionController provideVersionController(VersionsApi versionsApi){
        return new VersionController(versionsApi);
    }

    /**
     * Takes the UserSettings produced by provideUserSettings. Creating this presenter therefore
     * first builds UserSettings and its four inputs, if that has not happened yet. The seven
     * arguments pass through in declaration order.
     */
    @Provides @Singleton protected AlertCenterPresenter provideAlertCenterPresenter(Api api,
                                                                          final ContainerApi containerApi,
                                                                          DevicesApi devicesApi,
                                                                          MessagingApi messagingApi,
                                                                          SharedPreferences prefs,
                                                                          final UserSettings userSettings,
                                                                          final Application application){
        return new AlertCenterPresenter(api,containerApi,devicesApi,messagingApi,prefs,userSettings,application);
    }

    @Provides @Singleton protected GeofencePresenter provideGeofencePresenter(ContainerApi containerApi,
                                                                    SharedPreferences prefs){
        return new GeofencePresenter(containerApi,prefs);
    }

    /**
     * The Firebase DatabaseReference and the shared VersionController are passed straight through
     * with the three other inputs, in parameter order.
     */
    @Provides @Singleton protected DashboardPresenter provideDashboardPresenter(Api api,
                                                                      SupervisorsApi supervisorsApi,
                                                                      SharedPreferences prefs,
                                                                      DatabaseReference firebaseDatabase,
                                                                      VersionController versionController){
        return new DashboardPresenter(api,supervisorsApi,prefs,firebaseDatabase,versionController);
    }

    /**
     * Under singleton scope this receives the same VersionController instance as
     * DashboardPresenter. The constructor takes versionController before prefs.
     */
    @Provides @Singleton protected WelcomePresenter provideWelcomePresenter(VersionController
                                                                              versionController,
                                                                  SharedPreferences prefs){
        return new WelcomePresenter(versionController,prefs);
    }

    @Provides @Singleton protected LoginPresenter provideLoginPresenter(Api api, SharedPreferences prefs){
        return new LoginPresenter(api,prefs);
    }

    /**
     * Receives the module's Application, through the Application binding, as its last constructor
     * argument.
     */
    @Provides @Singleton protected InformationPresenter provideInformationPresenter(Api api,
                                                                          ContainerApi
                                                                                  containerApi,
                                                                          SharedPreferences prefs,
                                                                          final Application application){
        return new InformationPresenter(api,containerApi,prefs,application);
    }

    @Provides @Singleton protected FeedbackPresenter provideFeedbackPresenter(MessagingApi messagingApi,
                                                                    SharedPreferences prefs){
        return new FeedbackPresenter(messagingApi,prefs);
    }

    @Provides @Singleton protected MaintenancePresenter provideMaintenancePresenter(Api api, SharedPreferences
            prefs){
        return new MaintenancePresenter(api,prefs);
    }


    @Provides @Singleton protected MaintenancePlanPresenter
        provideMaintenancePlanPresenter(Api api, SharedPreferences prefs){
        return new MaintenancePlanPresenter(api,prefs);
    }

    /**
     * The only presenter in this module that takes DealerApi. Api, DealerApi and SharedPreferences
     * are passed in that order.
     */
    @Provides @Singleton protected AppointmentPresenter provideAppointmentPresenter(Api api, DealerApi dealerApi,
                                                                          SharedPreferences prefs){
        return new AppointmentPresenter(api,dealerApi,prefs);
    }

    /**
     * Like the other two-argument presenters, this one is given only Api and SharedPreferences.
     */
    @Provides @Singleton protected UpdateServicePresenter provideUpdateServicePresenter(Api api, SharedPreferences
            prefs){
        return new UpdateServicePresenter(api,prefs);
    }
}
