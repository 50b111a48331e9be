/*
 * Gives the views of the activity_main layout typed fields, so callers reach the offline panel,
 * retry button, progress bar, bottom navigation, toolbar and web view without looking them up
 * again. The inflate overloads build the view tree and pass its root to bind. bind finds each
 * child by ID and returns a binding whose fields are final. The root must be a LinearLayout.
 */
package cz.bralador.hak.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import cz.bralador.hak.R;

/**
 * Automaticky generovaná View Binding třída pro soubor layoutu activity_main.xml.
 */
@SuppressWarnings("ALL")
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout offline;

  @NonNull
  public final Button offlineRetry;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final BottomNavigationView spodni;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final WebView web;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout offline,
      @NonNull Button offlineRetry, @NonNull ProgressBar progress,
      @NonNull BottomNavigationView spodni, @NonNull MaterialToolbar toolbar,
      @NonNull WebView web) {
    this.rootView = rootView;
    this.offline = offline;
    this.offlineRetry = offlineRetry;
    this.progress = progress;
    this.spodni = spodni;
    this.toolbar = toolbar;
    this.web = web;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot build layout params for the root, so its layout_*
    // attributes from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root afterwards when asked, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, reports its resource name.
    int id;
    // A break leaves this block with id still holding the ID that failed. The checks run in this
    // order, so if both progress and web are missing, progress is the one named in the exception.
    missingId: {
      id = R.id.offline;
      LinearLayout offline = ViewBindings.findChildViewById(rootView, id);
      if (offline == null) {
        break missingId;
      }

      id = R.id.offlineRetry;
      Button offlineRetry = ViewBindings.findChildViewById(rootView, id);
      if (offlineRetry == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.spodni;
      BottomNavigationView spodni = ViewBindings.findChildViewById(rootView, id);
      if (spodni == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.web;
      WebView web = ViewBindings.findChildViewById(rootView, id);
      if (web == null) {
        break missingId;
      }

      // The root is cast without a check, so a root of any other type throws ClassCastException
      // here.
      return new ActivityMainBinding((LinearLayout) rootView, offline, offlineRetry, progress,
          spodni, toolbar, web);
    }
    // getResourceName turns the numeric ID into its resource name, which makes the exception
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
