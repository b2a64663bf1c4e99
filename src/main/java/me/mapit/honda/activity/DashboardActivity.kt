/*
 * Runs the dashboard screen: it shows the user's containers on a map and in a list, picks which
 * layout is visible (welcome, verification, tutorial, add-device or main), and hosts the side
 * drawer links. Data goes through the injected DashboardPresenter: the activity asks it for the
 * user, the user callback asks for the containers, and the container callback sizes the list,
 * subscribes to Firebase and draws markers. Live updates then come back one container at a time
 * through onFirebaseContainerLoaded. A lot of state is shared through Config and GlobalScope, such
 * as the selected container key and whether the device info panel is open. The map must be ready
 * before containers arrive, because marker drawing uses the map stored in onMapReady.
 */
package me.mapit.honda.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.multidex.MultiDex
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.tabs.TabLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.onesignal.OneSignal

import java.text.SimpleDateFormat
import java.util.Date

import javax.inject.Inject

import kotlinx.coroutines.launch

import me.mapit.honda.App
import me.mapit.honda.BuildConfig
import me.mapit.honda.R
import me.mapit.honda.Presenters.DashboardPresenter
import me.mapit.honda.adapters.RecicleDeviceListAdapter
import me.mapit.honda.adapters.SliderAdapter
import me.mapit.honda.adapters.SliderFragment
import me.mapit.honda.adapters.WrapContentHeightViewPager
import me.mapit.honda.config.Config
import me.mapit.honda.config.ConfigUtil
import me.mapit.honda.config.Constants
import me.mapit.honda.config.GlobalScope
import me.mapit.honda.config.MapitEnums
import me.mapit.honda.config.UserSettings
import me.mapit.honda.contracts.DashboardContract
import me.mapit.honda.fbobjects.FbBattery
import me.mapit.honda.objects.Container
import me.mapit.honda.objects.PlatformPushDetail
import me.mapit.honda.objects.RefreshToken
import me.mapit.honda.objects.Service
import me.mapit.honda.services.Api
import me.mapit.honda.services.ImageHelper
import me.mapit.honda.services.NotificationChannelHelper
import me.mapit.honda.util.ActivityHelper
import me.mapit.honda.util.ApiUtil
import me.mapit.honda.util.Dialogs
import me.mapit.honda.util.UrlUtils

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The same instance serves as the presenter's view, the map-ready callback and the info-window
 * listener, so presenter results, map events and UI clicks all land here. onCreate also stores it
 * in Config.dashboardActivity, so other code can reach it while it exists.
 */
@Suppress("HasPlatformType")
class DashboardActivity : FragmentActivity(), GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback, DashboardContract.View {


    /**
     * Assigned only in onMapReady, so onContainersReceived, drawMarker and cameraShowAllDevices
     * all need the asynchronous map load from setupMap to have finished first.
     */
    lateinit var mMap: GoogleMap
    /**
     * Rebuilt with two slider pages on every onResume and set as the pager's adapter there.
     */
    lateinit var tutorial: SliderAdapter

    companion object {

        /**
         * Hides the main, welcome, verification and resend layouts and leaves only the slider
         * layout visible. It is static and takes the activity whose view tree holds those ids, so
         * code outside this class can switch the screen to the tutorial.
         */
        fun showTutorial(context: Activity) {

            val welcomeLayout = context.findViewById(com.mapitapp.R.id.dashboard_layout_welcome) as RelativeLayout
            val verifiedlayout = context.findViewById(com.mapitapp.R.id.dashboard_layout_verified) as RelativeLayout
            val scrolllayout = context.findViewById(com.mapitapp.R.id.dashboard_layout_main) as LinearLayout
            val sliderslayout = context.findViewById(com.mapitapp.R.id.dashboard_layout_sliders) as RelativeLayout
            val resendLayout = context.findViewById(com.mapitapp.R.id.dashboard_layout_resend) as RelativeLayout

            scrolllayout.visibility = View.GONE
            welcomeLayout.visibility = View.GONE
            verifiedlayout.visibility = View.GONE
            sliderslayout.visibility = View.VISIBLE
            resendLayout.visibility = View.GONE
        }
    }

    /**
     * The device picture in the info panel. updateTimer assigns it during onCreate, and
     * onActivityResult reads it later to show a container's stored image.
     */
    private lateinit var imgDevice: ImageView

    /**
     * The injected fields are filled by the App component inject call in onCreate. Nothing that
     * uses them, such as setView or storeSound, may run before that call.
     */
    @Inject lateinit var dashboardPresenter: DashboardPresenter

    @Inject lateinit var userSettings: UserSettings

    @Inject lateinit var api: Api

    /**
     * Taken in onCreate from the application-wide instance and used to look up stored images by
     * container id.
     */
    lateinit var imageHelper: ImageHelper

    /**
     * Created in updateTimer on the main thread; onDestroy removes updater from it.
     */
    var timeHandler: Handler? = null

    var updater: Runnable? = null

    /**
     * Built once in initializeRecyclerList over the presenter's containers map.
     * notifyDatasetChanged and the marker click listener dereference it with !!, so both need the
     * list to have been initialized by a container load.
     */
    var mDevicesListAdapter: RecicleDeviceListAdapter? = null
    private var mLinearLayoutManager1: LinearLayoutManager? = null

    /**
     * Read by the directions button set up in onMapReady, which does nothing while this or its
     * marker is null.
     */
    var container_selected: Container? = null
    /**
     * True while the add-device form is open; onBackPressed checks it to close the form and show
     * the main layout again.
     */
    var isAddingDevice = false
    /**
     * Cleared by getContainers and onFirebaseContainerLoaded and set by cameraShowAllDevices, so
     * drawMarker moves the camera once per load and not on each later marker update.
     */
    private var devicesShownAlready = false
    /**
     * Set to true each time a container update arrives through onFirebaseContainerLoaded.
     */
    var updatedContainers = false
    /**
     * True when the loaded user is not verified. onContainersReceived then keeps the verification
     * layout in front, even when there are no containers.
     */
    private var showingValidationDialog = false
    /**
     * Starts true, so the first onResume loads the user. onPause clears it, so a resume that
     * follows a pause takes the else branch and only sets it back to true.
     */
    private var shouldUpdateMap = true
    /**
     * When true, onResume reloads the user whatever shouldUpdateMap says, and then clears it.
     */
    private var isInPaymentScreen = false

    /**
     * Joins the blocks of the device code while it is typed. attachDevice strips the same '-'
     * character before sending the code.
     */
    private val separator = '-'
    val MAX_RETRY_ATTEMPTS = 3

