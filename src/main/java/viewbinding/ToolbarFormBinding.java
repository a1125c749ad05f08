/*
 * Binds the toolbar_form layout, whose root is a CoordinatorLayout holding a toolbar and a form.
 * inflate builds the hierarchy, adds it to parent only when attachToParent is true, and passes the
 * root to bind. bind runs eighteen lookups in a fixed nested chain, from R.id.headerTitle to
 * R.id.submitButton, and each must succeed before the next one runs. The first missing view ends
 * the chain with a NullPointerException naming its id. Partway through, bind also takes the root
 * itself as contentLayout, so that field and getRoot() share one object. The constructor stores
 * fourteen public references plus the private root.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.apachat.loadingbutton.core.customViews.CircularProgressButton;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for LayoutIds.toolbarForm.
 * This class holds references to the views defined in the layout.
 */
public final class ToolbarFormBinding implements ViewBinding {
    /**
     * Not a child lookup: bind assigns the root cast to CoordinatorLayout, so this is the same
     * object getRoot() returns.
     */
    public final CoordinatorLayout contentLayout;

    /**
     * Filled from R.id.actionText, which is the second-to-last lookup in the chain.
     */
    public final TextView actionText;

    /**
     * Filled from R.id.avatarImage, which is looked up after the input layout and before the
     * footer text.
     */
    public final ImageView avatarImage;

    /**
     * Holds the view found under R.id.captionText; the constructor receives it through the
     * parameter named bottomSpace.
     */
    public final TextView captionText;

    /**
     * Filled from R.id.formFooterText.
     */
    public final TextView footerText;

    /**
     * Filled from R.id.headerTitle, the first id bind checks.
     */
    public final TextView headerTitle;

    /**
     * Holds the view found under R.id.hintText; the constructor receives it through the parameter
     * named endSpace.
     */
    public final TextView hintText;

    /**
     * Filled from R.id.inputText, which is the first lookup after contentLayout is taken from the
     * root.
     */
    public final EditText inputText;

    public final ImageView iconImage;

    /**
     * Filled from R.id.formProgressBar, not from the R.id.progressBar id used by other layouts
     * bound here.
     */
    public final ProgressBar progressBar;

    /**
     * This is the same instance as contentLayout, typed as CoordinatorLayout so getRoot needs no
     * cast by callers.
     */
    private final CoordinatorLayout root;

    /**
     * Filled from R.id.submitButton, the final lookup; the binding is created only after it is
     * found.
     */
    public final CircularProgressButton submitButton;

    /**
     * Filled from R.id.statusText.
     */
    public final TextView statusText;

    public final TextView subtitleText;

    /**
     * An androidx.appcompat Toolbar found under R.id.toolbar.
     */
    public final Toolbar toolbar;

    /**
     * Parameters arrive in lookup order, with contentLayout placed after the ninth lookup. Each
     * argument is the view found at that position, so topSpace is R.id.spacerText, bottomSpace is
     * R.id.captionText, endSpace is R.id.hintText and startSpace is R.id.spacerTitle.
     */
    private ToolbarFormBinding(CoordinatorLayout rootView, TextView headerTitle,
    Guideline startGuideline, Guideline endGuideline, TextView subtitleText, TextView
                                       topSpace, TextView bottomSpace, ImageView iconImage,
                               TextView endSpace, TextView startSpace,
                               CoordinatorLayout contentLayout, EditText inputText,
                               ProgressBar progressBar, TextView statusText,
                                       LinearLayout inputLayout, ImageView avatarImage,
                                       TextView footerText, Toolbar toolbar,
                               TextView actionText, CircularProgressButton submitButton) {
        this.root = rootView;
        this.headerTitle = headerTitle;
        this.subtitleText = subtitleText;
        // captionText receives bottomSpace, which bind looked up under R.id.captionText.
        this.captionText = bottomSpace;
        this.iconImage = iconImage;
        // hintText receives endSpace, which bind looked up under R.id.hintText.
        this.hintText = endSpace;
        // contentLayout receives the same root view as root, because bind passes it twice.
        this.contentLayout = contentLayout;
        this.inputText = inputText;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.avatarImage = avatarImage;
        this.footerText = footerText;
        this.toolbar = toolbar;
        this.actionText = actionText;
        this.submitButton = submitButton;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return root;
    }

