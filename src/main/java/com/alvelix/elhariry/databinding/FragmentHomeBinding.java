// Written in the shape that the view-binding generator gives for res/layout/fragment_home.xml,
// which does not run in this Maven build. androidx.viewbinding is not served, so no ViewBinding
// interface is implemented.
package com.alvelix.elhariry.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.alvelix.elhariry.R;
import java.lang.NullPointerException;
import java.lang.String;

/**
 * Exposes the home layout's loading panel, logo and WebView under a FrameLayout root; bind accepts
 * a tree only if all three ids are found beneath the root.
 */
public final class FragmentHomeBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final WebView webView;

  private FragmentHomeBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout loadingLayout, @NonNull ImageView logo, @NonNull WebView webView) {
    this.rootView = rootView;
    this.loadingLayout = loadingLayout;
    this.logo = logo;
    this.webView = webView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to build layout params for the root; attaching through it
    // would make inflate return the parent, so the root is added separately when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run loadingLayout, logo, webView, and id is set before each; if logo is absent, id
    // stays R.id.logo, webView is never searched, and the message names logo.
    missingId: {
      id = R.id.loadingLayout;
      LinearLayout loadingLayout = rootView.findViewById(id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when all three views exist; a root that is not a FrameLayout throws
      // ClassCastException here.
      return new FragmentHomeBinding((FrameLayout) rootView, loadingLayout, logo, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
