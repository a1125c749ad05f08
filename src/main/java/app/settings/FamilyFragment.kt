/*
 * Shows the user's dependents under a header and opens either a dependent's details or the
 * add-dependent screen. The fragment is the view for a family presenter built at construction from
 * this fragment and its lifecycle. The presenter reads clicks through the FamilyView methods and
 * answers by navigating or refreshing the list. The adapter shares the presenter's dependents
 * collection. Add-button clicks exist only once onViewCreated has wrapped the button; dependent
 * taps come from the adapter. Every navigation replaces the shared fragment container and pushes a
 * back-stack entry.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnevan.androidsdk.R
import app.dependents.DependentAdapter
import app.ext.hide
import app.ext.inject
import app.ext.show
import app.ext.showToolbarWithTitle
import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.settings.presenter.MyFamilyPresenterImpl
import fragments.BaseFragment
import headers.FamilyHeaderView
import io.reactivex.Observable
import presenters.MyFamilyPresenter
import com.jakewharton.rxbinding2.view.RxView
import session.Session2 as UserSession
import viewbinding.ScrollRecyclerBinding

class FamilyFragment : BaseFragment(), FamilyView {

    private lateinit var familyRecyclerView: RecyclerView
    private lateinit var addDependentButton: Button
    private var addClicks: Observable<Any>? = null

    private val session: UserSession = SdkSession
    private val presenter: MyFamilyPresenter = MyFamilyPresenterImpl(this, lifecycle)
    /**
     * Built on the presenter's dependents collection, so refreshList needs only to notify the
     * adapter.
     */
    private val adapter = DependentAdapter(presenter.dependents)
    /**
     * Read once, when the fragment is constructed. A missing customer or a null flag counts as
     * disabled, and later session changes are not seen.
     */
    private val dependentLinkingEnabled: Boolean = session.getCustomer()?.isDependentLinkingEnabled
        ?: false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        bundle: Bundle?
    ): View? {
        val binding = ScrollRecyclerBinding.inflate(inflater, container, false)
        familyRecyclerView = binding.recyclerView
        addDependentButton = binding.button
        return binding.root
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        familyRecyclerView.layoutManager = LinearLayoutManager(view.context)
        familyRecyclerView.adapter = adapter
        // Before this runs, getAddClicks returns null.
        setAddClicks(RxView.clicks(addDependentButton))
        setupAdapterHelper()
        updateAddButtonVisibility()
        showToolbarWithTitle(R.string.my_family_title)
    }

    private fun openFragment(fragment: Fragment) {
        // The class name serves as both the transaction tag and the back-stack name. For example,
        // a details screen is stored under ProfileFragment's full class name.
        val backStateName = fragment::class.java.name
        // Injected before the transaction is committed, so its dependencies are set before its
        // lifecycle starts.
        fragment.inject()
        parentFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment, backStateName)
            .addToBackStack(backStateName)
            .commit()
    }

    /**
     * Update the visibility based on the dependent linking flag.
     */
    private fun updateAddButtonVisibility() {
        // Guards against reading the lateinit button before onCreateView binds it, which would
        // throw.
        if (isAddButtonBound()) {
            if (dependentLinkingEnabled)
                addDependentButton.show()
            else
                addDependentButton.hide()
        }
    }

    /**
     * Whether the add button view has been bound yet.
     */
    private fun isAddButtonBound(): Boolean {
        return ::addDependentButton.isInitialized
    }

    fun setAddClicks(addClicks: Observable<Any>?) {
        this.addClicks = addClicks
    }

    private fun setupAdapterHelper() {
        val header = FamilyHeaderView(requireContext())
        adapter.setHeader(header)
    }

    override fun getAddClicks(): Observable<Any>? {
        return addClicks
    }

    override fun getDependentClicks(): Observable<Dependent> {
        return adapter.getClicks()
    }

    override fun openAddDependentScreen() {
        openFragment(AddMinorDependentFragment())
    }

    override fun openDependentDetails(id: String) {
        openFragment(ProfileFragment.newInstance(id))
    }

    override fun refreshList() {
        // Rebinds every row, because no finer change information is passed.
        adapter.notifyDataSetChanged()
    }
}
