/*
 * Lets the user pick a subject and type a feedback message, then hands both to the host activity.
 * onAttach takes the activity as the listener. onStart fills the subject spinner and wires the
 * send button. The spinner's selection listener keeps selectedSubject up to date, so the send
 * click can pass it along with the typed text.
 */
package me.mapit.honda.components.forms

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import me.mapit.honda.R
import me.mapit.honda.adapters.SubjectsSpinnerAdapter
import me.mapit.honda.contracts.FeedbackFormContract

class FeedbackFormFragment : Fragment(),AdapterView.OnItemSelectedListener {

    companion object {
        /**
         * Shared by all instances and reloaded from resources on every onStart, so it holds a
         * value only once some instance of this fragment has started.
         */
        lateinit var subjects: List<CharSequence>
    }

    var mCallback: FeedbackFormContract.FeedbackFormListener? = null

    private var selectedSubject: String? = null

    private var subjectSpinnerAdapter: SubjectsSpinnerAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement FeedbackFormListener, or attaching fails with a
        // ClassCastException that names the activity.
        try {
            mCallback = activity as FeedbackFormContract.FeedbackFormListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement FeedbackFormListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_feedback_form, container, false)
    }

    override fun onStart() {
        super.onStart()

        FeedbackFormFragment.subjects = resources.getTextArray(R.array.subjects_array).toList()
        subjectSpinnerAdapter = SubjectsSpinnerAdapter(context!!, FeedbackFormFragment.subjects)

        requireView().findViewById<Spinner>(R.id.subject_spinner).adapter = subjectSpinnerAdapter

        requireView().findViewById<Spinner>(R.id.subject_spinner).onItemSelectedListener = this

        // Preselecting index 8 normally reports back through onItemSelected, which stores that
        // entry's text in selectedSubject. Until a selection is reported, selectedSubject stays
        // null and is sent as null.
        requireView().findViewById<Spinner>(R.id.subject_spinner).setSelection(8)

        setMessageError()

        requireView().findViewById<LinearLayout>(R.id.btn_send_feedback).setOnClickListener {

            hideKeyboard(it)

            // Called with the default false, this hides any error message and restores the normal
            // field border before each send. Only a call passing true shows the error again.
            setMessageError()

            mCallback!!.sendFeedback(selectedSubject, requireView().findViewById<EditText>(R.id.et_feedback).text.toString())
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        selectedSubject = parent!!.getItemAtPosition(position).toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    fun hideKeyboard(view: View?) {

        val inputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    fun setMessageError(error: Boolean = false) {

        requireView().findViewById<TextView>(R.id.message_error).visibility = if (error) View.VISIBLE else View.GONE

        requireView().findViewById<EditText>(R.id.et_feedback).background = ContextCompat.getDrawable(context!!, if (error) R.drawable.style_rectangle_with_gray_background_border_error else R.drawable.style_rectangle_with_gray_background_border);
    }
}
