// Written in the shape that the view-binding generator gives for res/layout/activity_main.xml,
// which does not run in this Maven build. androidx.viewbinding is not served, so no ViewBinding
// interface is implemented.
package com.alvelix.elhariry.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import com.alvelix.elhariry.R;
import java.lang.NullPointerException;

/**
 * Holds the inflated activity_main layout, whose root view is itself the navigation container, so
 * getRoot() and navHost always return the same object.
 */
public final class ActivityMainBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView navHost;

  private ActivityMainBinding(@NonNull FragmentContainerView rootView, @NonNull FragmentContainerView navHost) {
    this.rootView = rootView;
    this.navHost = navHost;
  }

  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached, with parent only supplying layout params; passing true
    // would make inflate return the parent instead of this root, and bind needs the root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A null argument fails here with an exception naming rootView, before the cast can fail.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a FragmentContainerView; any other view type fails here with a
    // ClassCastException.
    FragmentContainerView navHost = (FragmentContainerView) rootView;

    return new ActivityMainBinding((FragmentContainerView) rootView, navHost);
  }
}
