// Written in the shape that the view-binding generator gives for res/layout/fragment_no_network.xml,
// which does not run in this Maven build. androidx.viewbinding is not served, so no ViewBinding
// interface is implemented.
package com.alvelix.elhariry.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.alvelix.elhariry.R;
import java.lang.NullPointerException;
import java.lang.String;

/**
 * Exposes the offline screen's retry button and message text under a LinearLayout root; its button
 * uses the same R.id.btnRetry as the ban screen's.
 */
public final class FragmentNoNetworkBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final TextView txtNoNetworkMsg;

  private FragmentNoNetworkBinding(@NonNull LinearLayout rootView, @NonNull Button btnRetry, @NonNull TextView txtNoNetworkMsg) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.txtNoNetworkMsg = txtNoNetworkMsg;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNoNetworkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNoNetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflated root, not parent, comes back for bind; parent,
    // which must be non-null when attachToParent is true, then receives it through addView.
    View root = inflater.inflate(R.layout.fragment_no_network, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNoNetworkBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the view being searched, so leaving the block by break names the first one not
    // found beneath the root, btnRetry being checked before txtNoNetworkMsg.
    missingId: {
      id = R.id.btnRetry;
      Button btnRetry = rootView.findViewById(id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.txtNoNetworkMsg;
      TextView txtNoNetworkMsg = rootView.findViewById(id);
      if (txtNoNetworkMsg == null) {
        break missingId;
      }

      // Both views are non-null here; the cast requires a LinearLayout root.
      return new FragmentNoNetworkBinding((LinearLayout) rootView, btnRetry, txtNoNetworkMsg);
    }
    // getResourceName turns the numeric id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
