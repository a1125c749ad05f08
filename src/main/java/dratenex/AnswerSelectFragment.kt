package dratenex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.welnevan.androidsdk.data.SurveyQuestion
import fragments.BaseFragment
import io.reactivex.Observable
import viewbinding.RecyclerTextBinding

/**
 * A question answered by picking one of its options; the stored value starts selected.
 */
class AnswerSelectFragment : BaseFragment(), AnswerSource {

    private val adapter = ChoiceAdapter()

    override val answers: Observable<Any>
        get() = adapter.itemSelectedEvent

    companion object Factory {
        fun create(surveyQuestion: SurveyQuestion): AnswerSelectFragment {
            val fragment = AnswerSelectFragment()
            fragment.arguments = withQuestion(Bundle(), surveyQuestion)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = RecyclerTextBinding.inflate(inflater, container, false)
        val value = arguments?.getString("value")
        binding.label.text = arguments?.getString("label")
        adapter.questionName = arguments?.getString("name")
        adapter.data = arguments?.getStringArrayList("options").orEmpty().map { it to (it == value) }
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        return binding.root
    }
}
