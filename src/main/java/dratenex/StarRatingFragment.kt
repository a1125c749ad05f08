/*
 * Shows a survey question with a star RatingBar, labels the whole-star rating with one of five
 * level strings, and publishes an answer on answers whenever the rating is above zero.
 * onCreateView rebuilds the question from the label, name, required and value entries of the
 * arguments that create fills. A stored Int value is applied to the bar after the listener is
 * attached, so it passes through onRatingChanged just like a user change.
 */
package dratenex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.data.SurveyQuestion
import fragments.BaseFragment
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import viewbinding.RatingBinding

class StarRatingFragment : BaseFragment(), AnswerSource {

    private lateinit var question: TextView
    private lateinit var ratingText: TextView
    private var ratingBar: RatingBar? = null
    var surveyQuestion: SurveyQuestion? = null

    private val selectionSubject: PublishSubject<Any> = PublishSubject.create()

    override val answers: Observable<Any>
        get() = selectionSubject

    /**
     * Ordinals 0 to 4 stand for one to five stars.
     */
    private enum class RatingLevel { POOR, NEEDS_IMPROVEMENT, OKAY, GOOD, EXCELLENT }

    companion object Factory {
        fun create(surveyQuestion: SurveyQuestion): StarRatingFragment {
            val fragment = StarRatingFragment()
            fragment.arguments = withQuestion(Bundle(), surveyQuestion)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = RatingBinding.inflate(inflater, container, false)
        arguments?.let {
            // getInt and getBoolean give 0 and false for missing entries.
            surveyQuestion = SurveyQuestion(
                it.getString("label") ?: "",
                it.getString("name") ?: "",
                SurveyQuestion.Type.STAR_RATING,
                it.getBoolean("required"),
                it.getInt("value")
            )
        }
        bindViews(binding)
        return binding.root
    }

    private fun bindViews(binding: RatingBinding) {
        question = binding.firstText
        question.text = arguments?.getString("label")

        ratingText = binding.secondText
        ratingBar = binding.ratingBar
        ratingBar?.setOnRatingBarChangeListener { ratingBar: RatingBar, rating: Float, _ ->
            onRatingChanged(ratingBar, rating)
        }
        surveyQuestion?.value?.run {
            if (isInt()) {
                ratingBar?.rating = (surveyQuestion?.value as Int).toFloat()
            }
        }
    }

    private fun onRatingChanged(ratingBar: RatingBar, rating: Float) {
        // Fractions are dropped: 3.5 stars gives 3, level index 2, the OKAY text and an answer of
        // 3. Zero stars gives index -1 and an empty label.
        val ratingLevel = rating.toInt() - 1
        val levelText = when (ratingLevel) {
            RatingLevel.POOR.ordinal -> getString(R.string.ratingPoor)
            RatingLevel.NEEDS_IMPROVEMENT.ordinal -> getString(R.string.ratingNeedsImprovement)
            RatingLevel.OKAY.ordinal -> getString(R.string.ratingOkay)
            RatingLevel.GOOD.ordinal -> getString(R.string.ratingGood)
            RatingLevel.EXCELLENT.ordinal -> getString(R.string.ratingExcellent)
            else -> ""
        }

        ratingText.text = levelText
        ratingText.announceForAccessibility(levelText)

        // A cleared bar still updates the label but publishes nothing.
        if (hasAnswer()) {
            selectionSubject.onNext(answer(surveyQuestion?.name, rating.toInt()))
        }
    }

    private fun hasRating(ratingBar: RatingBar?): Boolean {
        return ratingBar != null && ratingBar.rating > 0
    }

    /**
     * False until bindViews has set ratingBar.
     */
    fun hasAnswer(): Boolean = hasRating(ratingBar)
}
