/*
 * Runs the dashboard screen's data flow: it loads the supervisor's containers and profile over Rx
 * calls, keeps containers by key in an ordered map, and forwards results and errors to the
 * attached view on the main thread. After the containers arrive, subscribeToFirebase attaches one
 * realtime listener per container key, and each update is written into that container's info
 * field. setView must run before any request, because every callback uses the view. getUser must
 * succeed before the newsletter, consent and supervisor-id methods run, since they read
 * GlobalScope.currentUser with a non-null assertion.
 */
package me.mapit.honda.Presenters

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.google.android.gms.maps.model.LatLngBounds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.LinkedHashMap

import me.mapit.honda.ObjectsKotlin.SupervisorExtra
import me.mapit.honda.ObjectsKotlin.SupervisorRating
import me.mapit.honda.ObjectsKotlin.SupervisorsResponse
import me.mapit.honda.ObjectsKotlin.UserPreferences
import me.mapit.honda.config.Config
import me.mapit.honda.config.GlobalScope
import me.mapit.honda.config.MapitEnums
import me.mapit.honda.contracts.DashboardContract
import me.mapit.honda.fbobjects.FbDevice
import me.mapit.honda.objects.Container
import me.mapit.honda.services.Api
import me.mapit.honda.services.SupervisorsApi
import me.mapit.honda.services.VersionController
import me.mapit.honda.util.ApiUtil

import retrofit2.HttpException

