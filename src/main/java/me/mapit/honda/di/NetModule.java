package me.mapit.honda.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.stripe.android.Stripe;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import me.mapit.honda.App;
import me.mapit.honda.config.Config;
import me.mapit.honda.services.Api;
import me.mapit.honda.services.ContainerApi;
import me.mapit.honda.services.DealerApi;
import me.mapit.honda.services.DevicesApi;
import me.mapit.honda.services.MessagingApi;
import me.mapit.honda.services.OkHttpsClientCustom;
import me.mapit.honda.services.SupervisorsApi;
import me.mapit.honda.services.VersionsApi;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides the network clients and the app's SharedPreferences. Api is served from apiUrl, the
 * container, device, messaging, supervisor and dealer services from servicesUrl and the version
 * file from assetsUrl. The system property "mapit.backend", when set, replaces all three URLs.
 */
@Module
public class NetModule {
    String apiUrl;
    String servicesUrl;
    String assetsUrl;

    public NetModule(String apiUrl, String servicesUrl, String assetsUrl) {
        String backend = System.getProperty("mapit.backend");
        this.apiUrl = backend != null ? backend : apiUrl;
        this.servicesUrl = backend != null ? backend : servicesUrl;
        this.assetsUrl = backend != null ? backend : assetsUrl;

        // The static clients that Java and Kotlin code reach through Config are built by the same
        // providers as the graph's.
        Application application = App.Companion.applicationContext();
        Config.apiService = provideApi(provideRetrofit(provideGson(), application));
        Config.messagingApiService = providesMessagingApi(application);
    }

    /**
     * Lenient parsing; dates are read and written as "dd-MM-yyyy - HH:mm".
     */
    @Provides @Singleton protected Gson provideGson() {
        return new GsonBuilder()
                .setLenient()
                .setDateFormat("dd-MM-yyyy - HH:mm")
                .create();
    }

    @Provides @Singleton protected Retrofit provideRetrofit(Gson gson, Application application) {
        return retrofit(apiUrl, gson, application);
    }

    @Provides @Singleton protected Api provideApi(Retrofit retrofit) {
        return retrofit.create(Api.class);
    }

    /**
     * The same file Config reads and writes.
     */
    @Provides @Singleton protected SharedPreferences providePreferences(Application application) {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    @Provides @Singleton protected VersionsApi providesVersionsApi(Application application) {
        return retrofit(assetsUrl, provideGson(), application).create(VersionsApi.class);
    }

    @Provides @Singleton protected ContainerApi providesContainerApi(Application application) {
        return retrofit(servicesUrl, provideGson(), application).create(ContainerApi.class);
    }

    @Provides @Singleton protected DevicesApi providesDevicesApi(Application application) {
        return retrofit(servicesUrl, provideGson(), application).create(DevicesApi.class);
    }

    @Provides @Singleton protected MessagingApi providesMessagingApi(Application application) {
        return retrofit(servicesUrl, provideGson(), application).create(MessagingApi.class);
    }

    @Provides @Singleton protected SupervisorsApi providesSupervisorsApi(Application application) {
        return retrofit(servicesUrl, provideGson(), application).create(SupervisorsApi.class);
    }

    @Provides @Singleton protected DealerApi providesDealerApi(Application application) {
        return retrofit(servicesUrl, provideGson(), application).create(DealerApi.class);
    }

    /**
     * No publishable key is held in the sources; an empty one is passed.
     */
    @Provides @Singleton protected Stripe provideStripe(Application application) {
        return new Stripe(application, "");
    }

    /**
     * Gson for bodies, RxJava 2 for the Observable methods (Call methods need no adapter).
     */
    private static Retrofit retrofit(String baseUrl, Gson gson, Context context) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(OkHttpsClientCustom.createClient(context))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                // Call callbacks on the main thread, as Retrofit does on Android (on a plain JVM it can't tell)
                .callbackExecutor(androidx.core.content.ContextCompat.getMainExecutor(context))
                .build();
    }
}
