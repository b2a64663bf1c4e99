/*
 * Reuses one text field to edit the plate, VIN or model, chosen by the action set through
 * setAction. loadFragment sets a length limit and starting text for that action. Both the Done key
 * and the save button send the text to mCallback.update, tagged with the same action. setAction
 * must be called before loadFragment, because reading the lateinit action before it is set throws.
 */
package me.mapit.honda.components.information

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import me.mapit.honda.R
import me.mapit.honda.activity.InformationActivity.Companion.InformationActions
import me.mapit.honda.services.ImageHelper

class SingleEditInfoFragment : BaseInfoFragment() {

    private lateinit var action: InformationActions

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_single_edit_info, container, false)
    }

    override fun loadFragment() {
        super.loadFragment()
        imageHelper=ImageHelper.getInstance(context)
        val edit=requireView().findViewById<EditText>(R.id.edit_et)

        // Limits are 7 for the plate, 17 for the VIN and 25 for the model. LengthFilter drops
        // input past the limit, so pasting 20 characters into the VIN keeps only the first 17. Any
        // other action clears the filters and starts from empty text.
        when (action) {
            InformationActions.UPDATE_PLATE -> {
                edit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(7))
                edit.setText(container.getDetail().plate)
            }
            InformationActions.UPDATE_VIN -> {
                edit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(17))
                edit.setText(container.getDetail().vin)
            }
            InformationActions.UPDATE_MODEL -> {
                edit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(25))
                edit.setText(container.getDetail().model)
            }
            else -> {
                edit.filters = arrayOf()
                edit.setText("")
            }
        }
        edit.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(v)
                mCallback!!.update(requireView().findViewById<EditText>(R.id.edit_et).text.toString(), action)
                true
            } else {
                false
            }
        }
        // The button sends the current text just as Done does, so the value can be saved without
        // the keyboard's action key.
        requireView().findViewById<LinearLayout>(R.id.btn_save).setOnClickListener {
            hideKeyboard(requireView().findViewById<EditText>(R.id.edit_et) )
            mCallback!!.update(requireView().findViewById<EditText>(R.id.edit_et).text.toString(), action)
        }
    }

    override fun onStop() {
        super.onStop()
        hideKeyboard(requireView().findViewById<EditText>(R.id.edit_et))
    }

    fun setAction(action: InformationActions) {
        this.action = action
    }
}
