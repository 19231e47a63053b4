/*
 * Declares an abstract AppCompatActivity subclass that adds no members of its own.
 */
package com.welteno.audio.editor.ui.common;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AdAwareActivity extends AppCompatActivity {
}
