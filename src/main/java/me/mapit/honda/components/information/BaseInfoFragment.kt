/*
 * Shared base for the information screens. On attach it takes the host activity as the
 * FragmentsListener. On every start it copies the globally selected container and then calls
 * loadFragment, which subclasses override to fill their views. GlobalScope.selectedContainer must
 * be set before the fragment starts, or the !! throws.
 */
package me.mapit.honda.components.information

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import me.mapit.honda.ObjectsKotlin.Supervisor
import me.mapit.honda.config.GlobalScope
import me.mapit.honda.contracts.InformationContract
import me.mapit.honda.objects.Container
import me.mapit.honda.services.ImageHelper

open class BaseInfoFragment : Fragment() {

    /**
     * Reassigned on each onStart just before loadFragment, so subclasses can rely on it from
     * loadFragment onward.
     */
    lateinit var container: Container

    lateinit var supervisor: Supervisor

    lateinit var imageHelper: ImageHelper

    var mCallback: InformationContract.FragmentsListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {

            mCallback = this.activity as InformationContract.FragmentsListener

        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement OnInfoSectionSelectedListener")
        }

    }

    override fun onStart() {
        super.onStart()

        container           = GlobalScope.selectedContainer!!

        loadFragment()
    }

    /**
     * Runs on every start, so overrides fill their views and attach their listeners again each
     * time the fragment becomes visible.
     */
    open fun loadFragment()
    {

    }

    fun hideKeyboard(view: View?) {

        val inputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        inputMethodManager.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    open fun setImage() {

    }
}
