package dratenex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ToggleButton
import com.welnevan.androidsdk.data.SurveyQuestion
import fragments.BaseFragment
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import viewbinding.ToggleButtonsBinding

/**
 * A yes/no question: the two toggles exclude each other, and each choice is emitted as the
 * question's answer (true for yes).
 */
class BinaryFragment : BaseFragment(), AnswerSource {

    private val selectionSubject: PublishSubject<Any> = PublishSubject.create()

    override val answers: Observable<Any>
        get() = selectionSubject

    companion object Factory {
        fun create(surveyQuestion: SurveyQuestion): BinaryFragment {
            val fragment = BinaryFragment()
            fragment.arguments = withQuestion(Bundle(), surveyQuestion)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ToggleButtonsBinding.inflate(inflater, container, false)
        val name = arguments?.getString("name")
        binding.label.text = arguments?.getString("label")
        bindToggle(binding.firstToggle, binding.secondToggle, name, true)
        bindToggle(binding.secondToggle, binding.firstToggle, name, false)
        return binding.root
    }

    private fun bindToggle(toggle: ToggleButton, other: ToggleButton, name: String?, value: Boolean) {
        toggle.setOnClickListener {
            toggle.isChecked = true
            other.isChecked = false
            selectionSubject.onNext(answer(name, value))
        }
    }
}
