// Written in the shape that the view-binding generator gives for res/layout/fragment_ban.xml,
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
 * Gives typed access to the ban screen's retry button and message text, found by id under a
 * LinearLayout root; instances come only from bind, either directly or through inflate.
 */
public final class FragmentBanBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final TextView txtBanMsg;

  private FragmentBanBinding(@NonNull LinearLayout rootView, @NonNull Button btnRetry, @NonNull TextView txtBanMsg) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.txtBanMsg = txtBanMsg;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the layout root, which bind requires; the
    // addView below attaches it when asked, and attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_ban, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBanBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id at the first view not
    // found; with btnRetry present and txtBanMsg absent, the exception names txtBanMsg.
    missingId: {
      id = R.id.btnRetry;
      Button btnRetry = rootView.findViewById(id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.txtBanMsg;
      TextView txtBanMsg = rootView.findViewById(id);
      if (txtBanMsg == null) {
        break missingId;
      }

      return new FragmentBanBinding((LinearLayout) rootView, btnRetry, txtBanMsg);
    }
    // Reached only by a break; the id's full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
