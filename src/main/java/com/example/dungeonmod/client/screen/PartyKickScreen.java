/*
 * Lets the player pick a name from the online-player list and a reason, then start a kick vote, or
 * cast a yes or no vote; each action sends one payload to the server. init gathers and sorts the
 * names, and the search box's responder filters them again on every edit. Clicking a row only
 * stores it in selected, which render highlights. startVote needs both a target and a reason,
 * while the vote buttons send at once; every button that sends then returns to the parent screen.
 */
package com.example.dungeonmod.client.screen;

import com.example.dungeonmod.network.PartyKickPayload;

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
 * Lancement / vote d'exclusion d'un membre du groupe.
 */
public class PartyKickScreen extends Screen {

    private final Screen parent;
    private EditBox searchBox;

    private final List<String> all = new ArrayList<>();
    private final List<String> filtered = new ArrayList<>();
    private int scroll = 0;
    /**
     * Six rows of 14 px fit between the search box and the status line.
     */
    private static final int ROWS = 6;
    private static final int ROW_H = 14;
    /**
     * The name picked by the last row click and the reason code set by a reason button. Both start
     * empty, which makes startVote do nothing and shows a dash in the status line.
     */
    private String selected = "";
    private String reason = "";

    private int left;
    private int top;
    private final int w = 240;
    private final int h = 220;

    public PartyKickScreen(Screen parent) {
        super(Component.literal("Vote d'exclusion"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        left = (this.width - w) / 2;
        top = (this.height - h) / 2;

        all.clear();
        Minecraft mc = Minecraft.getInstance();
        // The local player's name, compared ignoring case, so the player cannot pick themselves as
        // the target.
        String self = (mc.player != null) ? mc.player.getGameProfile().getName() : "";
        if (mc.getConnection() != null) {
            for (PlayerInfo info : mc.getConnection().getOnlinePlayers()) {
                String name = info.getProfile().getName();
                if (name != null && !name.equalsIgnoreCase(self)) all.add(name);
            }
        }
        all.sort(String.CASE_INSENSITIVE_ORDER);

        searchBox = new EditBox(this.font, left + 10, top + 24, 220, 18, Component.literal("search"));
        searchBox.setHint(Component.literal("rechercher la cible..."));
        searchBox.setResponder(this::applyFilter);
        addRenderableWidget(searchBox);

        // Each reason button only stores its code; nothing is sent until the vote is started.
        addRenderableWidget(Button.builder(Component.literal("Raison : AFK"), b -> reason = "afk")
                .bounds(left + 10, top + h - 74, 105, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Raison : Troll"), b -> reason = "troll")
                .bounds(left + 125, top + h - 74, 105, 18).build());

        addRenderableWidget(Button.builder(Component.literal("§cLancer le vote"), b -> startVote())
                .bounds(left + 10, top + h - 52, 220, 18).build());

        addRenderableWidget(Button.builder(Component.literal("§aVoter OUI"), b -> cast(true))
                .bounds(left + 10, top + h - 30, 105, 18).build());
        addRenderableWidget(Button.builder(Component.literal("§cVoter NON"), b -> cast(false))
                .bounds(left + 125, top + h - 30, 105, 18).build());

        // Fills filtered with every name before the first draw, since the responder only runs when
        // the box is edited.
        applyFilter("");
        setInitialFocus(searchBox);
    }

    private void applyFilter(String query) {
        filtered.clear();
        // Both sides are lowercased with the root locale, and a blank query keeps every name.
        String q = query.toLowerCase(Locale.ROOT).trim();
        for (String n : all) {
            if (q.isEmpty() || n.toLowerCase(Locale.ROOT).contains(q)) filtered.add(n);
        }
        // Resetting scroll keeps the offset inside the new list; selected stays as it is even if
        // its name is filtered out.
        scroll = 0;
    }

    private void startVote() {
        // Both checks must pass, so a vote is started only once a target has been clicked and a
        // reason chosen.
        if (selected.isEmpty()) return;
        if (reason.isEmpty()) return;
        // START launches the vote and carries the target and reason.
        PacketDistributor.sendToServer(new PartyKickPayload(PartyKickPayload.START, selected, reason));
        onClose();
    }

    private void cast(boolean yes) {
        // Votes YES and NO carry empty target and reason strings.
        PacketDistributor.sendToServer(new PartyKickPayload(yes ? PartyKickPayload.YES : PartyKickPayload.NO, "", ""));
        // The vote is sent at once, without a target or reason, and the screen closes.
        onClose();
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // The scroll is clamped to 0 to size − 6. For example, 10 names allow offsets 0 to 4.
        int max = Math.max(0, filtered.size() - ROWS);
        scroll = Math.max(0, Math.min(max, scroll + (sy > 0 ? -1 : 1)));
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // render uses the same top and row height, so clicks match the drawn names. The hit zone
        // covers the full inner width because there are no side buttons.
        int listTop = top + 48;
        for (int i = 0; i < ROWS; i++) {
            int idx = scroll + i;
            if (idx >= filtered.size()) break;
            int ry = listTop + i * ROW_H;
            if (mouseX >= left + 10 && mouseX <= left + w - 10
                    && mouseY >= ry && mouseY < ry + ROW_H) {
                // A click only selects the name; nothing is sent until the vote is started.
                selected = filtered.get(idx);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        DungeonGuiStyle.panel(g, left, top, w, h, "§cVote d'exclusion");
        super.render(g, mouseX, mouseY, partialTick);
        int listTop = top + 48;
        for (int i = 0; i < ROWS; i++) {
            int idx = scroll + i;
            if (idx >= filtered.size()) break;
            int ry = listTop + i * ROW_H;
            String name = filtered.get(idx);
            // The name that equals selected is drawn green with the arrow; the others are grey.
            boolean sel = name.equals(selected);
            g.drawString(font, Component.literal((sel ? "§a➤ " : "§7• ") + name),
                    left + 12, ry + 2, sel ? 0x55FF55 : 0xCCCCCC, false);
        }
        g.drawString(font, Component.literal("§7Cible : §f" + (selected.isEmpty() ? "—" : selected)
                + "   §7Raison : §f" + (reason.isEmpty() ? "—" : reason)),
                left + 10, top + h - 90, 0xAAAAAA, false);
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
