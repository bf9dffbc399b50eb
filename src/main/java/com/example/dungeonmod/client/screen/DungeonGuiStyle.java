package com.example.dungeonmod.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Charte graphique unique des interfaces du mod (panneaux, cadres, barres).
 * Toutes les couleurs et la géométrie viennent d'ici pour une harmonie totale.
 */
public final class DungeonGuiStyle {

    // palette
    public static final int BG         = 0xFF1A1326;
    public static final int BG_HEADER  = 0xFF2A1E40; // couleur de la barre titre
    public static final int BORDER     = 0xFF8A6CE0;
    public static final int BORDER_DK  = 0xFF3A2A5E;
    public static final int SLOT_BG    = 0xFF373042;
    public static final int SLOT_EDGE  = 0xFF8B8B8B;

    private DungeonGuiStyle() {}

    /** Panneau cadré avec barre de titre. (x,y) coin haut-gauche, (w,h) dimensions. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h, String title) {
        // The title bar is 14 px tall and is filled before the borders, so both frames are drawn
        // over its edges.
        g.fill(x, y, x + w, y + h, BG);
        g.fill(x, y, x + w, y + 14, BG_HEADER);
        drawBorder(g, x, y, w, h, BORDER);
        // The darker inner frame is inset by one pixel, giving a two-tone border two pixels thick.
        drawBorder(g, x + 1, y + 1, w - 2, h - 2, BORDER_DK);
        if (title != null) {
            g.drawString(Minecraft.getInstance().font, Component.literal(title), x + 7, y + 3, 0xFFFFFF, true);
        }
    }

    public static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);                 // haut
        g.fill(x, y + h - 1, x + w, y + h, color);         // bas
        g.fill(x, y, x + 1, y + h, color);                 // gauche
        g.fill(x + w - 1, y, x + w, y + h, color);         // droite
    }

    /** Case d'emplacement d'item au standard vanilla. */
    public static void slot(GuiGraphics g, int x, int y) {
        // The edge extends one pixel past the 16×16 cell on every side, so the slot takes 18×18
        // px.
        g.fill(x - 1, y - 1, x + 17, y + 17, SLOT_EDGE);
        g.fill(x, y, x + 16, y + 16, SLOT_BG);
    }

    /** Petite barre de défilement verticale. */
    public static void scrollbar(GuiGraphics g, int x, int y, int h, int total, int visible, int offset) {
        g.fill(x, y, x + 4, y + h, 0x40000000);
        if (total <= visible) return;
        // The thumb is never shorter than 8 px. For example, h=80, total=20, visible=5 gives
        // 80*5/20 = 20 px.
        int thumb = Math.max(8, h * visible / total);
        int max = total - visible;
        // The offset is clamped to max so the thumb stays inside the track. With the numbers
        // above, max=15 and offset 15 gives ty = y+60.
        int ty = y + (h - thumb) * Math.min(offset, max) / Math.max(1, max);
        g.fill(x, ty, x + 4, ty + thumb, BORDER);
    }
}
