/*
 * Declares an empty final class with no fields or methods.
 */
package com.welteno.audio.editor.ui.reverb;

public final class ReverbPlaceholder {
}
