package me.mapit.honda.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.mapit.honda.Presenters.GeofencePresenter;

public final class GeofenceActivity_MembersInjector implements MembersInjector<GeofenceActivity> {
  private final Provider<GeofencePresenter> geofencePresenterProvider;

  public GeofenceActivity_MembersInjector(
      Provider<GeofencePresenter> geofencePresenterProvider) {
    this.geofencePresenterProvider = geofencePresenterProvider;
  }

  public static MembersInjector<GeofenceActivity> create(
      Provider<GeofencePresenter> geofencePresenterProvider) {
    return new GeofenceActivity_MembersInjector(geofencePresenterProvider);
  }

  @Override
  public void injectMembers(GeofenceActivity instance) {
    injectGeofencePresenter(instance, geofencePresenterProvider.get());
  }

  public static void injectGeofencePresenter(GeofenceActivity instance, GeofencePresenter geofencePresenter) {
    instance.geofencePresenter = geofencePresenter;
  }
}
