/*
 * Stores an assessment and its screen in a Bundle under fixed keys, and casts fragments to
 * assessment pages.
 */
package app.assessment2

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.welnevan.androidsdk.data.Assessment
import com.welnevan.androidsdk.data.AssessmentScreen

fun Bundle.withAssessment(assessment: Assessment) = apply {
  putParcelable("assessment", assessment)
}

fun Bundle.withScreen(assessmentScreen: AssessmentScreen) = apply {
  putParcelable("screen", assessmentScreen)
}

/**
 * Throws ClassCastException if any fragment is not an AssessmentPage.
 */
fun List<Fragment>.toPages() : List<AssessmentPage> {
  return this.map { fragment ->
    fragment as AssessmentPage
  }
}
