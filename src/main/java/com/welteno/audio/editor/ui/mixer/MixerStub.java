/*
 * Declares an empty final class that has no members of its own.
 */
package com.welteno.audio.editor.ui.mixer;

public final class MixerStub {
}
