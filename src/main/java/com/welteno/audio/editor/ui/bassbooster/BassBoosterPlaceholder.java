/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.welteno.audio.editor.ui.bassbooster;

public final class BassBoosterPlaceholder {
}
