/*
 * Player-side reward chest screen: a 176 by 168 dark panel with a 3×9 chest grid above the
 * player's three inventory rows and hotbar. Slots, items and labels are drawn by the base
 * container screen, with the tooltip added last.
 */
package com.example.dungeonmod.client.screen;

import com.example.dungeonmod.menu.RewardLootMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Écran côté joueur du coffre de récompense.
 */
public class RewardLootScreen extends AbstractContainerScreen<RewardLootMenu> {

    public RewardLootScreen(RewardLootMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth  = 176;
        this.imageHeight = 168;
        // Puts the inventory label 94 px above the bottom, at y 74, just above the inventory rows
        // that start at 86.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        // Same values as the base class's leftPos and topPos.
        int px = (this.width  - this.imageWidth)  / 2;
        int py = (this.height - this.imageHeight) / 2;

        // Fond principal
        g.fill(px, py, px + this.imageWidth, py + this.imageHeight, 0xF02E2410);

        // Slots coffre (3 × 9 = 27)
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                slot(g, px + 8 + col * 18, py + 18 + row * 18);

        // Inventaire joueur
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                slot(g, px + 8 + col * 18, py + 86 + row * 18);

        // Hotbar
        for (int col = 0; col < 9; col++)
            slot(g, px + 8 + col * 18, py + 144);
    }

    private void slot(GuiGraphics g, int x, int y) {
        // A 1 px grey border around a dark 16×16 cell. At the 18 px slot spacing, neighbouring
        // borders touch.
        g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF8B8B8B);
        g.fill(x,     y,     x + 16, y + 16, 0xFF373737);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(this.font, Component.literal("§6Récompenses"),
                8, 6, 0xFFFFFF, false);
        // Drawn at inventoryLabelY, the position set in the constructor.
        g.drawString(this.font, this.playerInventoryTitle,
                8, this.inventoryLabelY, 0xCCCCCC, false);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Order matters: super draws the background, then slots, items and labels, then the tooltip
        // on top of everything.
        super.render(g, mx, my, pt);
        this.renderTooltip(g, mx, my);
    }
}
