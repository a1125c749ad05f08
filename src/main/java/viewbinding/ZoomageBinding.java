/*
 * Binds the zoomage layout: a Button and a ZoomageView under a RelativeLayout root. inflate
 * creates the hierarchy, attaches it to parent on request, and passes the root to bind. bind looks
 * up the button first and then the image, and throws naming the first one it cannot find.
 * headerLayout is not a lookup but the root cast to RelativeLayout.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jsibbold.zoomage.ZoomageView;

import com.welnevan.androidsdk.R;

/**
 * ViewBinding class for LayoutIds.zoomage.
 * This class holds references to the views defined in the layout.
 */
public final class ZoomageBinding implements ViewBinding {
    /**
     * Filled from R.id.zoomButton.
     */
    public final Button button;

    private final RelativeLayout root;

    public final ZoomageView zoomImage;

    /**
     * headerLayout receives the same root view as rootView, because bind passes that view as both
     * arguments.
     */
    private ZoomageBinding(RelativeLayout rootView, Button zoomButton,
                             RelativeLayout headerLayout, ZoomageView zoomImage) {
        this.root = rootView;
        this.button = zoomButton;
        this.zoomImage = zoomImage;
    }

    @Override
    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * parent must be non-null when attachToParent is true, because addView is called on it.
     */
    public static ZoomageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.zoomage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ZoomageBinding bind(View rootView) {
        int id;
        id = R.id.zoomButton;
        Button zoomButton = ViewBindings.findChildViewById(rootView, id);
        if (zoomButton != null)
        {
            // The root is cast only after the button is found, so a non-RelativeLayout root with a
            // button throws ClassCastException here rather than the missing-view exception.
            RelativeLayout headerLayout = (RelativeLayout) rootView;
            id = R.id.zoomImage;
            ZoomageView zoomImage = ViewBindings.findChildViewById(rootView, id);
            if (zoomImage != null)
            {
              return new ZoomageBinding((RelativeLayout) rootView, zoomButton, headerLayout, zoomImage);
            }
        }
        // Example: if the button exists but R.id.zoomImage does not, id holds R.id.zoomImage here
        // and the message names it.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
