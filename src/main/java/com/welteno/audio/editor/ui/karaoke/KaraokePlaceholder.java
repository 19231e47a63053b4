/*
 * Declares an empty final class that has no fields or methods.
 */
package com.welteno.audio.editor.ui.karaoke;

public final class KaraokePlaceholder {
}
