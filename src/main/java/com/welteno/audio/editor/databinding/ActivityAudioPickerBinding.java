/*
 * Holds typed references to every widget in the audio picker screen's layout, so callers never
 * search the tree themselves. The inflate overloads create the views from
 * R.layout.activity_audio_picker and pass the root to bind. bind finds 32 required children by id,
 * casts the root to FrameLayout and builds the binding through the private constructor. Either
 * every reference is set or no binding exists, because bind throws as soon as a lookup fails. Each
 * binding is a separate object, and bindings over the same tree share the same view instances.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welteno.audio.editor.R;

/**
 * The private constructor means bind is the only place instances are made. Every binding that
 * reaches a caller has therefore passed all of bind's lookups.
 */
public final class ActivityAudioPickerBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is a FrameLayout because bind casts whatever root it receives to that
   * type.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The public fields are final and assigned once, and bind never creates a binding while a lookup
   * result is null. Code that holds a binding can therefore use any of these fields without null
   * checks.
   */
  @NonNull
  public final TextView btnAuthorize;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnNext;

  @NonNull
  public final ImageButton btnSearch;

  @NonNull
  public final ImageButton btnSearchBack;

  @NonNull
  public final ImageButton btnSearchClear;

  @NonNull
  public final ImageButton btnSort;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final LinearLayout folderBreadcrumb;

  @NonNull
  public final LinearLayout folderContent;

  /**
   * Declared only as View, so any kind of view with this id satisfies the lookup. No narrowing
   * cast can fail for it, unlike the typed fields around it.
   */
  @NonNull
  public final View indicatorAll;

  @NonNull
  public final View indicatorFolders;

  @NonNull
  public final ImageView ivFolderBack;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final LinearLayout permissionState;

  @NonNull
  public final RecyclerView rvAudio;

  @NonNull
  public final RecyclerView rvFolder;

  @NonNull
  public final RecyclerView rvSearch;

  @NonNull
  public final LinearLayout searchBox;

  @NonNull
  public final LinearLayout searchContent;

  @NonNull
  public final LinearLayout searchTitleBar;

  @NonNull
  public final LinearLayout storageRow;

  @NonNull
  public final LinearLayout tabAll;

  @NonNull
  public final LinearLayout tabBar;

  @NonNull
  public final LinearLayout tabFolders;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvFolderBreadcrumb;

  @NonNull
  public final TextView tvTabAll;

  @NonNull
  public final TextView tvTabFolders;

  @NonNull
  public final TextView tvTitle;

  /**
   * Assigns the references exactly as given and does nothing else. Many neighbouring parameters
   * share a type, such as the LinearLayout and ImageButton runs, so a change in order at the call
   * in bind would still compile while binding the wrong views.
   */
  private ActivityAudioPickerBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnAuthorize, @NonNull ImageButton btnBack, @NonNull TextView btnNext,
      @NonNull ImageButton btnSearch, @NonNull ImageButton btnSearchBack,
      @NonNull ImageButton btnSearchClear, @NonNull ImageButton btnSort,
      @NonNull FrameLayout contentFrame, @NonNull LinearLayout emptyState, @NonNull EditText etSearch,
      @NonNull LinearLayout folderBreadcrumb, @NonNull LinearLayout folderContent,
      @NonNull View indicatorAll, @NonNull View indicatorFolders, @NonNull ImageView ivFolderBack,
      @NonNull LinearLayout mainContent, @NonNull LinearLayout permissionState,
      @NonNull RecyclerView rvAudio, @NonNull RecyclerView rvFolder,
      @NonNull RecyclerView rvSearch, @NonNull LinearLayout searchBox,
      @NonNull LinearLayout searchContent, @NonNull LinearLayout searchTitleBar,
      @NonNull LinearLayout storageRow, @NonNull LinearLayout tabAll, @NonNull LinearLayout tabBar,
      @NonNull LinearLayout tabFolders, @NonNull LinearLayout titleBar,
      @NonNull TextView tvFolderBreadcrumb, @NonNull TextView tvTabAll,
      @NonNull TextView tvTabFolders, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAuthorize = btnAuthorize;
    this.btnBack = btnBack;
    this.btnNext = btnNext;
    this.btnSearch = btnSearch;
    this.btnSearchBack = btnSearchBack;
    this.btnSearchClear = btnSearchClear;
    this.btnSort = btnSort;
    this.contentFrame = contentFrame;
    this.emptyState = emptyState;
    this.etSearch = etSearch;
    this.folderBreadcrumb = folderBreadcrumb;
    this.folderContent = folderContent;
    this.indicatorAll = indicatorAll;
    this.indicatorFolders = indicatorFolders;
    this.ivFolderBack = ivFolderBack;
    this.mainContent = mainContent;
    this.permissionState = permissionState;
    this.rvAudio = rvAudio;
    this.rvFolder = rvFolder;
    this.rvSearch = rvSearch;
    this.searchBox = searchBox;
    this.searchContent = searchContent;
    this.searchTitleBar = searchTitleBar;
    this.storageRow = storageRow;
    this.tabAll = tabAll;
    this.tabBar = tabBar;
    this.tabFolders = tabFolders;
    this.titleBar = titleBar;
    this.tvFolderBreadcrumb = tvFolderBreadcrumb;
    this.tvTabAll = tvTabAll;
    this.tvTabFolders = tvTabFolders;
    this.tvTitle = tvTitle;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower FrameLayout type, which saves callers a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument form with a null parent and attachToParent false. The
   * returned root then has no LayoutParams from a parent, and the code that later adds it
   * somewhere must provide them.
   */
  @NonNull
  public static ActivityAudioPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. Otherwise the addView call below
   * dereferences it and fails.
   */
  @NonNull
  public static ActivityAudioPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to the inflater stays false so that it returns the inflated root and
    // not the parent. The parent is still passed in, so the inflater can build matching
    // LayoutParams for the root.
    View root = inflater.inflate(R.layout.activity_audio_picker, parent, false);
    // Attaching happens before bind, so if a required child is missing, the exception comes after
    // the root has already been added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view tree, including one inflated elsewhere, as long as the root is a FrameLayout
   * and every required id is found beneath it.
   */
  @NonNull
  public static ActivityAudioPickerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // The block ends in a return, so control reaches the code after it only through a break. When
    // that happens, id is left holding the id of the lookup that came back null.
    missingId: {
      id = R.id.btnAuthorize;
      // The found view is assigned straight to the declared class. A view present under this id
      // but of another class fails here with a ClassCastException, before the missing-view check
      // is reached.
      TextView btnAuthorize = ViewBindings.findChildViewById(rootView, id);
      if (btnAuthorize == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnNext;
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      ImageButton btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btnSearchBack;
      ImageButton btnSearchBack = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchBack == null) {
        break missingId;
      }

      id = R.id.btnSearchClear;
      ImageButton btnSearchClear = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchClear == null) {
        break missingId;
      }

      id = R.id.btnSort;
      ImageButton btnSort = ViewBindings.findChildViewById(rootView, id);
      if (btnSort == null) {
        break missingId;
      }

      id = R.id.contentFrame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.etSearch;
      // A view with this id that is not an EditText fails on this assignment, not with the
      // missing-view message.
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.folderBreadcrumb;
      LinearLayout folderBreadcrumb = ViewBindings.findChildViewById(rootView, id);
      if (folderBreadcrumb == null) {
        break missingId;
      }

      id = R.id.folderContent;
      LinearLayout folderContent = ViewBindings.findChildViewById(rootView, id);
      if (folderContent == null) {
        break missingId;
      }

      id = R.id.indicatorAll;
      View indicatorAll = ViewBindings.findChildViewById(rootView, id);
      if (indicatorAll == null) {
        break missingId;
      }

      id = R.id.indicatorFolders;
      View indicatorFolders = ViewBindings.findChildViewById(rootView, id);
      if (indicatorFolders == null) {
        break missingId;
      }

      id = R.id.ivFolderBack;
      ImageView ivFolderBack = ViewBindings.findChildViewById(rootView, id);
      if (ivFolderBack == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.permissionState;
      LinearLayout permissionState = ViewBindings.findChildViewById(rootView, id);
      if (permissionState == null) {
        break missingId;
      }

      id = R.id.rvAudio;
      RecyclerView rvAudio = ViewBindings.findChildViewById(rootView, id);
      if (rvAudio == null) {
        break missingId;
      }

      id = R.id.rvFolder;
      RecyclerView rvFolder = ViewBindings.findChildViewById(rootView, id);
      if (rvFolder == null) {
        break missingId;
      }

      id = R.id.rvSearch;
      RecyclerView rvSearch = ViewBindings.findChildViewById(rootView, id);
      if (rvSearch == null) {
        break missingId;
      }

      id = R.id.searchBox;
      LinearLayout searchBox = ViewBindings.findChildViewById(rootView, id);
      if (searchBox == null) {
        break missingId;
      }

      id = R.id.searchContent;
      LinearLayout searchContent = ViewBindings.findChildViewById(rootView, id);
      if (searchContent == null) {
        break missingId;
      }

      id = R.id.searchTitleBar;
      LinearLayout searchTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (searchTitleBar == null) {
        break missingId;
      }

      id = R.id.storageRow;
      LinearLayout storageRow = ViewBindings.findChildViewById(rootView, id);
      if (storageRow == null) {
        break missingId;
      }

      id = R.id.tabAll;
      LinearLayout tabAll = ViewBindings.findChildViewById(rootView, id);
      if (tabAll == null) {
        break missingId;
      }

      id = R.id.tabBar;
      LinearLayout tabBar = ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }

      id = R.id.tabFolders;
      LinearLayout tabFolders = ViewBindings.findChildViewById(rootView, id);
      if (tabFolders == null) {
        break missingId;
      }

      id = R.id.titleBar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tvFolderBreadcrumb;
      TextView tvFolderBreadcrumb = ViewBindings.findChildViewById(rootView, id);
      if (tvFolderBreadcrumb == null) {
        break missingId;
      }

      id = R.id.tvTabAll;
      TextView tvTabAll = ViewBindings.findChildViewById(rootView, id);
      if (tvTabAll == null) {
        break missingId;
      }

      id = R.id.tvTabFolders;
      TextView tvTabFolders = ViewBindings.findChildViewById(rootView, id);
      if (tvTabFolders == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Only this cast checks the root's own class. If the root is not a FrameLayout, a
      // ClassCastException is thrown, even though all 32 lookups above have succeeded.
      return new ActivityAudioPickerBinding((FrameLayout) rootView, btnAuthorize, btnBack, btnNext,
          btnSearch, btnSearchBack, btnSearchClear, btnSort, contentFrame, emptyState, etSearch,
          folderBreadcrumb, folderContent, indicatorAll, indicatorFolders, ivFolderBack,
          mainContent, permissionState, rvAudio, rvFolder, rvSearch, searchBox, searchContent,
          searchTitleBar, storageRow, tabAll, tabBar, tabFolders, titleBar, tvFolderBreadcrumb,
          tvTabAll, tvTabFolders, tvTitle);
    }
    // getResourceName gives the full name of the failed id. Example: if btnAuthorize, btnBack and
    // btnNext are found but btnSearch is not, id is R.id.btnSearch, and the message ends in
    // package:id/btnSearch form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
