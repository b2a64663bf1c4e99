/*
 * Groups the container-data interfaces. The view and presenter interfaces declare nothing,
 * fragments receive a date String on resume, and the routes callback gets a RoutesActivity.
 */
package me.mapit.honda.contracts

import me.mapit.honda.activity.RoutesActivity

interface ContainerDataContract {

    interface ContainerDataView {

    }

    interface ContainerDataPresenter {

    }

    interface ContainerDataFragments {
        fun onResumeFragment(date: String)
    }

    interface RoutesCallback {
        fun onLoaded(activity: RoutesActivity)
    }
}