    /**
     * A null parent is valid only when attachToParent is false, because addView is called on
     * parent otherwise.
     */
    public static ToolbarFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean
            attachToParent) {
        // Attach is set to false so that inflate returns the CoordinatorLayout root itself, which
        // bind then casts.
        View root = inflater.inflate(R.layout.toolbar_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ToolbarFormBinding bind(View rootView) {
        // id is reassigned before every lookup, so after the chain it holds the id of whichever
        // view was missing.
        int id;
        id = R.id.headerTitle;
        // Each result is assigned to a typed local, so a view of another class under one of these
        // ids throws ClassCastException instead of reaching the null check.
        TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
        if (headerTitle != null) {
            // Both guidelines are required like every other child; a missing guideline stops
            // binding with its own id in the message.
            id = R.id.startGuideline;
            Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
            if (startGuideline != null) {
                id = R.id.endGuideline;
                Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
                if (endGuideline != null) {
                    id = R.id.subtitleText;
                    TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                    if (subtitleText != null) {
                        // The local named topSpace holds the view found under R.id.spacerText; the
                        // name does not match the id.
                        id = R.id.spacerText;
                        TextView topSpace = ViewBindings.findChildViewById(rootView, id);
                        if (topSpace != null) {
                            id = R.id.captionText;
                            TextView bottomSpace = ViewBindings.findChildViewById(rootView, id);
                            if (bottomSpace != null) {
                                id = R.id.iconImage;
                                ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
                                if (iconImage != null) {
                                    id = R.id.hintText;
                                    TextView endSpace = ViewBindings.findChildViewById(rootView, id);
                                    if (endSpace != null) {
                                        // The local named startSpace holds the view found under
                                        // R.id.spacerTitle.
                                        id = R.id.spacerTitle;
                                        TextView startSpace = ViewBindings.findChildViewById(rootView, id);
                                        if (startSpace != null) {
                                            // No lookup here: the root is cast directly, so a root
                                            // that is not a CoordinatorLayout throws
                                            // ClassCastException at this point, after nine
                                            // successful lookups and before R.id.inputText is
                                            // checked.
                                            CoordinatorLayout contentLayout = (CoordinatorLayout) rootView;
                                            id = R.id.inputText;
                                            EditText inputText = ViewBindings.findChildViewById(rootView, id);
                                            if (inputText != null) {
                                                id = R.id.formProgressBar;
                                                ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                                                if (progressBar != null) {
                                                    id = R.id.statusText;
                                                    TextView statusText = ViewBindings.findChildViewById(rootView, id);
                                                    if (statusText != null) {
                                                        // The LinearLayout under R.id.inputLayout must exist
                                                        // for binding to go on, even though no field of this
                                                        // type exists.
                                                        id = R.id.inputLayout;
                                                        LinearLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
                                                        if (inputLayout != null) {
                                                            id = R.id.avatarImage;
                                                            ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
                                                            if (avatarImage != null) {
                                                                id = R.id.formFooterText;
                                                                TextView footerText = ViewBindings.findChildViewById(rootView, id);
                                                                if (footerText != null) {
                                                                    id = R.id.toolbar;
                                                                    Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                                                                    if (toolbar != null) {
                                                                        id = R.id.actionText;
                                                                        TextView actionText = ViewBindings.findChildViewById(rootView, id);
                                                                        if (actionText != null) {
                                                                            id = R.id.submitButton;
                                                                            CircularProgressButton submitButton = ViewBindings.findChildViewById(rootView, id);
                                                                            if (submitButton != null) {
                                                                                // The cast repeats the one used for contentLayout on
                                                                                // the same root, so both yield the same object.
                                                                                return new ToolbarFormBinding((CoordinatorLayout) rootView,
                                                                                                                 headerTitle, startGuideline,
                                                                                                                 endGuideline, subtitleText,
                                                                                                                 topSpace, bottomSpace, iconImage,
                                                                                                                 endSpace, startSpace,
                                                                                                                 contentLayout, inputText,
                                                                                                                 progressBar, statusText,
                                                                                                                 inputLayout, avatarImage,
                                                                                                                 footerText, toolbar, actionText,
                                                                                                                 submitButton);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if the first seventeen views are found but R.id.submitButton is not, id is
        // R.id.submitButton here. If instead R.id.headerTitle is missing, the message names it and
        // no other view is looked up.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
