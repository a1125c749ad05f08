/*
 * Binds the tab_pager layout: a loading button, a TabLayout, a ViewPager2, and title and footer
 * texts under a NestedScrollView root. inflate builds the hierarchy, optionally adds it to parent,
 * and delegates to bind. bind finds the five children in that order and throws
 * NullPointerException naming the first one it cannot find. It also passes the root view in as
 * scrollView, so that field and getRoot() refer to the same NestedScrollView.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.apachat.loadingbutton.core.customViews.CircularProgressButton;
import com.google.android.material.tabs.TabLayout;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for LayoutIds.tabPager.
 * This class holds references to the views defined in the layout.
 */
public final class TabPagerBinding implements ViewBinding {

    private final NestedScrollView root;

    /**
     * Filled from R.id.tabLoadingButton.
     */
    public final CircularProgressButton loadingButton;

    /**
     * bind passes the cast root here, so this is the same object getRoot() returns, not a separate
     * child view.
     */
    public final NestedScrollView scrollView;

    public final TabLayout tabLayout;

    public final TextView titleText;

    public final TextView footerText;

    public final ViewPager2 viewPager;

    private TabPagerBinding(NestedScrollView rootView, CircularProgressButton loadingButton,
                            TabLayout tabLayout, ViewPager2 viewPager,
                            TextView titleText, NestedScrollView scrollView,
                            TextView footerText) {
        this.root = rootView;
        this.loadingButton = loadingButton;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.titleText = titleText;
        this.scrollView = scrollView;
        this.footerText = footerText;
    }

    @Override
    public NestedScrollView getRoot() {
        return root;
    }

    /**
     * parent is dereferenced when attachToParent is true and must then be non-null.
     */
    public static TabPagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean
            attachToParent) {
        View root = inflater.inflate(R.layout.tab_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The parameter is named view here but plays the same role as rootView in the other bindings.
     */
    public static TabPagerBinding bind(View view) {
        int id;
        // The lookup order is loading button, tab layout, pager, title, footer; the first gap
        // stops the chain.
        id = R.id.tabLoadingButton;
        CircularProgressButton loadingButton = ViewBindings.findChildViewById(view, id);
        if (loadingButton != null) {
            id = R.id.tabLayout;
            TabLayout tabLayout = ViewBindings.findChildViewById(view, id);
            if (tabLayout != null) {
                id = R.id.viewPager;
                ViewPager2 viewPager = ViewBindings.findChildViewById(view, id);
                if (viewPager != null) {
                    id = R.id.titleText;
                    TextView titleText = ViewBindings.findChildViewById(view, id);
                    if (titleText != null) {
                        id = R.id.footerText;
                        TextView footerText = ViewBindings.findChildViewById(view, id);
                        if (footerText != null) {
                            // The same view is cast twice, once for root and once for scrollView,
                            // so a non-NestedScrollView root fails at the first cast.
                            return new TabPagerBinding((NestedScrollView) view, loadingButton,
                                                           tabLayout, viewPager,
                                                           titleText, (NestedScrollView) view,
                                                           footerText);
                        }
                    }
                }
            }
        }
        // Example: if everything up to the pager is found but R.id.titleText is not, id equals
        // R.id.titleText here and the footer is never looked up.
        String name = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
