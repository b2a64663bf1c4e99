/*
 * Declares the dashboard's View and Presenter around containers keyed by String. These are exposed
 * through getContainersMap, getContainer and setContainer. The View receives container lists or
 * single containers to show and markers to draw, along with user data, consent and success
 * dialogs.
 */
package me.mapit.honda.contracts

import android.app.Dialog
import android.content.Context

import com.google.android.gms.maps.model.LatLngBounds

import me.mapit.honda.objects.Container

interface DashboardContract {

    interface View {
        /**
         * Passes the name and surname initials separately from the full strings, along with
         * whether the supervisor is verified.
         */
        fun onUserReceived(supervisorId: String, supervisorLogin: String, name: String, surname: String, name_initial: String, surname_initial: String, isVerified: Boolean)
        fun onUserReceivedError(code: Int?, message: String)

        fun onContainersReceived(containers:List<Container>)

        fun onContainersReceivedError(code: Int?, message: String)

        fun showSuccess(success: Dialog)

        fun showConsentDialog()

        fun onFirebaseContainerLoaded(container: Container)
        fun notifyDatasetChanged()

        fun drawMarker(container: Container)
    }

    interface Presenter {

        fun setView(view: View)

        fun subscribeToFirebase()

        fun getUser()

        fun logout()

        fun getContainers()

        fun getContainer(name: String): Container?

        fun setContainer(key: String, container: Container)

        fun getContainersMap(): HashMap<String, Container>

        fun getTotalContainers(): Int

        fun showAllmarkers()

        fun drawAllmarkers()

        /**
         * Returns a Google Maps LatLngBounds, which a map camera can be fitted to.
         */
        fun getCameraBounds(): LatLngBounds

        fun checkVersion(context: Context)

        fun getSupervisorId(): String?

        fun getSupervisorLogin(): String

        fun loadUserConsent()

        fun subscribeToNewsletter(newsletter: Dialog, mark: Boolean)

        fun sendSupervisorRating(score: Int, commentary: String)

        fun sendSupervisorExtras(serial: String, appVersion: String, vendor: String, model: String, osVersion: String)

    }

}
