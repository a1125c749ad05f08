/*
 * Shows one assessment screen: header and body texts from the screen passed in the arguments, an
 * extra body text from the mvp view, and the screen's filtered fields through an
 * AssessmentFieldAdapter. onCreateView reads the screen first, then bindViews fills the views and
 * gives the adapter the stored answers. Answer events from the field rows are exposed as events
 * for the host to subscribe to.
 */
package app.assessment2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.assessment.AssessmentAction
import com.welnevan.androidsdk.data.AssessmentScreen
import fragments.BaseFragment
import io.reactivex.Observable
import viewbinding.AssessmentFragmentBinding

class AssessmentFragment : BaseFragment(), AssessmentPage {
    
    private lateinit var recyclerView: RecyclerView
    private lateinit var assessmentBody: TextView
    private lateinit var header: TextView
    private lateinit var body: TextView
    private lateinit var mvpView: AssessmentViewInterface

    /**
     * A single adapter lives as long as the fragment, so its subject, and anyone subscribed to
     * events, survives view recreation.
     */
    private val adapter = AssessmentFieldAdapter()

    override var screen: AssessmentScreen? = null

    companion object {
        /**
         * mvpView is set only on this instance, not saved in the arguments; a fragment recreated
         * by the system takes its parent form, which is the view it was created with.
         */
        fun createInstance(assessmentScreen: AssessmentScreen, mvp: AssessmentViewInterface): AssessmentFragment {
            val fragment = AssessmentFragment()
            // onCreateView reads the screen back from the "screen" argument key.
            fragment.arguments = Bundle().withScreen(assessmentScreen)
            fragment.mvpView = mvp
            return fragment
        }
    }

    private fun bindViews(binding: AssessmentFragmentBinding) {
        // When createInstance did not set mvpView, the parent fragment is used. The cast throws if
        // there is no parent or it is not an AssessmentViewInterface.
        if (!::mvpView.isInitialized) mvpView = parentFragment as AssessmentViewInterface

        this.assessmentBody = binding.assessmentBody
        // A null or blank value hides the view. header and body follow the same rule below.
        if (mvpView.getBodyText().isNullOrBlank()) {
            assessmentBody.visibility = View.GONE
        }
        else {
            assessmentBody.text = mvpView.getBodyText()
        }

        this.header = binding.header
        if (screen?.header.isNullOrBlank()) {
            header.visibility = View.GONE
        }
        else {
            header.text = screen?.header
        }

        this.body = binding.body
        if (screen?.body.isNullOrBlank()) {
            body.visibility = View.GONE
        }
        else {
            body.text = screen?.body
        }

        this.recyclerView = binding.fieldsRecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Answers and data are set before the adapter is attached, so the first layout binds rows
        // with their answers already filled in.
        adapter.selected = mvpView.getAnswers()
        adapter.data = screen?.filteredFields ?: emptyList()
        // childFragmentManager makes date pickers children of this fragment.
        adapter.fragmentManager = childFragmentManager
        adapter.mvpView = mvpView
        recyclerView.adapter = adapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = AssessmentFragmentBinding.inflate(inflater, container, false)
        arguments?.let {
            // screen must be set before bindViews, which reads the header, body and fields from
            // it. A missing screen gives an empty field list.
            screen = it.getParcelable("screen")
        }

        bindViews(binding = binding)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The adapter's subject is returned as is, so the host receives SelectAnswer actions from
     * every field row.
     */
    override val events: Observable<AssessmentAction>
        get() = adapter.itemSelectedEvent
}
