/*
 * Lists the names of players in the client's online-player list, except the local player, filters
 * them with a search box, and sends an invite for the name clicked. init rebuilds the sorted name
 * list, and each edit of the search box rebuilds filtered from it through the box's responder and
 * resets the scroll. scroll is an offset into filtered; mouseClicked and render both read ROWS
 * entries from it with the same geometry, so a click lands on the name drawn under it. Clicking a
 * name or closing returns to the parent screen.
 */
package com.example.dungeonmod.client.screen;

import com.example.dungeonmod.network.PartyInvitePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * UI de sélection : cherche dans les joueurs réellement en ligne (depuis la
 * liste de connexion réseau), défile et clique pour inviter dans le groupe.
 * Version scrollable + compacte.
 */
public class PartyInviteScreen extends Screen {

    private final Screen parent;
    private EditBox searchBox;

    /**
     * all holds every candidate name, sorted ignoring case; filtered is the part that matches the
     * current query and is what gets drawn and clicked.
     */
    private final List<String> all = new ArrayList<>();
    private final List<String> filtered = new ArrayList<>();
    /**
     * Index in filtered of the first visible row; scroll keeps it between 0 and size − ROWS.
     */
    private int scroll = 0;

    private static final int ROWS = 9;      // lignes visibles
    private static final int ROW_H = 14;

    private int left;
    private int top;
    private final int w = 220;
    private final int h = 200;

    public PartyInviteScreen(Screen parent) {
        super(Component.literal("Inviter un joueur"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        left = (this.width - w) / 2;
        top = (this.height - h) / 2;

        all.clear();
        Minecraft mc = Minecraft.getInstance();
        // The local player's name, compared ignoring case, so the player is never offered to
        // themselves.
        String self = (mc.player != null) ? mc.player.getGameProfile().getName() : "";
        if (mc.getConnection() != null) {
            for (PlayerInfo info : mc.getConnection().getOnlinePlayers()) {
                String name = info.getProfile().getName();
                if (name != null && !name.equalsIgnoreCase(self)) all.add(name);
            }
        }
        all.sort(String.CASE_INSENSITIVE_ORDER);

        searchBox = new EditBox(this.font, left + 10, top + 24, 200, 18, Component.literal("search"));
        searchBox.setHint(Component.literal("rechercher un joueur..."));
        searchBox.setResponder(this::applyFilter);
        addRenderableWidget(searchBox);

        addRenderableWidget(Button.builder(Component.literal("▲"), b -> scroll(-1))
                .bounds(left + w - 30, top + 48, 20, 16).build());
        addRenderableWidget(Button.builder(Component.literal("▼"), b -> scroll(1))
                .bounds(left + w - 30, top + h - 50, 20, 16).build());

        addRenderableWidget(Button.builder(Component.literal("Fermer"), b -> onClose())
                .bounds(left + 10, top + h - 26, 200, 18).build());

        // Fills filtered with every name before the first draw, since the responder only runs when
        // the box is edited.
        applyFilter("");
        setInitialFocus(searchBox);
    }

    private void applyFilter(String query) {
        filtered.clear();
        // Both sides are lowercased with the root locale, so the query ALE matches alex; a blank
        // query keeps every name.
        String q = query.toLowerCase(Locale.ROOT).trim();
        for (String n : all) {
            if (q.isEmpty() || n.toLowerCase(Locale.ROOT).contains(q)) filtered.add(n);
        }
        scroll = 0;
    }

    private void scroll(int delta) {
        // With 12 names the highest offset is 3; with 9 or fewer it is 0, so the arrows do
        // nothing.
        int max = Math.max(0, filtered.size() - ROWS);
        scroll = Math.max(0, Math.min(max, scroll + delta));
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Any positive vertical delta moves up one row and any other value moves down one,
        // whatever its size.
        scroll(sy > 0 ? -1 : 1);
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int listTop = top + 50;
        for (int i = 0; i < ROWS; i++) {
            int idx = scroll + i;
            if (idx >= filtered.size()) break;
            int ry = listTop + i * ROW_H;
            // The hit zone ends 34 px before the panel's right edge, so clicks on the arrow
            // buttons, which start at w − 30, are not taken as rows.
            if (mouseX >= left + 10 && mouseX <= left + w - 34
                    && mouseY >= ry && mouseY < ry + ROW_H) {
                String target = filtered.get(idx);
                // Only the chosen name is sent, and the screen then goes back to the parent.
                PacketDistributor.sendToServer(new PartyInvitePayload(target));
                onClose();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Left empty so the default screen background is not drawn; render paints the panel itself.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The panel is drawn before super.render so that the widgets appear on top of it.
        DungeonGuiStyle.panel(g, left, top, w, h, "§dInviter un joueur");
        super.render(g, mouseX, mouseY, partialTick);

        int listTop = top + 50;
        // With no match, a placeholder is drawn and the row loop is skipped.
        if (filtered.isEmpty()) {
            g.drawString(font, Component.literal("§8(aucun joueur)"), left + 12, listTop, 0x888888, false);
            return;
        }
        for (int i = 0; i < ROWS; i++) {
            int idx = scroll + i;
            if (idx >= filtered.size()) break;
            int ry = listTop + i * ROW_H;
            boolean hover = mouseX >= left + 10 && mouseX <= left + w - 34
                    && mouseY >= ry && mouseY < ry + ROW_H;
            g.drawString(font, Component.literal((hover ? "§a➤ " : "§7• ") + filtered.get(idx)),
                    left + 12, ry + 2, hover ? 0x55FF55 : 0xCCCCCC, false);
        }
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returns false, so opening this screen does not pause the game.
        return false;
    }
}
