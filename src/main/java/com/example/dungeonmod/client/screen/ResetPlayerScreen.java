/*
 * Lists the names of players currently online, sorted case-insensitively, lets the user narrow
 * them with a substring search, and shows a nine-row scrolling window. Clicking a row sends a
 * reset-run payload with that name and the stored core position to the server, then closes the
 * screen. init rebuilds the name list and the widgets each time the screen is laid out, and
 * applyFilter rebuilds the filtered list and jumps back to the top. mouseClicked and render use
 * the same row geometry (starting at top+50, 14 px per row), so the highlighted row is the one a
 * click hits.
 */
package com.example.dungeonmod.client.screen;

import com.example.dungeonmod.network.ResetPlayerRunPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sélecteur de joueur en ligne pour réinitialiser son run. Le filtrage
 * se fait sur la liste des joueurs en ligne ; le donjon ciblé est celui
 * lié au noyau ({@link #corePos}).
 */
public class ResetPlayerScreen extends Screen {
    /**
     * Screen restored by onClose, including right after a player is picked.
     */
    private final Screen parent;
    /**
     * Passed unchanged into every reset payload this screen sends.
     */
    private final BlockPos corePos;

    private EditBox searchBox;
    /**
     * all holds every online name; filtered holds the matching subset, and filtered is the list
     * that render and mouseClicked index into.
     */
    private final List<String> all = new ArrayList<>();
    private final List<String> filtered = new ArrayList<>();
    /**
     * Index in filtered of the first visible row, kept within 0..filtered.size()-ROWS by scroll().
     */
    private int scroll = 0;
    private static final int ROWS = 9;
    private static final int ROW_H = 14;

    /**
     * Panel origin, recomputed in init so the w by h panel stays centred, e.g. a 427-wide screen
     * gives left = (427-220)/2 = 103.
     */
    private int left, top;
    private final int w = 220, h = 200;

    public ResetPlayerScreen(Screen parent, BlockPos corePos) {
        super(Component.literal("Réinitialiser un joueur"));
        this.parent = parent;
        this.corePos = corePos;
    }

    /** Sans noyau connu : utilise {@link BlockPos#ZERO}. */
    public ResetPlayerScreen(Screen parent) {
        this(parent, BlockPos.ZERO);
    }

    @Override
    protected void init() {
        left = (this.width - w) / 2;
        top = (this.height - h) / 2;
        all.clear();
        Minecraft mc = Minecraft.getInstance();
        // Without a connection the list stays empty and render shows the "(aucun joueur)" line.
        if (mc.getConnection() != null) {
            for (PlayerInfo pi : mc.getConnection().getOnlinePlayers()) {
                String name = pi.getProfile().getName();
                if (name != null) all.add(name);
            }
        }
        // Sorted before filtering, so filtered keeps alphabetical order.
        all.sort(String.CASE_INSENSITIVE_ORDER);

        searchBox = new EditBox(this.font, left + 10, top + 24, 200, 18,
                Component.literal("search"));
        searchBox.setHint(Component.literal("rechercher un joueur..."));
        // Every edit reruns the filter, which also resets the scroll to the top.
        searchBox.setResponder(this::applyFilter);
        this.addRenderableWidget(searchBox);

        this.addRenderableWidget(Button.builder(Component.literal("▲"), b -> scroll(-1))
                .bounds(left + w - 30, top + 48, 20, 16).build());
        this.addRenderableWidget(Button.builder(Component.literal("▼"), b -> scroll(1))
                .bounds(left + w - 30, top + h - 50, 20, 16).build());

        this.addRenderableWidget(Button.builder(Component.literal("Fermer"), b -> onClose())
                .bounds(left + 10, top + h - 24, 200, 18).build());

        // Fills filtered with every name on first display, since the responder only fires when the
        // text changes.
        applyFilter("");
        this.setInitialFocus(searchBox);
    }

    private void applyFilter(String f) {
        filtered.clear();
        // Case-insensitive substring match; spaces around the query are ignored, and an empty
        // query matches every name.
        String q = f.toLowerCase(Locale.ROOT).trim();
        for (String n : all) {
            if (q.isEmpty() || n.toLowerCase(Locale.ROOT).contains(q)) filtered.add(n);
        }
        scroll = 0;
    }

    private void scroll(int delta) {
        // With 12 matches max = 3, so scroll stays in 0..3; with 9 or fewer matches max is 0 and
        // scrolling does nothing.
        int max = Math.max(0, filtered.size() - ROWS);
        scroll = Math.max(0, Math.min(max, scroll + delta));
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // A positive wheel value moves up one row; zero or negative moves down. The event is
        // consumed either way.
        scroll(sy > 0 ? -1 : 1);
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        int startY = top + 50;
        for (int row = 0; row < ROWS; row++) {
            int idx = scroll + row;
            if (idx >= filtered.size()) break;
            int y = startY + row * ROW_H;
            // The hit area stops 34 px short of the right edge, so the arrow-button column does
            // not count as a row click.
            if (mx >= left + 10 && mx <= left + w - 34 && my >= y && my < y + ROW_H) {
                String target = filtered.get(idx);
                // The reset is sent on a single click with no confirmation step.
                PacketDistributor.sendToServer(new ResetPlayerRunPayload(target, corePos));
                onClose();
                return true;
            }
        }
        // Clicks outside the rows fall through so the search box and buttons still receive them.
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) { }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        DungeonGuiStyle.panel(g, left, top, w, h, "§eRéinitialiser le run d'un joueur");

        // Widgets are drawn over the panel, before the list text.
        super.render(g, mx, my, pt);

        int startY = top + 50;
        if (filtered.isEmpty()) {
            g.drawString(this.font, Component.literal("§8(aucun joueur)"),
                    left + 12, startY, 0x888888, false);
        } else {
            for (int row = 0; row < ROWS; row++) {
                int idx = scroll + row;
                if (idx >= filtered.size()) break;
                int y = startY + row * ROW_H;
                // Same bounds as the click test in mouseClicked.
                boolean hover = mx >= left + 10 && mx <= left + w - 34
                        && my >= y && my < y + ROW_H;
                g.drawString(this.font, Component.literal(
                        (hover ? "§c➤ " : "§7• ") + filtered.get(idx)),
                        left + 12, y + 2, hover ? 0xFF5555 : 0xCCCCCC, false);
            }
        }

        g.drawString(this.font, Component.literal("§7Filtre donjon lié au noyau"),
                left + 10, top + 12, 0xAAAAAA, false);
    }

    @Override public void onClose() { Minecraft.getInstance().setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