    /**
     * Asks for external storage read access, with request code 1, only after the
     * ALLOW_INTERNAL_STORAGE preference has been marked as seen, and only while that permission is
     * not yet granted.
     */
    private fun checkMyFirebaseError() {

        val isFirebaseStorageSeen = Config.hasBeenSeenBefore(this, "ALLOW_INTERNAL_STORAGE")

        if (!isFirebaseStorageSeen) return

        val readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults runs parallel to permissions, so the grant is found at the permission's
        // index. The contains check comes first, so indexOf never returns -1 here. On a grant, the
        // preference stored under the permission's name is removed.
        if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) &&
            grantResults[permissions.indexOf(Manifest.permission.READ_EXTERNAL_STORAGE)] == PackageManager.PERMISSION_GRANTED) {
            Config.removePreference(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Order matters here. The layout is set before any findViewById. Injection comes before
     * setView and before storeSound, which uses the injected api. setupMap starts the map load
     * that later feeds onMapReady.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        imageHelper = ImageHelper.getInstance(application)

        // In the flavor tested here, the add-device section of the drawer is hidden. Every other
        // flavor keeps that section and gets a different about label instead.
        if (BuildConfig.FLAVOR == "honda") {
            val layout = findViewById(R.id.dashboard_layout_add_device_section) as RelativeLayout
            layout.visibility = View.GONE
        } else (findViewById(R.id.drawer_text_about) as TextView).setText(R.string.lbl_about_m)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // A static reference to this activity, kept in Config for as long as Config holds it.
        Config.dashboardActivity = this

        // Inject dependencies through the App component
        (application as App).component.inject(this)
        // Registers this activity as the presenter's view, so callbacks such as onUserReceived and
        // onContainersReceived reach it.
        this.dashboardPresenter.setView(this)
        Log.i("fcm", "FCM token present: " + (Config.getPreferences(this, "fcmToken") != ""))

        // The saved notification tone is sent to the server again only once an FCM token has been
        // stored, since storeSound sends that token along with the tone.
        if (Config.getPreferences(this, "fcmToken") != "") {
            storeSound(Config.getPreferences(this, "notificationTone"))
        }
        ActivityHelper.sendFirebaseEvent(this, "OPEN_ACTIVITY_DASHBOARD", Config.selectedContainerId, "OPEN_ACTIVITY")

        (findViewById(R.id.drawer_username) as TextView).setTextColor(Color.WHITE)
        (findViewById(R.id.drawer_iv_profile) as ImageView).setColorFilter(resources.getColor(R.color.colorWhiteText))

        (findViewById(R.id.iv_animation) as ImageView).setBackgroundResource(R.drawable.loader_anim)
        (findViewById(R.id.iv_animation) as ImageView).post({
            (findViewById(R.id.iv_animation) as ImageView).background.let { (it as AnimationDrawable).start() }
        })

        // A layout manager that fills from the top. The device list receives its own layout
        // manager later, in initializeRecyclerList.
        mLinearLayoutManager1 = LinearLayoutManager(this)
        mLinearLayoutManager1!!.stackFromEnd = false
        (findViewById(R.id.list_devices) as RecyclerView).itemAnimator = DefaultItemAnimator()

        // Marks the first load; onResume clears the flag after its first user load.
        Config.isDashboardFirstLoad = true
        // The toolbar, the map and the info panel timer are set up before the click listeners.
        // updateTimer also assigns imgDevice, which onActivityResult relies on.
        setupToolbar()
        setupMap()
        updateTimer()


        // Shows the installed version name in the drawer. A missing package entry only prints the
        // stack trace and leaves the label as it is.
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            (findViewById(R.id.drawer_text_version) as TextView).text = getString(R.string.app_version, pInfo.versionName)
        }
        catch (e : PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        (findViewById(R.id.welcome_update_button) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Reloads the containers, which runs the layout choice in onContainersReceived
                // again.
                getContainers()
            }
        })
        (findViewById(R.id.laststep_button) as Button).setOnClickListener(object : View.OnClickListener {
            // Leaves the tutorial by hiding every overlay layout and showing the main layout.
            override fun onClick(p0: View?) {

                val resendLayout = findViewById(R.id.dashboard_layout_resend) as RelativeLayout
                resendLayout.visibility = View.GONE

                val welcomeLayout = findViewById(R.id.dashboard_layout_welcome) as RelativeLayout
                welcomeLayout.visibility = View.GONE

                val verifiedlayout = findViewById(R.id.dashboard_layout_verified) as RelativeLayout
                verifiedlayout.visibility = View.GONE

                val sliderslayout = findViewById(R.id.dashboard_layout_sliders) as RelativeLayout
                sliderslayout.visibility = View.GONE

                val scrolllayout = findViewById(R.id.dashboard_layout_main) as LinearLayout
                scrolllayout.visibility = View.VISIBLE
            }
        })
        (findViewById(R.id.welcome_send_button_verified) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Reloads the user so that onUserReceived recomputes showingValidationDialog from
                // the fresh verification state, and reloads the containers.
                loadUser()
                getContainers()
            }
        })
        (findViewById(R.id.welcome_send_button_resend_verified) as Button).setOnClickListener(object : View.OnClickListener {
            // Hides every layout, including the main one, until the reloaded user and containers
            // decide which layout to show again.
            override fun onClick(p0: View?) {

                val resendLayout = findViewById(R.id.dashboard_layout_resend) as RelativeLayout
                resendLayout.visibility = View.GONE

                val welcomeLayout = findViewById(R.id.dashboard_layout_welcome) as RelativeLayout
                welcomeLayout.visibility = View.GONE

                val sliderslayout = findViewById(R.id.dashboard_layout_sliders) as RelativeLayout
                sliderslayout.visibility = View.GONE

                val scrollLayout = findViewById(R.id.dashboard_layout_main) as LinearLayout
                scrollLayout.visibility = View.GONE

                loadUser()
                getContainers()
            }
        })

        (findViewById(R.id.welcome_update_button_verified) as Button).setOnClickListener(VerifyMailClickListener(this))

        (findViewById(R.id.drawer_layout_tos) as RelativeLayout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Opens the terms page in the in-app web view, passing the composed URL, a
                        // title and an event name as extras.
                        val intent = Intent(this@DashboardActivity, WebViewActivity::class.java)
                        val url = resources.getString(R.string.tos_url)
                        intent.putExtra("url", UrlUtils.composeUrl(url))
                        intent.putExtra("title", resources.getString(R.string.lbl_terms_and_conditions))
                        intent.putExtra("event", "OPEN_ACTIVITY_TERMSCONDITIONS")
                        startActivity(intent)
                    }
                })


        (findViewById(R.id.drawer_layout_legal_advice) as RelativeLayout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        val intent = Intent(this@DashboardActivity, WebViewActivity::class.java)
                        val url: String = resources.getString(R.string.privacy_url)
                        intent.putExtra("url", UrlUtils.composeUrl(url))
                        intent.putExtra( "title", resources.getString(R.string.lbl_legal_notice))
                        intent.putExtra("event", "OPEN_ACTIVITY_PRIVACY")
                        startActivity(intent)
                    }
                })

        (findViewById(R.id.drawer_layout_feedback) as RelativeLayout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Opens the feedback screen. The account entries below both open the same
                        // account screen.
                        val intent = Intent(this@DashboardActivity, FeedbackActivity::class.java)
                        startActivity(intent)
                    }
                })


        (findViewById(R.id.drawer_layout_faqs) as RelativeLayout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {

                        val intent = Intent(this@DashboardActivity, WebViewActivity::class.java)
                        // The FAQ page receives the user's name and login as URL parameters, both
                        // empty until the current user has loaded.
                        val urlWithParams = mutableMapOf(
                                "name" to (GlobalScope.currentUser?.getSupervisorDetail(MapitEnums.Companion.SupervisorData.NAME) ?: ""),
                                "email" to (GlobalScope.currentUser?.login ?: ""))

                        val url: String = resources.getString(R.string.faqs_url)

                        intent.putExtra("url", UrlUtils.composeUrl(url, urlWithParams))
                        intent.putExtra("title", resources.getString(R.string.lbl_faqs))
                        intent.putExtra("event", "OPEN_ACTIVITY_FAQS")
                        startActivity(intent)
                    }
                })


        (findViewById(R.id.drawer_rl_edit) as RelativeLayout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        startActivity(Intent(this@DashboardActivity, AccountActivity::class.java))
                    }
                })

        (findViewById(R.id.rl_drawer_top) as RelativeLayout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        startActivity(Intent(this@DashboardActivity, AccountActivity::class.java))
                    }
                })

        (findViewById(R.id.drawer_methods_tv) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(this@DashboardActivity, PaymentSelectionActivity::class.java)
                startActivity(intent)
            }
        })


        (findViewById(R.id.drawer_logout) as LinearLayout)
                .setOnClickListener(LogoutClickListener(this))


        (findViewById(R.id.drawer_add_device) as RelativeLayout)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Closes the drawer and switches to the add-device form with every field
                        // cleared and the required-fields notice hidden. isAddingDevice lets the
                        // back button return to the main layout.
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
                        isAddingDevice = true
                        (findViewById(R.id.dashboard_layout_add_device) as ScrollView).visibility = View.VISIBLE

                        val scrolllayout = findViewById(R.id.dashboard_layout_main) as LinearLayout
                        scrolllayout.visibility = View.GONE
                        val verifiedlayout = findViewById(R.id.dashboard_layout_verified) as RelativeLayout
                        verifiedlayout.visibility = View.GONE

                        (findViewById(R.id.tvAddWelcome) as TextView)
                                .setText(resources.getString(R.string.add_new_device_title))
                        (findViewById(R.id.dashboard_et_code) as EditText).setText("")
                        (findViewById(R.id.dashboard_et_modelo) as EditText).setText("")
                        (findViewById(R.id.dashboard_et_matricula) as EditText).setText("")
                        (findViewById(R.id.dashboard_et_kminiciales) as EditText).setText("")
                        (findViewById(R.id.tv_required_fields) as TextView).visibility = View.GONE
                    }
                })

        (findViewById(R.id.dashboard_add_button) as Button).setOnClickListener(object : View.OnClickListener {
            // Sends the typed code for an availability check, or shows the required-fields notice
            // when the field is empty.
            override fun onClick(p0: View?) { attachDevice() }
        })

        (findViewById(R.id.dashboard_et_code) as EditText).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {
                // changeText edits the Editable in place, which calls this watcher again. That
                // second pass finds the text already formatted and changes nothing, so the calls
                // stop there.
                changeText(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })


        // Walks the power-manager intents from Config and stops at the first one the package
        // manager can resolve. At most one drawer entry and one reminder dialog come from this
        // loop.
        val intents = Config.getPowerManagerIntents(applicationContext)
        for (intent in intents) {
            val result = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            if (!result.isEmpty()) {
                (findViewById(R.id.drawer_settings_power_saving) as RelativeLayout)
                        .visibility = View.VISIBLE

                // The reminder dialog appears on each create until the user ticks the never-remind
                // box and presses either button, which stores never.
                if (Config.getPreferences(this, "powerReminder") != "never") {
                    ActivityHelper.sendFirebaseEvent(this, "show_power_saving_popup", null, "pop_up")

                    MaterialDialog.Builder(this)
                            .title(resources.getString(R.string.DASHBOARD_POWER_SAVING_TITLE))
                            .content(resources.getString(R.string.DASHBOARD_POWER_SAVING_DESC))
                            .positiveText(resources.getString(R.string.DASHBOARD_POWER_SAVING_POSITIVE))
                            .negativeText(resources.getString(R.string.action_cancel))
                            .checkBoxPrompt(resources.getString(R.string.DASHBOARD_POWER_SAVING_NEVER_REMIND), false, null)
                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                    if (dialog.isPromptCheckBoxChecked)
                                        Config.savePreferences(this@DashboardActivity, "powerReminder", "never")

                                    // If starting the resolved intent throws
                                    // ActivityNotFoundException, an event is sent and an error
                                    // dialog explains it, instead of the exception escaping.
                                    try {
                                        this@DashboardActivity.startActivity(intent)
                                    } catch (e: ActivityNotFoundException) {
                                        ActivityHelper.sendFirebaseEvent(this@DashboardActivity, "show_power_saving_error_popup", null, "pop_up")
                                        MaterialDialog.Builder(this@DashboardActivity)
                                                .title(getResources().getString(R.string.dialog_reload_title))
                                                .content(getResources().getString(R.string.DASHBOARD_POWER_SAVING_ERROR_DESC))
                                                .positiveText(getResources().getString(R.string.dashboard_okay))
                                                .show()
                                    }
                                }
                            }).onNegative(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                    if (dialog.isPromptCheckBoxChecked)
                                        Config.savePreferences(this@DashboardActivity, "powerReminder", "never")
                                }
                            }).show()
                }

                (findViewById(R.id.drawer_settings_power_saving) as RelativeLayout)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                // Every exception from the drawer entry is recorded in
                                // Crashlytics. Only ActivityNotFoundException also shows the error
                                // dialog.
                                try {
                                    this@DashboardActivity.startActivity(intent)
                                } catch (e : Exception) {
                                    if (e is ActivityNotFoundException) {
                                        ActivityHelper.sendFirebaseEvent(this@DashboardActivity, "show_drawer_power_saving_error_popup", null, "pop_up")
                                        MaterialDialog.Builder(this@DashboardActivity)
                                                .title(getResources().getString(R.string.dialog_reload_title))
                                                .content(getResources().getString(R.string.DASHBOARD_POWER_SAVING_ERROR_DESC))
                                                .positiveText(getResources().getString(R.string.dashboard_okay))
                                                .show()
                                    }

                                    FirebaseCrashlytics.getInstance().recordException(e)
                                }
                            }
                        })

                // Only the first resolvable intent is used, as explained above.
                break
            }
        }

        // The version check, onboarding flag, token refresh and storage permission request run
        // last, after every view and listener is in place.
        dashboardPresenter.checkVersion(this)
        showOnboarding()
        appUpdate()
        checkMyFirebaseError()
    }

    /**
     * Runs when the versionCode preference says the installed version has not been handled yet. It
     * re-registers the stored FCM token with the API, passing it as both token fields together
     * with the token version constant. The version is marked as handled only on a successful
     * response, so a failed call is tried again on the next create.
     */
    private fun appUpdate() {

        if (!Config.hasBeenUpdated(this, "versionCode")) {
            Log.d("APP_UPGRADED", "The app has been updated. Refresh token version")

            val tokenPreference = (Config.getPreferences(this, "fcmToken"))
            val refreshData = RefreshToken(tokenPreference, tokenPreference, Constants.API_TOKEN_VERSION)
            Config.apiService.refreshFcm(Config.getPreferences(this, "token"), "connect", refreshData)
                    .enqueue(object : Callback<ResponseBody> {
                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            if (response.isSuccessful) {
                                Config.markAsUpdated(this@DashboardActivity, "versionCode")
                            } else {
                                Log.e("Dashboard", "Error refreshing FCM => " + response.message())
                            }
                        }

                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            Log.e("Dashboard", "Error calling the API => " + t.message)
                        }
                    })
        }
    }

    /**
     * Only records that the dashboard has been seen; nothing is shown.
     */
    private fun showOnboarding() {
        if (!Config.hasBeenSeenBefore(this, "dashboard")) {
            Config.markAsSeen(this, "dashboard")
        }
    }

    /**
     * An empty field shows the required-fields notice and sends nothing. Otherwise the separators
     * are stripped, so AB12-CD34-EF56 is sent as AB12CD34EF56, and AttachDeviceCallback handles
     * the availability answer.
     */
    private fun attachDevice() {

        if ((findViewById(R.id.dashboard_et_code) as EditText).text.toString() != "") {

            val code = (findViewById(R.id.dashboard_et_code) as EditText)
                    .text.toString().replace("-", "")

            Config.apiService.isAvailable("connect", code)
                    .enqueue(AttachDeviceCallback(this, code))
        } else {
            (findViewById(R.id.tv_required_fields) as TextView).visibility = View.VISIBLE
        }
    }

    private fun changeText(s: Editable) {
        // A code with no ASCII letter is formatted by newMapitStyle with a length limit of 17,
        // which is three blocks of five plus two separators, as in 12345-67890-12345. Any letter
        // switches to oldMapitStyle with a limit of 14, which is three blocks of four plus two
        // separators, as in AB12-CD34-EF56. The filters are reassigned on every edit, so the limit
        // follows the current content.
        if (!s.toString().matches(".*[a-z].*".toRegex()) && !s.toString().matches(".*[A-Z].*".toRegex())) {
            (findViewById(R.id.dashboard_et_code) as EditText).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(17))
            newMapitStyle(s)
        } else {
            (findViewById(R.id.dashboard_et_code) as EditText).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(14))
            oldMapitStyle(s)
        }
    }

    // Formats the code in blocks of four characters joined by the separator
    private fun oldMapitStyle(str: Editable){
        // The first pass removes each separator that is not at a block boundary (indices 4, 9,
        // 14...) or that ends the text, so edits in the middle leave no stray '-'. The continue
        // re-checks the same index after a delete, because the next character has moved into it.
        var i = 0
        while (i < str.length) {
            if (separator == str[i]) {
                val fourthChar = i + 1
                if (fourthChar % 5 != 0 || fourthChar == str.length) {
                    str.delete(i, (i + 1))
                    continue
                }
            }
            i++
        }

        // The second pass visits each boundary index and inserts a separator when a letter or
        // digit sits there. Typing ABCDE gives ABCD-E, while a '-' already at index 4 is left
        // alone. Steps of 5 keep landing on boundaries, because each insertion shifts the rest of
        // the text by one: ABCD-EFGHI gets its next separator at index 9.
        i = 4
        while (i < str.length) {
            val ch = str[i]
            val tableIndex = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(ch)
            if (tableIndex >= 0) {
                str.insert(i, "" + separator)
            }
            i += 5
        }
    }

    // Formats the code in blocks of five characters joined by the separator
    private fun newMapitStyle(str: Editable){
        // Same two passes with blocks of five. Separators belong at indices 5, 11, 17..., so
        // 123456 becomes 12345-6 and 12345-67890X becomes 12345-67890-X.
        var i = 0
        while (i < str.length) {
            if (separator == str[i]) {
                val fourthChar = i + 1
                if (fourthChar % 6 != 0 || fourthChar == str.length) {
                    str.delete(i, (i + 1))
                    continue
                }
            }
            i++
        }

        i = 5
        while (i < str.length) {
            val ch = str[i]
            val tableIndex = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(ch)
            if (tableIndex >= 0) {
                str.insert(i, "" + separator)
            }
            i += 6
        }
    }


    /**
     * Offers a retry after a failed load. function sets both the event name, for example
     * show_user_error_popup, and what the positive button retries. Values other than user and
     * container still show the dialog but retry nothing. The dialog is skipped while the activity
     * is finishing.
     */
    fun loadDialog(function: String) {
        if (!isFinishing) {

            ActivityHelper.sendFirebaseEvent(this, "show_" + function + "_error_popup", null, "pop_up")

            MaterialDialog.Builder(this)
                    .title(getString(R.string.dialog_reload_title))
                    .content(getString(R.string.dialog_reload_desc))
                    .positiveText(getString(R.string.dashboard_okay))
                    .negativeText(getString(R.string.action_cancel))
                    .onPositive(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            when (function) {
                                "user" -> loadUser()
                                "container" -> getContainers()
                            }
                        }
                    }).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume tags the dashboard section for OneSignal, refreshes the cached FCM token and
        // clears shown notifications, then decides whether to reload the user.
        OneSignal.addTrigger("section", "dashboard")
        Config.userToken = FirebaseInstanceId.getInstance().token
        Config.cancelAllNotifications(this)

        // The first resume loads the user and clears isDashboardFirstLoad. Later resumes that
        // follow onPause skip the reload unless isInPaymentScreen is set.
        if (shouldUpdateMap || isInPaymentScreen) {
            loadUser()
            Config.isDashboardFirstLoad = false
            isInPaymentScreen = false
        } else shouldUpdateMap = true

        // A new adapter with two slider pages replaces the pager's adapter each time, and the dot
        // indicator is linked to it again.
        tutorial = SliderAdapter(supportFragmentManager)
        tutorial.addFragment(SliderFragment.newInstance(0, 0))
        tutorial.addFragment(SliderFragment.newInstance(0, 1))
        (findViewById(R.id.pager1) as WrapContentHeightViewPager).adapter = tutorial

        (findViewById(R.id.tabDots) as TabLayout).setupWithViewPager(findViewById(R.id.pager1) as WrapContentHeightViewPager, true)

        val isShowingInfoDevice = Config.isShowingInfoDevice
        // When the device info panel was open and the flavor matches, the service badge is
        // refreshed.
        if (isShowingInfoDevice && BuildConfig.FLAVOR == "honda")
            loadService()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The branches are tested in order. Result code 7 wins over any request code, request 10
        // always re-checks notifications, and request 5 is handled before the generic cancel
        // branch. The last branch therefore only sees cancels from other requests while a
        // container key is selected.
        when {
            // Result 7 closes whatever onBackPressed closes first, then reloads the containers.
            resultCode == 7 -> {
                onBackPressed()
                getContainers()
            }
            // The notification check starts its attempt count at zero.
            requestCode == 10 -> checkNotifications(0)
            resultCode == RESULT_OK && requestCode == 5 -> {
                // The silent entry picks no URI; it is stored as an empty tone.
                val ringtone = data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)?.toString() ?: ""

                Log.d("Dashboad", "CHANGING SOUND: " + ringtone)
                Toast.makeText(applicationContext, resources.getString(R.string.added_notification_toast), Toast.LENGTH_SHORT).show()
                // The tone is saved locally and then sent to the server along with the FCM token.
                Config.savePreferences(this, "notificationTone", ringtone)
                storeSound(ringtone)
            }
            requestCode == 5 -> Log.i("CHANGE_TONE", "Cancel popup for change tone")
            // Restores the selected container's view after a child screen returns with a cancel.
            // That covers the presenter selection, the toolbar title, the stored image, the
            // information button and the marker.
            resultCode == RESULT_CANCELED && requestCode != 5 && Config.selectedContainerKey != null && Config.selectedContainerKey.isNotEmpty() -> {

                val container = GlobalScope.selectedContainer
                if (container != null) {
                    dashboardPresenter.setContainer(Config.selectedContainerKey, container)
                    (findViewById(R.id.toolbar_title) as TextView).text = container.getDetail().getName()

                    // The stored image is used only when one exists for this container id;
                    // otherwise imgDevice keeps its current picture.
                    if (imageHelper.existImg(container.getId())) {
                        imgDevice.setImageBitmap(imageHelper.getImgPrefsBase64Cropped(container.getId()))
                    }

                    (findViewById(R.id.layout_goto_information) as LinearLayout)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(p0: View?) {

                                    val battery = if (container.getInfo().battery != null &&
                                            container.getInfo().battery!!.entries.firstOrNull() != null) {
                                        container.getInfo().battery!!.entries.elementAt(0).value as FbBattery
                                    } else null

                                    val date = container.getInfo().point?.let { Date(it.timestamp * 1000) }
                                    Log.d("RecyclerView", "Go to information")

                                    val gotoInfoIntent = Intent(this@DashboardActivity, InformationActivity::class.java)
                                    // Opens the information screen with request code 0.
                                    startActivityForResult(gotoInfoIntent, 0)
                                }
                            })
                    // Redraws the container's marker so it reflects any change made while the
                    // child screen was open.
                    drawMarker(container)
                }
            }
        }

    }

    /**
     * Sends the tone URI, the platform name Android and the stored FCM token to the server with
     * the saved API token. An empty URI, the silent choice, is sent as it is. StoreSoundCallback
     * handles the answer.
     */
    private fun storeSound(ringtoneUri: String) {
        api.postPushSoundPlatform(Config.getPreferences(this, "token"), "connect", PlatformPushDetail(Config.getPreferences(this, "fcmToken"), "Android", ringtoneUri))
                .enqueue(StoreSoundCallback())
    }

    override fun onBackPressed() {
        // The camera is refitted on every back press before anything else happens.
        cameraShowAllDevices()

        // Exactly one case applies, in this order: close the device info panel, close the
        // add-device form, close the drawer, or fall back to the default back behavior.
        when {
            Config.isShowingInfoDevice -> {
                (findViewById(R.id.device_info_layout) as LinearLayout).visibility = View.GONE

                (findViewById(R.id.btn_share) as AppCompatImageView).visibility = View.GONE
                (findViewById(R.id.devices_layout) as LinearLayout).visibility = View.VISIBLE
                (findViewById(R.id.btn_settings) as AppCompatImageView).visibility = View.VISIBLE
                (findViewById(R.id.btn_back) as AppCompatImageView).visibility = View.GONE

                (findViewById(R.id.toolbar_title) as TextView).text = getString(R.string.app_name)
                // Closing the panel resets the shared selection. The selected container becomes
                // null, the info flag false and the selected key empty, and then the presenter
                // puts every marker back.
                GlobalScope.selectedContainer = null
                Config.isShowingInfoDevice = false

                // The directions button is checked for existence before it is hidden.
                if (findViewById<View>(R.id.btnGoGoogleMaps) != null)
                    (findViewById(R.id.btnGoGoogleMaps) as ImageView).visibility = View.GONE

                Config.selectedContainerKey = ""

                dashboardPresenter.showAllmarkers()

            }
            isAddingDevice -> {
                isAddingDevice = false
                (findViewById(R.id.dashboard_layout_add_device) as ScrollView).visibility = View.GONE
                (findViewById(R.id.dashboard_layout_main) as LinearLayout).visibility = View.VISIBLE
            }
            findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START) ->
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            else -> super.onBackPressed()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        try {
            // Stops the info timer. A null handler or any other failure is only logged.
            timeHandler!!.removeCallbacks(updater)
        } catch (e: Exception) {
            Log.e("DashboardActivity", "Error removing timehandler callbacks => " + e.message)
        }

    }

    override fun onPause() {
        // The flag is cleared before super, so the next onResume skips the user reload.
        shouldUpdateMap = false
        super.onPause()
    }

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        // MultiDex is installed when the base context is attached, before onCreate runs.
        MultiDex.install(this)
    }

    override fun onUserReceivedError(code: Int?, error: String) {
        findViewById<RelativeLayout>(R.id.loader).visibility = View.GONE

        // A 401 removes the stored token, opens the login screen and finishes. loadDialog then
        // sees isFinishing and shows nothing. Any other code, including null, ends with the retry
        // dialog.
        if(code == 401){
            Config.removePreference(this, "token")
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }

        Log.e("DashboardActivity", "Error getting user => $error")
        findViewById<RelativeLayout>(R.id.loader).visibility = View.GONE
        loadDialog("user")
    }

    override fun onUserReceived(id: String, login: String, name: String, surname: String, shortName: String,
                                shortSurname: String, isVerified: Boolean) {

        // Fills the drawer header and records whether the account still needs verification, then
        // stores the user id and chains the containers load. The verification flag is set before
        // getContainers because onContainersReceived reads it to choose the layout.
        try {
            (findViewById(R.id.drawer_username) as TextView).text = "$name $surname"
            (findViewById(R.id.drawer_username_inicials) as TextView).text = shortName + shortSurname

            // Unverified accounts get the verification layout, and the payment methods entry is
            // removed from the drawer.
            if (!isVerified) {
                showingValidationDialog = true
                (findViewById(R.id.dashboard_layout_verified) as RelativeLayout).visibility = View.VISIBLE

                (findViewById(R.id.drawer_methods_rv) as RelativeLayout).visibility = View.GONE

            } else {
                showingValidationDialog = false
            }

            Log.d("DashboardActivity", "User successfully obtained")
            Config.savePreferences(this, "userId", id)
            getContainers()

        } catch (e: Exception) {
            // A failure while updating the views is only logged. The rest of the method, including
            // hiding the loader and the OneSignal setup, still runs.
            Log.e("DashboardActivity", "Exception => " + e.message)
        }

        findViewById<RelativeLayout>(R.id.loader).visibility = View.GONE

        if (GlobalScope.currentUser != null) {
            // OneSignal gets an external id made of s- plus the user id, and tags holding the
            // first name and the product communications opt-in converted to a number.
            OneSignal.setExternalUserId("s-" + GlobalScope.currentUser!!.id)
            val tags = mapOf(
                    "first_name" to GlobalScope.currentUser!!.getSupervisorDetail(MapitEnums.Companion.SupervisorData.NAME),
                    "user_comms_consent" to GlobalScope.currentUser!!.getSupervisorDetail(MapitEnums.Companion.SupervisorData.OPT_IN_PRODUCT_COMMS).toInt(),
                    "build" to 394)
            OneSignal.sendTags(JSONObject(tags))

            // loadUserConsent runs in a coroutine on kotlinx GlobalScope, which uses the default
            // dispatcher, so it runs off the main thread.
            kotlinx.coroutines.GlobalScope.launch {
                dashboardPresenter.loadUserConsent()
            }

        }
    }

    /**
     * Shows the loader when the layout has one and asks the presenter for the user. The answer
     * arrives in onUserReceived or onUserReceivedError.
     */
    private fun loadUser() {
        if (findViewById<RelativeLayout>(R.id.loader) != null)
            findViewById<RelativeLayout>(R.id.loader).visibility = View.VISIBLE
        dashboardPresenter.getUser()
    }

    fun initializeRecyclerList() {
        // The list height grows by 65dp per container up to three rows: one container gives 65dp,
        // two give 130dp, and three or more give 195dp. With no containers the current layout
        // params stay as they are.
        if (dashboardPresenter.getTotalContainers() == 1) {
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65f, this.resources.displayMetrics).toInt())
            (findViewById(R.id.list_devices) as RecyclerView).layoutParams = params
        } else if (dashboardPresenter.getTotalContainers() == 2) {
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130f, this.resources.displayMetrics).toInt())
            (findViewById(R.id.list_devices) as RecyclerView).layoutParams = params
        } else if (dashboardPresenter.getTotalContainers() > 2) {
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 195f, this.resources.displayMetrics).toInt())
            (findViewById(R.id.list_devices) as RecyclerView).layoutParams = params
        }

        val manager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)

        // The adapter and its layout manager are attached only on the first call; later calls only
        // resize the list.
        if (mDevicesListAdapter == null) {
            mDevicesListAdapter = RecicleDeviceListAdapter(this, dashboardPresenter.getContainersMap(),
                    this.findViewById(R.id.device_info_layout) as LinearLayout, this)

            (findViewById(R.id.list_devices) as RecyclerView).layoutManager = manager
            (findViewById(R.id.list_devices) as RecyclerView).adapter = mDevicesListAdapter
        }
    }

    /**
     * Chooses the license dialog. A cancelled license offers an email to the contact address, and
     * anything else offers a renewal for the given container key.
     */
    fun onDialogRequest(containerKey: String, canceled: Boolean) {
        if (canceled) {
            showCanceledDialog()
        } else {
            showLicenseDialog(containerKey)
        }
    }

    override fun onContainersReceived(containers: List<Container>) {

        // Every map overlay is cleared before the markers are drawn again.
        mMap.clear()

        // One of three layouts is shown. A verified user with no containers gets the welcome
        // layout in the matching flavor, or the add-device form in the others. An unverified user
        // gets the verification layout. Everyone else gets the main layout.
        if (dashboardPresenter.getTotalContainers() == 0 && !showingValidationDialog) {
            (findViewById(R.id.dashboard_layout_main) as LinearLayout).visibility = View.GONE

            if (BuildConfig.FLAVOR == "honda")
                (findViewById(R.id.dashboard_layout_welcome) as RelativeLayout).visibility = View.VISIBLE
            else (findViewById(R.id.dashboard_layout_add_device) as ScrollView).visibility = View.VISIBLE

            (findViewById(R.id.dashboard_layout_verified) as RelativeLayout).visibility = View.GONE
        } else if (showingValidationDialog) {
            (findViewById(R.id.dashboard_layout_main) as LinearLayout).visibility = View.GONE
            (findViewById(R.id.dashboard_layout_welcome) as RelativeLayout).visibility = View.GONE
            (findViewById(R.id.dashboard_layout_verified) as RelativeLayout).visibility = View.VISIBLE
        } else {
            (findViewById(R.id.dashboard_layout_main) as LinearLayout).visibility = View.VISIBLE
            (findViewById(R.id.dashboard_layout_welcome) as RelativeLayout).visibility = View.GONE
            (findViewById(R.id.dashboard_layout_verified) as RelativeLayout).visibility = View.GONE
        }

        // After the layout choice, the list is sized and created and Firebase updates are
        // subscribed; those updates arrive in onFirebaseContainerLoaded.
        findViewById<RelativeLayout>(R.id.loader).visibility = View.GONE
        initializeRecyclerList()

        dashboardPresenter.subscribeToFirebase()

        // Device details go to the presenter: the Android id, manufacturer, model, an app version
        // label and the API level. Any failure here is only logged.
        try {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val android_id = Settings.Secure.getString(contentResolver,
                    Settings.Secure.ANDROID_ID)
            val version = "4.11.0-connect"
            val sdkVersion = "API " + Build.VERSION.SDK_INT

            dashboardPresenter.sendSupervisorExtras(android_id, version, manufacturer, model, sdkVersion)
        } catch (e: Exception) {
            Log.e("Dashboard", "Error getting manufacturer")
        }

        // The notification channels are synced with the container list just received.
        NotificationChannelHelper(this).syncContainerChannels(containers)
    }


    override fun onContainersReceivedError(code: Int?, message: String) {
        findViewById<RelativeLayout>(R.id.loader).visibility = View.GONE

        // Same 401 handling as onUserReceivedError; after finish(), loadDialog shows nothing.
        if(code == 401){
            Config.removePreference(this, "token")
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }

        loadDialog("container")
    }

    fun getContainers() {

        // Shows the loader and clears devicesShownAlready, so the first marker drawn after this
        // load refits the camera.
        findViewById<RelativeLayout>(R.id.loader).visibility = View.VISIBLE

        devicesShownAlready = false
        dashboardPresenter.getContainers()
    }

    override fun drawMarker(container: Container) {
        // Only containers whose license is neither cancelled nor expired, or that are pending
        // payment, get a marker, and only when they have a point.
        if ((!container.isLicenseCancelled() && !container.isExpired()) || container.isPendingPayment()) {

            if (container.getInfo() != null && container.getInfo().point != null) {

                // Coordinates arrive scaled by ten million, so a latitude of 414000000 becomes
                // 41.4 degrees.
                val latLng = LatLng(container.getInfo().point!!.latitude.toDouble() / 10000000,
                        container.getInfo().point!!.longitude.toDouble() / 10000000)
                val icon = Config.getStatus(container, container.isDetail)
                var accuracy = resources.getString(R.string.APPROXIMATE_LOCATION)
                val detailMarker: String

                // Snippet layout: date$signal$accuracy$status
                if (container.getInfo() != null && container.getInfo().point != null &&
                        container.getInfo().point!!.timestamp != null) {

                    // The timestamp is in seconds, so it is multiplied by 1000 for the formatter,
                    // then upper-cased with dots removed. Precision picks the signal part. A
                    // negative value means GPRS with a fixed 500m - 1Km range. A value below 10
                    // means GPS with no distance. Otherwise it means GPS with precision / 10
                    // metres, so 250 shows 25m. Without a timestamp the snippet is a fixed text
                    // with no separators.
                    detailMarker = SimpleDateFormat("HH:mm dd MMM, yyyy")
                            .format(container.getInfo().point!!.timestamp * 1000).toUpperCase()
                            .replace(".", "") + (if (container.getInfo().point!!.precision < 0) {
                        accuracy = "\$GPRS$$accuracy: 500m - 1Km"
                        accuracy
                    } else if (container.getInfo().point!!.precision / 10 < 1) {
                        accuracy = "\$GPS$" + accuracy
                        accuracy
                    } else {
                        accuracy = "\$GPS$" + accuracy + ": " + container.getInfo().point!!.precision / 10 + "m"
                        accuracy
                    }) + "$" + ConfigUtil.getStatus(container).toString()
                } else detailMarker = "NO hay datos"


                // A container without a marker gets a new marker and a circle whose radius is
                // precision / 10 metres, or 500 metres when the precision is negative.
                if (container.getMarker() == null) {

                    container.setMarker(mMap.addMarker(MarkerOptions().position(latLng)
                            .icon(icon)
                            .anchor(0.5f, 0.5f)
                            .title(if (container.getDetail().getName() != null) container.getDetail().getName() else container.getDetail().getModel())
                            .snippet(detailMarker)))

                    container.setCircleArea(mMap.addCircle(CircleOptions()
                            .center(latLng)
                            .radius((if (container.getInfo().point!!.precision < 0) 500 else (container.getInfo().point!!.precision / 10)).toDouble())
                            .strokeWidth(5f)
                            .strokeColor(Color.argb(200, 89, 193, 255))
                            .fillColor(Color.argb(50, 89, 193, 255))))

                } else {

                    // An existing marker and circle are replaced rather than moved, so the icon,
                    // title and snippet are all rebuilt. Whether the info window was open is read
                    // first and restored on the new marker.
                    val showing = container.getMarker().isInfoWindowShown
                    container.getMarker().remove()
                    container.removeCircle()

                    container.setMarker(mMap.addMarker(MarkerOptions().position(latLng)
                            .icon(icon)
                            .anchor(0.5f, 0.5f)
                            .title(if (container.getDetail().getName() != null) container.getDetail().getName() else container.getDetail().getModel())
                            .snippet(detailMarker)))

                    container.setCircleArea(mMap.addCircle(CircleOptions()
                            .center(latLng)
                            .radius((if (container.getInfo().point!!.precision < 0) 500 else ((container.getInfo().point!!.precision / 10).toLong())).toDouble())
                            .strokeWidth(5f)
                            .strokeColor(Color.argb(200, 89, 193, 255))
                            .fillColor(Color.argb(50, 89, 193, 255))))

                    if (showing) container.getMarker().showInfoWindow()
                }

                // The container's own position and icon are updated to match the new marker.
                container.changePosition(latLng)
                container.changeIcon(icon)

                // The camera refits only once per load; see devicesShownAlready.
                if (!devicesShownAlready) cameraShowAllDevices()
            }
        }
    }

    private fun setupMap() {
        val mapFragment = supportFragmentManager
                .findFragmentById(com.mapitapp.R.id.map) as SupportMapFragment
        // Starts the asynchronous map load; onMapReady runs when it is done.
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {


        // The my-location layer and its buttons are enabled only when both fine and coarse
        // location are granted. The map is stored and the listeners are attached in either case.
        if (ContextCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {

            googleMap.isMyLocationEnabled = true
            googleMap.uiSettings.isMapToolbarEnabled = true
            googleMap.uiSettings.isMyLocationButtonEnabled = true
            googleMap.uiSettings.isZoomControlsEnabled = true
        }

        mMap = googleMap
        mMap.setOnInfoWindowClickListener(this)
        mMap.setInfoWindowAdapter(MyInfoWindowAdapter())

        mMap.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                // A marker tap forwards the marker's tag, as a string, to the list adapter so the
                // list selects the same container. It needs the adapter and a tag on the marker.
                mDevicesListAdapter!!.performClickMarker(marker.tag!!.toString(), findViewById(R.id.list_devices) as RecyclerView)
                ActivityHelper.sendFirebaseEvent(this@DashboardActivity, "SELECT_CONTAINER_DASHBOARD_MAP", Config.selectedContainerId, "SELECT_CONTAINER")
                // Returning false keeps the map's default tap handling, which centers the marker
                // and opens its info window.
                return false
            }
        })

        (findViewById(R.id.btnGoGoogleMaps) as ImageView)
                .setImageDrawable(Config.setTint((findViewById(R.id.btnGoGoogleMaps) as ImageView).drawable, resources.getColor(R.color.colorPrimary)))

        (findViewById(R.id.btnGoGoogleMaps) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Opens a maps directions URL with the selected container's marker position as the
                // destination.
                if (container_selected?.getMarker() != null) {
                    val intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=" + container_selected!!.getMarker().position.latitude + "," + container_selected!!.getMarker().position.longitude))
                    startActivity(intent)
                }
            }
        })
    }

    /**
     * Renders every info window from one view inflated once and filled from the marker's title and
     * the $-separated snippet built in drawMarker. getInfoWindow never returns null, so the map
     * uses it for the whole window and does not consult getInfoContents.
     */
    inner class MyInfoWindowAdapter : GoogleMap.InfoWindowAdapter {

        private val myContentsView: View = this@DashboardActivity.layoutInflater
                .inflate(R.layout.fragment_info_marker, null)

        override fun getInfoWindow(marker: Marker): View {
            marker.setAnchor(0.5f, 0.5f)
            marker.setInfoWindowAnchor(0.5f, 0.5f)

            Config.getTextView(this@DashboardActivity, myContentsView.findViewById(R.id.lblNameDevice) as TextView,
                    "proxima_nova_extracomprimida_negreta.otf").text = marker.title

            // Field 0 of the snippet, the formatted date, becomes the last-seen text.
            // dropLastWhile removes trailing empty fields left by the split.
            Config.getTextView(this@DashboardActivity, myContentsView.findViewById(R.id.lblLastSeen) as TextView,
                    "proxima_nova_extracomprimida_seminegreta.otf").text = marker.snippet.split("\\$".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]

            // The extra lines need the four-field form: date, signal, accuracy, status. The
            // no-timestamp text has a single field and skips them.
            if (marker.snippet.split("\\$".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size > 1) {
                val tvExtra = Config.getTextView(this@DashboardActivity, myContentsView.findViewById(R.id.lblextra) as TextView,
                        "proxima_nova_extracomprimida_seminegreta.otf")

                val lblInfoAbout = Config.getTextView(this@DashboardActivity, myContentsView.findViewById(R.id.lbl_infoabout) as TextView,
                        "proxima_nova_extracomprimida_seminegreta.otf")

                val tvSignalText = Config.getTextView(this@DashboardActivity, myContentsView.findViewById(R.id.lbl_signal_text) as TextView,
                        "proxima_nova_extracomprimida_seminegreta.otf")

                val lblSignalImg = myContentsView.findViewById(R.id.lbl_signal_img) as ImageView

                val dataPay = marker.snippet.split("\\$".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Field 3 is the status. NOCOMM hides the signal label, text and image.
                if (dataPay[3] != "NOCOMM") {
                    lblInfoAbout.visibility = View.VISIBLE
                    tvSignalText.visibility = View.VISIBLE
                    lblSignalImg.visibility = View.VISIBLE

                    try {
                        val data = marker.snippet.split("\\$".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                        // Field 1 is the signal. GPRS shows the bad-signal text in red with its
                        // icon, and anything else shows the good ones.
                        if (data[1] == "GPRS") {
                            tvSignalText.text = resources.getString(R.string.lbl_ultimadetectada_bad)
                            tvSignalText.setTextColor(Color.parseColor("#ee4444"))
                            lblSignalImg.setImageDrawable(ContextCompat.getDrawable(myContentsView.context, R.drawable.ic_signal_bad))
                        } else {
                            tvSignalText.text = resources.getString(R.string.lbl_ultimadetectada_good)
                            tvSignalText.setTextColor(Color.parseColor("#487F43"))
                            lblSignalImg.setImageDrawable(ContextCompat.getDrawable(myContentsView.context, R.drawable.ic_signal_good))
                        }
                    } catch (e: Exception) {
                        Log.e("SET COVERAGE STATE", e.message)
                    }

                } else {
                    lblInfoAbout.visibility = View.GONE
                    tvSignalText.visibility = View.GONE
                    lblSignalImg.visibility = View.GONE

                }
                // Field 2, the accuracy text, fills the extra line.
                tvExtra.text = marker.snippet.split("\\$".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[2]
            }

            val imgDevice = myContentsView.findViewById(com.mapitapp.R.id.img_icon_device_info) as ImageView

            // The picture comes from the globally selected container, not from the marker passed
            // in. The default icon is shown when no stored image is found.
            val imgBase64 = imageHelper.getImgPrefsBase64Cropped(GlobalScope.selectedContainer?.getId())
            if (imgBase64 == null) {
                imgDevice.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.mimoto_icon))
            } else {
                imgDevice.setImageBitmap(imgBase64)
            }
            return myContentsView
        }

        override fun getInfoContents(marker: Marker): View? {
            return myContentsView
        }
    }

    /**
     * Taps on an info window need no action here.
     */
    override fun onInfoWindowClick(marker: Marker) {}

    /**
     * With more than one container, the camera fits the presenter's bounds inside the screen with
     * padding of 45% of the width, which is 486px on a 1080px-wide screen. With exactly one
     * container, it zooms to level 15 on the bounds' center.
     */
    private fun cameraShowAllDevices() {
        try {
            val width = resources.displayMetrics.widthPixels
            val height = resources.displayMetrics.heightPixels

            if (dashboardPresenter.getTotalContainers() > 1)
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(dashboardPresenter.getCameraBounds(),
                        width, height, (width.toDouble() * 0.45).toInt()))
        } catch (e: Exception) {
            // An exception in the first step marks the devices as shown and skips the
            // single-container zoom. One in the second step is ignored. Either way the flag ends
            // up set.
            devicesShownAlready = true
            return
        }

        try {
            if (dashboardPresenter.getTotalContainers() == 1)
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(dashboardPresenter.getCameraBounds().center, 15f))
        } catch (e: Exception) {}


        devicesShownAlready = true
    }

    /**
     * Looks up the info panel labels with their fonts, stores imgDevice, and posts an
     * UpdateTimerRunnable built on those labels to a Handler on the calling thread. onDestroy
     * removes that runnable again.
     */
    internal fun updateTimer() {
        timeHandler = Handler()
        val device_layout = findViewById(com.mapitapp.R.id.device_info_layout) as LinearLayout
        val infoTitle = Config.getTextView(this, findViewById(R.id.lbl_device_info_name) as TextView,
                "proxima_nova_extracomprimida_seminegreta.otf")
        val infoLastSeen = Config.getTextView(this, findViewById(R.id.lbl_info_last_seen) as TextView,
                "proxima_nova_extracomprimida.otf")
        val infoStatus = Config.getTextView(this, findViewById(R.id.lbl_info_status) as TextView,
                "proxima_nova_extracomprimida.otf")
        val tvBatterytotal = Config.getTextView(this, findViewById(R.id.lbl_info_totalbattery) as TextView,
                "proxima_nova_extracomprimida_seminegreta.otf")

        imgDevice = device_layout.findViewById(com.mapitapp.R.id.img_icon_device_info) as ImageView

        updater = UpdateTimerRunnable(this, infoTitle, infoLastSeen, infoStatus, tvBatterytotal)

        timeHandler!!.post(updater)
    }

    /**
     * Puts the toolbar in dashboard mode. The title shows the app name, save, exit and share are
     * hidden, and settings is shown. Back calls onBackPressed and settings opens the drawer.
     * setToolbarDeviceInfo switches to device mode.
     */
    private fun setupToolbar() {
        val btnSave = Config.getTextView(this, findViewById(R.id.btn_save) as TextView,
                "proxima_nova_comprimida.otf")
        val btnExit = Config.getTextView(this, findViewById(R.id.btn_exit) as TextView,
                "proxima_nova_comprimida.otf")
        val title = Config.getTextView(this, findViewById(R.id.toolbar_title) as TextView,
                "proxima_nova_extracomprimida_seminegreta.otf")

        btnSave.visibility = View.GONE
        (findViewById(R.id.btn_share) as AppCompatImageView).visibility = View.GONE
        btnExit.visibility = View.GONE
        (findViewById(R.id.btn_settings) as AppCompatImageView).visibility = View.VISIBLE

        title.text = getString(R.string.app_name)

        (findViewById(R.id.btn_back) as AppCompatImageView)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        onBackPressed()
                    }
                })

        (findViewById(R.id.btn_settings) as AppCompatImageView)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.LEFT)
                    }
                })
    }


    /**
     * Fetches the revision for the selected container and sets the badge. ACCEPTED or PENDING
     * shows a green tick, and REJECTED or CANCELED shows a red warning. Any other state shows the
     * maintenance icon when the status is 1, or no badge otherwise. Unsuccessful responses and
     * failures leave the badge as it was.
     */
    fun loadService() {
        val service = Config.apiService.getRevision( Config.getPreferences(this, "token"), "connect",
                Config.selectedContainerId.toInt())

        service.enqueue(object : Callback<Service> {

            override fun onResponse(call: Call<Service>, response: Response<Service>) {

                if (response.isSuccessful) {

                    try {
                        (findViewById(R.id.badgeView) as LinearLayout).visibility = View.VISIBLE
                        (findViewById(R.id.badgeLayout) as RelativeLayout).visibility = View.VISIBLE

                        when(response.body()!!.getRequest().state) {
                            "ACCEPTED" ->
                                (findViewById(R.id.badgeLayout) as RelativeLayout).setBackground(ContextCompat.getDrawable(this@DashboardActivity, R.drawable.green_tick))
                            "REJECTED" ->
                                (findViewById(R.id.badgeLayout) as RelativeLayout).setBackground(ContextCompat.getDrawable(this@DashboardActivity, R.drawable.red_circle_warning))
                            "CANCELED" ->
                                (findViewById(R.id.badgeLayout) as RelativeLayout).setBackground(ContextCompat.getDrawable(this@DashboardActivity, R.drawable.red_circle_warning))
                            "PENDING" ->
                                (findViewById(R.id.badgeLayout) as RelativeLayout).setBackground(ContextCompat.getDrawable(this@DashboardActivity, R.drawable.green_tick))
                            else ->
                                if(response.body()!!.getStatus() == 1) {
                                    (findViewById(R.id.badgeLayout) as RelativeLayout).setBackground(ContextCompat.getDrawable(this@DashboardActivity, R.drawable.ic_maint_red))
                                } else {
                                    (findViewById(R.id.badgeLayout) as RelativeLayout).visibility = View.GONE
                                }
                        }
                    } catch (e: Exception) {
                        // If reading the request state throws, the badge falls back to the same
                        // status rule as the else branch.
                        Log.e("Dashboard", "Error reloading service ", e)
                        if(response.body()!!.getStatus() == 1) {
                            (findViewById(R.id.badgeLayout) as RelativeLayout).setBackground(ContextCompat.getDrawable(this@DashboardActivity, R.drawable.ic_maint_red))
                        } else {
                            (findViewById(R.id.badgeLayout) as RelativeLayout).visibility = View.GONE
                        }
                    }
                }
            }

            override fun onFailure(call: Call<Service>, t: Throwable) {
                Log.e("DashboardActivity", "Failure getting service from Dashboard")
            }
        })
    }


    /**
     * Hides the alerts badge, then loads the alert settings for c- plus the selected container id.
     * The movement and tow flags and the sound are stored. Failures go to
     * CheckNotificationsFailure along with the attempt number.
     */
    fun checkNotifications(attempt: Int) {
        val helper = NotificationChannelHelper(this)

        (findViewById(R.id.badgeAlertsView) as LinearLayout).visibility = View.GONE

        val service = Config.messagingApiService.getAlerts( Config.getPreferences(this, "token"), Config.getPreferences(this, "fcmToken"), "c-" + Config.selectedContainerId)

        ApiUtil.subscribe(service,
        { alertsResponse ->
            userSettings.setMovementNotificationEnabled(Config.selectedContainerId, alertsResponse.movementAlert!!)
            userSettings.setTowNotificationEnabled(Config.selectedContainerId, alertsResponse.towAlert!!)
            // commit writes the tone synchronously, before the badge checks run.
            Config.getPreferences(this).edit().putString("notificationTone", alertsResponse.sound).commit()

            // The badge comes back when an alert type is enabled in the settings but its
            // notification channel, named with the container id plus _MOVEMENT or _TOW_DETECTED,
            // is disabled. Movement is checked first.
            if (userSettings.isMovementNotificationEnabled(Config.selectedContainerId)
                    && !helper.nChannelIsEnabled(Config.selectedContainerId + "_MOVEMENT")) {
                (findViewById(R.id.badgeAlertsView) as LinearLayout).visibility = View.VISIBLE
            } else if (userSettings.isTowNotificationEnabled(Config.selectedContainerId)
                    && !helper.nChannelIsEnabled(Config.selectedContainerId + "_TOW_DETECTED")) {
                (findViewById(R.id.badgeAlertsView) as LinearLayout).visibility = View.VISIBLE
            }
        }, CheckNotificationsFailure(this, attempt))
    }

    /**
     * Switches the toolbar to device mode: back and share are shown, settings, save and exit are
     * hidden, and the given title is displayed. Share is handled by ShareContainerClickListener.
     */
    fun setToolbarDeviceInfo(title: String) {
        (findViewById(R.id.btn_settings) as AppCompatImageView).visibility = View.GONE
        (findViewById(R.id.btn_back) as AppCompatImageView).visibility = View.VISIBLE
        (findViewById(R.id.btn_share) as AppCompatImageView).visibility = View.VISIBLE
        (findViewById(R.id.btn_save) as TextView).visibility = View.GONE
        (findViewById(R.id.btn_exit) as TextView).visibility = View.GONE
        (findViewById(R.id.toolbar_title) as TextView).text = title
        (findViewById(R.id.btn_settings) as AppCompatImageView)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.LEFT)
                    }
                })

        (findViewById(R.id.btn_share) as AppCompatImageView)
                .setOnClickListener(ShareContainerClickListener(this))

    }

    private fun showLicenseDialog(key: String) {

        val image = ContextCompat.getDrawable(this, R.drawable.logo_error)
        val title = getString(R.string.dialog_licence_info_title, getString(R.string.app_name))
        val body = getString(R.string.dialog_licence_expired_text)
        val action = getString(R.string.dialog_licence_expired_button)

        // The action button makes the keyed container the global selection and opens the payment
        // screen with reason renewal. containerId is added only when the key resolves to a
        // container.
        Dialogs.showCallToActionDialog(this, image, title, body, action, { dia ->
            dia.dismiss()

            val container = dashboardPresenter.getContainer(key)
            GlobalScope.selectedContainer = container

            val paymentIntent = Intent(this@DashboardActivity, PaymentActivity::class.java)
            paymentIntent.putExtra("reason", "renewal")
            if (container != null)
                paymentIntent.putExtra("containerId", container.getId())

            startActivity(paymentIntent)
        })
    }

    private fun showCanceledDialog() {

        val image = ContextCompat.getDrawable(this, R.drawable.logo_error)
        val title = getString(R.string.dashboard_license_canceled_title)
        val body = getString(R.string.dashboard_license_canceled_desc)
        val action = getString(R.string.dashboard_license_canceled_btn)

        // The action button opens an email to the contact address with the cancelled-license
        // subject.
        Dialogs.showCallToActionDialog(this, image, title, body, action, { dia ->
            dia.dismiss()

            composeEmail(getString(R.string.dashboard_license_canceled_email_subject))
        })
    }

    override fun showConsentDialog() {
        // The event is sent from the calling thread, while the dialog itself is built inside
        // runOnUiThread, so this method can be called off the main thread.
        ActivityHelper.sendFirebaseEvent(this, "coms_optin_popup", null, null)

        runOnUiThread {
            // isAccepted and isSelected live in the closure and track the choice the user made
            // last.
            var isAccepted = false
            var isSelected = false

            val consentDialog = Dialog(this)
            consentDialog.apply {
                setContentView(R.layout.consent_dialog)

                val yesBtn = this.findViewById(R.id.accept_button) as TextView
                val noBtn = this.findViewById(R.id.reject_button) as TextView

                Config.getTextView(this@DashboardActivity, this.findViewById(R.id.consent_title) as TextView,
                        "proxima_nova_extracomprimida_seminegreta.otf").setText(R.string.CONSENT_TITLE)

                val desc1 = Config.getTextView(this@DashboardActivity, this.findViewById(R.id.consent_desc_1) as TextView,
                        "proxima_nova_extracomprimida.otf")
                desc1.setText(R.string.CONSENT_DESC_1)
                desc1.setTextColor(resources.getColor(R.color.colorPrimary))

                val desc2 = Config.getTextView(this@DashboardActivity, this.findViewById(R.id.consent_desc_2) as TextView,
                        "proxima_nova_extracomprimida.otf")
                desc2.setText(R.string.CONSENT_DESC_2)

                Config.getTextView(this@DashboardActivity, this.findViewById(R.id.accept_text) as TextView,
                        "proxima_nova_extracomprimida_seminegreta.otf").setText(R.string.CONSENT_DESC_1A)

                Config.getTextView(this@DashboardActivity, this.findViewById(R.id.reject_text) as TextView,
                        "proxima_nova_extracomprimida_seminegreta.otf").setText(R.string.CONSENT_DESC_1R)


                // Maybe later acts like the action button once a choice was made. Otherwise it
                // sends isAccepted, still false, without logging a dissent.
                findViewById<View>(R.id.maybe_later).setOnClickListener {
                    if(isSelected) {
                        (findViewById(R.id.action_button) as Button).performClick()
                    } else {
                        conscentActions(isAccepted, this)
                    }
                }

                // Sends the current answer and logs a dissent when it is not an acceptance.
                findViewById<View>(R.id.action_button).setOnClickListener {
                    conscentActions(isAccepted, this)
                    if(!isAccepted) {
                        ActivityHelper.sendFirebaseEvent(this@DashboardActivity, "coms_dissent", null, null)
                    }
                }

                // Accepting highlights the yes side and the action button in the secondary color
                // and logs the consent right away.
                findViewById<View>(R.id.accept_layout).setOnClickListener {
                    isAccepted = true; isSelected = true
                    yesBtn.setBackgroundColor(ContextCompat.getColor(this@DashboardActivity, R.color.colorHondaSecondary))
                    yesBtn.setTextColor(ContextCompat.getColor(this@DashboardActivity, R.color.colorWhiteText))
                    (findViewById(R.id.action_button) as Button).setBackgroundColor(ContextCompat.getColor(this@DashboardActivity, R.color.colorHondaSecondary))
                    (findViewById(R.id.action_button) as Button).setText(R.string.CONSENT_YES_TITLE)
                    noBtn.setBackgroundColor(ContextCompat.getColor(this@DashboardActivity, R.color.colorWhiteText))
                    noBtn.setTextColor(ContextCompat.getColor(this@DashboardActivity, R.color.colorPrimaryDarkHonda))
                    ActivityHelper.sendFirebaseEvent(this@DashboardActivity, "coms_consent", null, null)
                }

                findViewById<View>(R.id.reject_layout).setOnClickListener {
                    isAccepted = false; isSelected = true
                    yesBtn.setBackgroundColor(ContextCompat.getColor(this@DashboardActivity, R.color.colorWhiteText))
                    yesBtn.setTextColor(ContextCompat.getColor(this@DashboardActivity, R.color.colorPrimaryDarkHonda))
                    (findViewById(R.id.action_button) as Button).setBackgroundColor(ContextCompat.getColor(this@DashboardActivity, R.color.colorRedClose))
                    (findViewById(R.id.action_button) as Button).setText(R.string.CONSENT_NO_TITLE)
                    noBtn.setBackgroundColor(ContextCompat.getColor(this@DashboardActivity, R.color.colorRedClose))
                    noBtn.setTextColor(ContextCompat.getColor(this@DashboardActivity, R.color.colorWhiteText))
                }

                // Full screen, with a transparent background and no cancel, so only these buttons
                // close the dialog.
                val window = this.window!!
                window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                window.setBackgroundDrawableResource(android.R.color.transparent)
                this.setCancelable(false)
                this.show()
            }
        }
    }

    fun conscentActions(accepted: Boolean, dia: Dialog) {
        // The newsletter subscription runs in a background coroutine and receives the dialog.
        kotlinx.coroutines.GlobalScope.launch {
            dashboardPresenter.subscribeToNewsletter(dia, accepted)
        }

        // Without waiting for the subscription, the dialog switches to the success layout and is
        // dismissed 1000 ms later.
        dia.apply {
            setContentView(R.layout.success)
            Handler().postDelayed({ dismiss() }, 1000)
        }
    }

    override fun showSuccess(dia: Dialog) {
        // Shows the success layout in the given dialog.
        dia.setContentView(R.layout.success)
    }

    override fun notifyDatasetChanged() {
        // Needs the adapter created by initializeRecyclerList.
        mDevicesListAdapter!!.notifyDataSetChanged()
    }

    override fun onFirebaseContainerLoaded(container: Container) {
        // A live update clears devicesShownAlready, so the camera refits again. Unless the device
        // info panel is open, it also redraws that container's marker.
        devicesShownAlready = false
        updatedContainers = true
        if (!Config.isShowingInfoDevice) drawMarker(container)
    }

    private fun composeEmail(subject: String) {
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps. When no app resolves
        // the intent, nothing happens.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.contactEmail)))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)

        if (intent.resolveActivity(packageManager) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.send_email_chooser_title)))
        }
    }

}
