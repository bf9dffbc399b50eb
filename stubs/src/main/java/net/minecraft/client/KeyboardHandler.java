// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.client;

public class KeyboardHandler {
    /** Whether a shift key is held; {@code Screen.hasShiftDown()} reads it. */
    public boolean shiftDown;

    public void setClipboard(String text) {}
}
