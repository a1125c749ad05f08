/*
 * The contract between the family screen and its presenter: click streams go in, navigation and
 * refresh commands come out.
 */
package app.settings

import com.welnevan.androidsdk.data.Dependent
import io.reactivex.Observable

interface FamilyView {
    fun getAddClicks(): Observable<Any>?
    fun getDependentClicks(): Observable<Dependent>
    fun openAddDependentScreen()
    fun openDependentDetails(id: String)
    fun refreshList()
}
