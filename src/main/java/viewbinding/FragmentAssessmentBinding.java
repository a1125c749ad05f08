/*
 * Gives typed access to the fragment_assessment layout: a TabLayout, a ViewPager2, a
 * CircularProgressButton and two Buttons under a ConstraintLayout root. inflate creates the tree
 * and bind finds each view by id, so callers get either all five references or an exception. The
 * class does not link the tabs to the pager or attach any listener. It only holds the references,
 * which stay fixed for the binding's life.
 */
package viewbinding;

import android.view.View;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;
import com.apachat.loadingbutton.core.customViews.CircularProgressButton;
import com.google.android.material.tabs.TabLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for R.layout.fragment_assessment, an assessment's pager and buttons.
 */
public final class FragmentAssessmentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager2 viewPager;

    @NonNull
    public final CircularProgressButton submitButton;

    @NonNull
    public final Button nextButton;

    @NonNull
    public final Button backButton;

    private FragmentAssessmentBinding(@NonNull ConstraintLayout rootView, @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager, @NonNull CircularProgressButton submitButton, @NonNull Button nextButton, @NonNull Button backButton) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.submitButton = submitButton;
        this.nextButton = nextButton;
        this.backButton = backButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes false to LayoutInflater.inflate and adds the root itself, so the returned View is
     * always the layout root that bind casts. Inflating with true would return parent instead.
     * parent may be null only when attachToParent is false.
     */
    @NonNull
    public static FragmentAssessmentBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_assessment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAssessmentBinding bind(@NonNull View rootView) {
        // Checks run in field order and stop at the first miss. If both next_button and
        // back_button are absent, only next_button is reported, because id still holds
        // R.id.next_button when the block breaks. getResourceName turns the int id into its
        // package:id/name form for the message.
        int id;
        missingId: {
            id = R.id.tab_layout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }
            id = R.id.view_pager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }
            id = R.id.submit_button;
            CircularProgressButton submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }
            id = R.id.next_button;
            Button nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }
            id = R.id.back_button;
            Button backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }
            return new FragmentAssessmentBinding((ConstraintLayout) rootView, tabLayout, viewPager, submitButton, nextButton, backButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
