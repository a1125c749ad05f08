package dratenex

import android.os.Bundle
import com.welnevan.androidsdk.data.SurveyQuestion

/**
 * The survey pages' arguments and answers: a page gets its question as bundle entries and reports
 * each answer as a one-entry map of the question's name to the value.
 */
fun withQuestion(bundle: Bundle, question: SurveyQuestion?): Bundle = bundle.apply {
    putString("label", question?.label)
    putString("name", question?.name)
    putBoolean("required", question?.required == true)
    when (val value = question?.value) {
        is Int -> putInt("value", value)
        is String -> putString("value", value)
    }
    question?.options?.let { putStringArrayList("options", ArrayList(it)) }
}

fun answer(name: String?, value: Any): Map<String?, Any> = mapOf(name to value)

fun Any.isInt() = this is Int

fun Any.isString() = this is String
