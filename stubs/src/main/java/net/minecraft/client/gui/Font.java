// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.client.gui;

/** Text metrics: every character advances the same width; § formatting codes take none. */
public class Font {
    private static final int ADVANCE = 6;

    public int width(String text) {
        return text.replaceAll("§.?", "").length() * ADVANCE;
    }
}
