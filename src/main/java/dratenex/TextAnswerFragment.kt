/*
 * Shows a survey question with a text field and publishes the typed text on answers only when the
 * user presses the keyboard's Done action with a non-empty field, then hides the keyboard. Text
 * typed without pressing Done is never published. The question is rebuilt from the label, name,
 * required and value entries of the arguments that create fills.
 */
package dratenex

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import app.ext.hideKeyboard
import com.welnevan.androidsdk.data.SurveyQuestion
import fragments.BaseFragment
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import viewbinding.EditTextBinding

class TextAnswerFragment : BaseFragment(), AnswerSource {

    private lateinit var question: TextView
    private var answerInput: EditText? = null
    var surveyQuestion: SurveyQuestion? = null

    private val selectionSubject: PublishSubject<Any> = PublishSubject.create()

    override val answers: Observable<Any>
        get() = selectionSubject

    companion object Factory {
        fun create(surveyQuestion: SurveyQuestion): TextAnswerFragment {
            val fragment = TextAnswerFragment()
            fragment.arguments = withQuestion(Bundle(), surveyQuestion)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = EditTextBinding.inflate(inflater, container, false)
        // getString gives null for a missing value entry.
        arguments?.let {
            surveyQuestion = SurveyQuestion(
                it.getString("label") ?: "",
                it.getString("name") ?: "",
                SurveyQuestion.Type.USER_INPUT,
                it.getBoolean("required"),
                it.getString("value")
            )
        }
        bindViews(binding)
        return binding.root
    }

    private fun bindViews(binding: EditTextBinding) {
        question = binding.label
        question.text = surveyQuestion?.label
        answerInput = binding.editText
        answerInput?.setOnEditorActionListener { textView: TextView?, actionId: Int, keyEvent: KeyEvent? ->
            onEditorAction(textView, actionId, keyEvent)
        }
        surveyQuestion?.value?.isString()?.let { answerInput?.setText(surveyQuestion?.value as String) }
    }

    /**
     * Done is always consumed, even on an empty field, where the keyboard stays open. Other
     * actions return false, so their default handling still runs.
     */
    private fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (hasAnswer()) {
                emitAnswer()
                hideKeyboard()
            }
            return true
        }
        return false
    }

    private fun emitAnswer() {
        // The field's Editable is turned into a plain String before it is published.
        selectionSubject.onNext(answer(surveyQuestion?.name, answerInput?.text.toString()))
    }

    /**
     * False before bindViews sets answerInput. Whitespace alone counts as an answer.
     */
    fun hasAnswer(): Boolean = answerInput?.text?.isNotEmpty() ?: false
}