class DashboardPresenter(
	private val api: Api,
	private val supervisorsApi: SupervisorsApi,
	private val sharedPreferences: SharedPreferences,
	private val firebaseDatabase: DatabaseReference,
	private val versionController: VersionController
) : DashboardContract.Presenter {

	/**
	 * Keyed by container key and kept in insertion order, so marker drawing and iteration follow
	 * the server's order. Because LinkedHashMap extends HashMap, the cast in getContainersMap
	 * succeeds.
	 */
	private val containersMap: MutableMap<String, Container> = LinkedHashMap()

	/**
	 * Lateinit, so any callback that fires before setView throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var dashboardView: DashboardContract.View

	override fun setView(dashboardView: DashboardContract.View) {
		this.dashboardView = dashboardView
	}

	override fun getContainers() {

		// The map is cleared before the request, so it stays empty if the call fails, and a
		// refresh never keeps containers the server no longer returns.
		containersMap.clear()

		api.getContainersRx(sharedPreferences.getString("token", ""), "connect")
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				Consumer { containers ->
					for (container in containers) {
						// A later container with the same key replaces the earlier one, so the map
						// may hold fewer entries than the list passed to the view.
						containersMap[container.key] = container
					}
					dashboardView.onContainersReceived(containers)
				},
				Consumer { error ->
					if (error is HttpException) {
						dashboardView.onContainersReceivedError(error.code(), error.message())
					} else {
						// Errors that are not HTTP errors carry no status code, so null is passed
						// for the code.
						dashboardView.onContainersReceivedError(null, error.message ?: "unknown")
					}
					Log.e("Error", error.message ?: "Error getting containers")
				}
			)
	}

	override fun getUser() {
		api.getSupervisorRx(sharedPreferences.getString("token", ""))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				Consumer { supervisor ->
					GlobalScope.currentUser = supervisor
					// Uses the same "s-" prefixed id format that subscribeToNewsletter sends as
					// the user path.
					FirebaseCrashlytics.getInstance().setUserId("s-${supervisor.id}")
					// Initials are the first character of the name and surname. An empty detail
					// gives an empty initial rather than throwing, for example "Ana" gives "A" and
					// "" gives "".
					val name = supervisor.getSupervisorDetail(MapitEnums.Companion.SupervisorData.NAME)
					val surname = supervisor.getSupervisorDetail(MapitEnums.Companion.SupervisorData.SURNAME)

					dashboardView.onUserReceived(
						supervisor.id, supervisor.login,
						name, surname,
						if (name.isNotEmpty()) name.substring(0, 1) else "",
						if (surname.isNotEmpty()) surname.substring(0, 1) else "",
						supervisor.verified
					)
				},
				Consumer { error ->
					if (error is HttpException) {
						dashboardView.onUserReceivedError(error.code(), error.message())
					} else {
						dashboardView.onUserReceivedError(null, error.message ?: "unknown")
					}
					Log.e("Error", error.message ?: "Error getting containers")
				}
			)
	}

	override fun getTotalContainers(): Int
		= containersMap.size

	override fun getContainersMap(): HashMap<String, Container> = containersMap as HashMap<String, Container>

	override fun getCameraBounds(): LatLngBounds
		{
			// Only containers that already have a marker are included. build() needs at least one
			// included point, so drawAllmarkers must have produced at least one marker first.
			val builder = LatLngBounds.Builder()
			for ((_, value) in containersMap) {
				if (value.marker != null) {
					builder.include(value.marker!!.position)
				}
			}
			return builder.build()
		}

	/** The listener registered for each container key, removed before the next subscription. */
	private val firebaseListeners: MutableMap<String, ValueEventListener> = HashMap()

	override fun subscribeToFirebase() {
		// Listeners from the previous call are detached first, so repeated calls do not stack
		// duplicate listeners on the same child.
		for ((key, listener) in firebaseListeners) firebaseDatabase.child(key).removeEventListener(listener)
		firebaseListeners.clear()
		// Subscribes only to keys present now, so call this after getContainers has filled the
		// map.
		for ((key) in containersMap) {
			firebaseListeners[key] = firebaseDatabase.child(key).addValueEventListener(object : ValueEventListener {
				override fun onDataChange(snapshot: DataSnapshot) {
					try {
						// snapshot.key is the child key that was subscribed to. If that container
						// has since been removed from the map, the assertion throws and the catch
						// below logs the error.
						with(containersMap[snapshot.key]!!) {
							info = snapshot.getValue(FbDevice::class.java)
							dashboardView.notifyDatasetChanged()
							dashboardView.onFirebaseContainerLoaded(containersMap[snapshot.key]!!)
						}
					} catch (e: Exception) {
						Log.e("DashboardPresenter", "Error ${e.message}")
					}
				}

				override fun onCancelled(error: DatabaseError) {
					Log.e("Firebase", "Cancelled")
				}
			})
		}
	}

	override fun drawAllmarkers() {
		for ((_, value) in containersMap) {
			// The flag is read for each container, so when it is false no marker is drawn at all.
			if (Config.updateMarkers) {
				dashboardView.drawMarker(value)
			}
		}
	}

	/**
	 * Resets every drawn container to the overview state: the marker and circle are visible, the
	 * info window is closed, detail mode is off, and the icon is recomputed for the non-detail
	 * state.
	 */
	override fun showAllmarkers() {
		for ((key, value) in containersMap) {
			if (value.marker != null) {
				value.marker!!.isVisible = true
				value.setCircleVisible(true)
				value.marker!!.hideInfoWindow()
				value.isDetail = false
				value.marker!!.setIcon(Config.getStatus(value, value.isDetail))
			}
		}
	}

	/**
	 * Returns null for an unknown key instead of throwing.
	 */
	override fun getContainer(key: String): Container? = if (containersMap.containsKey(key)) containersMap[key] else null

	override fun setContainer(key: String, container: Container) {
		containersMap[key] = container
	}

	override fun logout() {
	}

	override fun sendSupervisorExtras(serial: String, appVersion: String, vendor: String, model: String, osVersion: String) {
		val supervisorExtra = SupervisorExtra(appVersion, "Android", vendor, model, osVersion)
		api.sendSupervisorExtras("connect", sharedPreferences.getString("token", ""), serial, supervisorExtra)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				{ Log.d("DashboardPResenter", "Data sent") },
				{ Log.e("DashboardPresenter", "Error") }
			)
	}

	override fun sendSupervisorRating(stars: Int, comment: String) {
		// An empty comment is sent as null, so only stars are submitted.
		val comentario = if (comment.isEmpty()) null else comment
		api.sendSupervisorRatings(
			"connect",
			sharedPreferences.getString("token", ""),
			SupervisorRating(stars, comentario)
		)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				{ Log.d("DashboardPResenter", "Rating sent") },
				{ Log.e("DashboardPresenter", "Error") }
			)
	}

	override fun subscribeToNewsletter(dia: Dialog, consent: Boolean) {
		ApiUtil.subscribe(
			supervisorsApi.patchUser(
				sharedPreferences.getString("token", ""),
				"s-${GlobalScope.currentUser!!.id}",
				SupervisorsResponse(UserPreferences(consent), null)
			),
			{
				// Only 204 counts as success. Any other code is logged and not surfaced to the
				// view.
				if (it.code() == 204) {
					Log.d("subscribeToNewsletter", "Subscribe to news letter")
				} else {
					Log.d("subscribeToNewsletter", "${it.code()} : ${it.message()}")
				}
			},
			{
				Log.e("subscribeToNewsletter", it.message, it)
			}
		)
	}

	override fun getSupervisorId(): String = GlobalScope.currentUser!!.id

	override fun getSupervisorLogin(): String = GlobalScope.currentUser!!.login

	override fun loadUserConsent() {
		ApiUtil.subscribe(
			supervisorsApi.getSupervisor(sharedPreferences.getString("token", ""), GlobalScope.currentUser!!.id),
			{ supervisorResponse ->
				if (supervisorResponse.preferences?.optInComms == null) {
					dashboardView.showConsentDialog()
				}
			},
			{
				Log.e("getSupervisor", it.message, it)
			}
		)
	}

	override fun checkVersion(context: Context) {
		versionController.fetchUpdateAvailable(context)
	}
}
