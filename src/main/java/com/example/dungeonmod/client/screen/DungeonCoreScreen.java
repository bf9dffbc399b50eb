/*
 * Main screen of a dungeon core: it shows status, objective, reward chest count, cooldown and
 * party, and offers start, party and admin buttons. Most buttons send a container button id to the
 * server-side menu. Invite, kick and reset-player open sub-screens with this screen as parent. The
 * panel is a fixed viewport clipped by a scissor, and scrolling shifts topPos and rebuilds the
 * widgets. Live strings come from LiveInfo while it has data, else from the menu's snapshot, and
 * LiveInfo is cleared when the screen is removed.
 */
package com.example.dungeonmod.client.screen;

import com.example.dungeonmod.client.LiveInfo;
import com.example.dungeonmod.menu.DungeonCoreMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class DungeonCoreScreen extends AbstractContainerScreen<DungeonCoreMenu> {
    private Button deleteButton;
    private boolean deleteArmed = false;
    private int scrollY = 0;
    private int maxScroll = 0;
    /**
     * Full layout height before clipping; admins get 322 instead of 182 to fit the extra rows.
     */
    private int contentHeight = 0;

    public DungeonCoreScreen(DungeonCoreMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 240;
        this.contentHeight = menu.viewerIsAdmin ? 322 : 182;
        this.imageHeight = contentHeight; // virtual full height; clipped by scissor
    }

    private String deleteLabel() {
        return deleteArmed ? "\u00A74\u00A7lCONFIRMER la suppression" : "\u00A7cSupprimer ce donjon";
    }

    @Override
    protected void init() {
        // Clamp the rendered panel height to the screen so everything fits when scaled/small.
        this.imageHeight = Math.min(contentHeight, this.height - 12);
        this.maxScroll = Math.max(0, contentHeight - this.imageHeight);
        // A resize can shrink maxScroll below the current offset, so the offset is pulled back
        // into range.
        if (this.scrollY > this.maxScroll) this.scrollY = this.maxScroll;
        super.init();
        // super.init centres topPos; subtracting scrollY moves all content up, while viewportTop
        // keeps the unshifted centre.
        this.topPos = (this.height - this.imageHeight) / 2 - this.scrollY;
        int cx = this.leftPos;
        int ty = this.topPos;
        // press ids are DungeonCoreMenu's button ids; they go to the server-side menu through
        // handleInventoryButtonClick.
        this.addRenderableWidget(Button.builder(Component.literal("\u25B6 Entrer / Lancer (solo ou groupe)"),
                b -> press(DungeonCoreMenu.BTN_START)).bounds(cx + 20, ty + 70, 200, 22).build());
        // Party buttons sit in two rows 20 pixels apart: three 64-wide buttons, then two 98-wide
        // ones.
        int row = ty + 108;
        this.addRenderableWidget(Button.builder(Component.literal("Cr\u00E9er groupe"), b -> press(DungeonCoreMenu.BTN_PARTY_CREATE)).bounds(cx + 20, row, 64, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Accepter"), b -> press(DungeonCoreMenu.BTN_PARTY_ACCEPT)).bounds(cx + 88, row, 64, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Quitter"), b -> press(DungeonCoreMenu.BTN_PARTY_LEAVE)).bounds(cx + 156, row, 64, 18).build());
        int row2 = row + 20;
        this.addRenderableWidget(Button.builder(Component.literal("\u00A7bInviter\u2026"), b -> Minecraft.getInstance().setScreen(new PartyInviteScreen(this)))
                .bounds(cx + 20, row2, 98, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("\u00A7cExclure (vote)\u2026"), b -> Minecraft.getInstance().setScreen(new PartyKickScreen(this)))
                .bounds(cx + 122, row2, 98, 18).build());
        if (this.menu.viewerIsAdmin) {
            // Admin rows are 22 pixels apart from 158, so the delete button's bottom edge lands at
            // 288, inside the 322 content height.
            int ay = ty + 158;
            this.addRenderableWidget(btn("Lier la s\u00E9lection (donjon)", cx + 20, ay, DungeonCoreMenu.BTN_LINK)); ay += 22;
            this.addRenderableWidget(btn("\u00A7bG\u00E9rer objectifs / nom / description", cx + 20, ay, DungeonCoreMenu.BTN_EDIT_OBJECTIVES)); ay += 22;
            this.addRenderableWidget(btn("\u00A7dConfiguration (cooldown, reset\u2026)", cx + 20, ay, DungeonCoreMenu.BTN_CONFIG)); ay += 22;
            this.addRenderableWidget(btn("\u00A7eR\u00E9initialiser TOUS les runs", cx + 20, ay, DungeonCoreMenu.BTN_RESET)); ay += 22;
            this.addRenderableWidget(Button.builder(Component.literal("\u00A7eR\u00E9initialiser un joueur\u2026"),
                    b -> Minecraft.getInstance().setScreen(new ResetPlayerScreen(this, this.menu.getCorePos())))
                    .bounds(cx + 20, ay, 200, 20).build()); ay += 22;
            this.deleteButton = Button.builder(Component.literal(deleteLabel()), b -> onDeleteClick()).bounds(cx + 20, ay, 200, 20).build();
            this.addRenderableWidget(this.deleteButton);
        }
    }

    private Button btn(String label, int x, int y, int id) {
        return Button.builder(Component.literal(label), b -> press(id)).bounds(x, y, 200, 20).build();
    }

    private void press(int id) {
        // With no game mode, such as when not connected, a press does nothing.
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
        }
    }

    /**
     * Delete takes two clicks: the first arms it and relabels the button, the second sends BTN_DELETE
     * and closes the container. deleteArmed survives scroll rebuilds because the label is rebuilt
     * from it.
     */
    private void onDeleteClick() {
        if (!deleteArmed) {
            deleteArmed = true;
            this.deleteButton.setMessage(Component.literal(deleteLabel()));
            return;
        }
        press(DungeonCoreMenu.BTN_DELETE);
        if (this.minecraft != null) {
            // The container is closed only after the delete id has been sent.
            this.minecraft.player.closeContainer();
        }
    }

    private int viewportTop() {
        // Unlike topPos, this ignores scrollY, so the panel frame and scissor stay still while
        // content scrolls.
        return (this.height - this.imageHeight) / 2;
    }

    private String liveParty() {
        // Until the first LiveInfo update, the values captured when the menu opened are shown.
        return LiveInfo.hasData ? LiveInfo.partyText : this.menu.partyText;
    }

    private String liveCooldown() {
        return LiveInfo.hasData ? LiveInfo.cooldownText : this.menu.cooldownText;
    }

    private String liveStatus() {
        return LiveInfo.hasData ? LiveInfo.statusText : this.menu.statusText;
    }

    @Override
    public void removed() {
        // Clearing here keeps the next core screen from showing this one's live strings.
        LiveInfo.clear();
        super.removed();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int vTop = viewportTop();
        DungeonGuiStyle.panel(graphics, x, vTop, this.imageWidth, this.imageHeight, "\u00A75Noyau de Donjon");
        // The scrollbar gets the full content height, the visible height and the offset, and is
        // drawn only when the content overflows.
        if (maxScroll > 0) DungeonGuiStyle.scrollbar(graphics, x + this.imageWidth - 6, vTop + 15,
                this.imageHeight - 20, contentHeight, this.imageHeight, scrollY);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Labels are drawn relative to the scrolled topPos, so they move with the buttons.
        if (this.menu.linked) {
            graphics.drawString(this.font, Component.literal("\u00A77Donjon : \u00A7f" + this.menu.dungeonName), 8, 24, 0xAAAAAA, false);
            graphics.drawString(this.font, Component.literal("\u00A77Statut : \u00A7f" + liveStatus()), 8, 34, 0xAAAAAA, false);
            graphics.drawString(this.font, Component.literal("\u00A77Objectif : \u00A7f" + this.menu.objectiveText), 8, 44, 0xAAAAAA, false);
            graphics.drawString(this.font, Component.literal("\u00A77Coffres r\u00E9compense : \u00A7f" + this.menu.rewardChestCount), 8, 54, 0xAAAAAA, false);
            String cd = liveCooldown();
            // The cooldown line is omitted when its text is null or empty.
            if (cd != null && !cd.isEmpty()) {
                graphics.drawString(this.font, Component.literal("\u00A77Cooldown : " + cd), 8, 64, 0xAAAAAA, false);
            }
        } else {
            graphics.drawString(this.font, Component.literal("\u00A7cNon li\u00E9 \u00E0 un donjon."), 8, 24, 0xFFFFFF, false);
            if (this.menu.viewerIsAdmin) {
                graphics.drawString(this.font, Component.literal("\u00A77S\u00E9lectionnez 2 coins (baguette) puis \u00AB Lier \u00BB."), 8, 36, 0xAAAAAA, false);
            }
        }
        graphics.drawString(this.font, Component.literal("\u00A7dGroupe : \u00A7r" + liveParty()), 8, 98, 0xFFFFFF, false);
    }

    /** Drawn once by render, before the viewport's scissor; super.render draws none. */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The darkened backdrop is drawn before the scissor, so it covers the whole screen.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int vTop = viewportTop();
        // Widgets and labels drawn by super.render are clipped to the viewport rectangle.
        graphics.enableScissor(this.leftPos, vTop, this.leftPos + this.imageWidth, vTop + this.imageHeight);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.disableScissor();
        // The tooltip is drawn after the scissor ends, so it is never clipped.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll > 0) {
            // Each wheel notch moves 14 pixels; a downward scroll (negative delta) raises scrollY,
            // e.g. 0 becomes 14.
            int newScroll = this.scrollY - (int) Math.signum(scrollY) * 14;
            newScroll = Math.max(0, Math.min(maxScroll, newScroll));
            if (newScroll != this.scrollY) {
                this.scrollY = newScroll;
                // rebuildWidgets re-runs init, which recreates every button at the new topPos.
                this.rebuildWidgets();
                return true;
            }
        }
        // With no overflow, or an offset already at its limit, the event falls through to default
        // handling.
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
