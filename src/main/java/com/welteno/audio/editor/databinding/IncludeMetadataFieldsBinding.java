/*
 * Gives typed access to thirteen EditText fields for tag metadata such as title, artist, album,
 * genre, year, track, BPM and lyrics. It has no standalone inflate. The layout is inflated
 * straight into a required parent, and bind then runs on that parent, so the binding's root is the
 * caller's container rather than a view made for the layout. bind checks every field by id and
 * fails on the first one missing.
 */
package com.welteno.audio.editor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.welteno.audio.editor.R;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the layout {@code include_metadata_fields}.
 */
public final class IncludeMetadataFieldsBinding implements ViewBinding {
  /**
   * Typed as View, not a layout class, because inflate passes the parent container here and bind
   * accepts whatever view it is given without a cast.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final EditText etAlbum;

  @NonNull
  public final EditText etAlbumArtist;

  @NonNull
  public final EditText etArtist;

  @NonNull
  public final EditText etBpm;

  @NonNull
  public final EditText etComment;

  @NonNull
  public final EditText etComposer;

  @NonNull
  public final EditText etCopyright;

  @NonNull
  public final EditText etDiscNumber;

  @NonNull
  public final EditText etGenre;

  @NonNull
  public final EditText etLyrics;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final EditText etTrack;

  @NonNull
  public final EditText etYear;

  /**
   * All thirteen parameters after the root are EditText, so an argument swap would compile and
   * silently bind the wrong field.
   */
  private IncludeMetadataFieldsBinding(@NonNull View rootView, @NonNull EditText etAlbum,
      @NonNull EditText etAlbumArtist, @NonNull EditText etArtist, @NonNull EditText etBpm,
      @NonNull EditText etComment, @NonNull EditText etComposer, @NonNull EditText etCopyright,
      @NonNull EditText etDiscNumber, @NonNull EditText etGenre, @NonNull EditText etLyrics,
      @NonNull EditText etTitle, @NonNull EditText etTrack, @NonNull EditText etYear) {
    this.rootView = rootView;
    this.etAlbum = etAlbum;
    this.etAlbumArtist = etAlbumArtist;
    this.etArtist = etArtist;
    this.etBpm = etBpm;
    this.etComment = etComment;
    this.etComposer = etComposer;
    this.etCopyright = etCopyright;
    this.etDiscNumber = etDiscNumber;
    this.etGenre = etGenre;
    this.etLyrics = etLyrics;
    this.etTitle = etTitle;
    this.etTrack = etTrack;
    this.etYear = etYear;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeMetadataFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not checked at run time, so this explicit test makes a null
    // parent fail here with the message "parent" before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent because parent is non-null; that
    // is why the next line binds parent itself and searches its descendants for the fields.
    inflater.inflate(R.layout.include_metadata_fields, parent);
    return bind(parent);
  }

  @NonNull
  public static IncludeMetadataFieldsBinding bind(@NonNull View rootView) {
    // Holds the id being looked up. For example, if etBpm is absent, the block stops at the fourth
    // lookup and the message reports the etBpm resource name.
    int id;
    missingId: {
      // Lookups follow the field names alphabetically (etAlbum, etAlbumArtist, etArtist, etBpm,
      // ...), which decides which id is reported when more than one is missing.
      id = R.id.etAlbum;
      EditText etAlbum = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etAlbum == null) {
        break missingId;
      }

      id = R.id.etAlbumArtist;
      EditText etAlbumArtist = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etAlbumArtist == null) {
        break missingId;
      }

      id = R.id.etArtist;
      EditText etArtist = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etArtist == null) {
        break missingId;
      }

      id = R.id.etBpm;
      EditText etBpm = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etBpm == null) {
        break missingId;
      }

      id = R.id.etComment;
      EditText etComment = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etComment == null) {
        break missingId;
      }

      id = R.id.etComposer;
      EditText etComposer = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etComposer == null) {
        break missingId;
      }

      id = R.id.etCopyright;
      EditText etCopyright = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etCopyright == null) {
        break missingId;
      }

      id = R.id.etDiscNumber;
      EditText etDiscNumber = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etDiscNumber == null) {
        break missingId;
      }

      id = R.id.etGenre;
      EditText etGenre = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etGenre == null) {
        break missingId;
      }

      id = R.id.etLyrics;
      EditText etLyrics = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etLyrics == null) {
        break missingId;
      }

      id = R.id.etTitle;
      EditText etTitle = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etTitle == null) {
        break missingId;
      }

      id = R.id.etTrack;
      EditText etTrack = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etTrack == null) {
        break missingId;
      }

      id = R.id.etYear;
      EditText etYear = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etYear == null) {
        break missingId;
      }

      // rootView is passed without a cast, so this binding can wrap any view, including the parent
      // container from inflate.
      return new IncludeMetadataFieldsBinding(rootView, etAlbum, etAlbumArtist, etArtist, etBpm,
          etComment, etComposer, etCopyright, etDiscNumber, etGenre, etLyrics, etTitle, etTrack,
          etYear);
    }
    // Turns the numeric id into its resource name so the NullPointerException text says which
    // field the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
