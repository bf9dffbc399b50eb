/*
 * Edits one dungeon's settings: reset cooldown in hours, a relock override, maximum run seconds,
 * maximum group size and an instanced flag. init seeds the fields and toggles from the menu's
 * values. The buttons change only local state until the save button, which parses and clamps the
 * fields and sends a SetDungeonConfigPayload with the menu's position. renderLabels shows the
 * effective values carried by the menu next to each row.
 */
package com.example.dungeonmod.client.screen;

import com.example.dungeonmod.menu.DungeonConfigMenu;
import com.example.dungeonmod.network.SetDungeonConfigPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public class DungeonConfigScreen extends AbstractContainerScreen<DungeonConfigMenu> {
    private EditBox cooldownBox;
    private EditBox maxRunBox;
    private EditBox maxGroupBox;
    private Button relockButton;
    /**
     * Three states: -1 for default, 0 for no and 1 for yes, as relockLabel and cycleRelock read
     * them.
     */
    private int relockState;
    private Button instancedButton;
    private boolean instanced;

    public DungeonConfigScreen(DungeonConfigMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 300;
        this.imageHeight = 220;
    }

    @Override
    protected void init() {
        super.init();
        // The panel is centred on the screen, and every widget is placed from this origin.
        int x0 = (this.width - this.imageWidth) / 2;
        int y0 = (this.height - this.imageHeight) / 2;

        this.cooldownBox = new EditBox(this.font, x0 + 200, y0 + 40, 80, 16, Component.literal("cd"));
        // Max lengths cap the typed characters: 6 here, 7 for run seconds and 4 for group size.
        this.cooldownBox.setMaxLength(6);
        this.cooldownBox.setValue(String.valueOf(this.menu.cooldownHours));
        this.addRenderableWidget(this.cooldownBox);

        // Local copies keep the menu's values untouched until save sends the edited ones.
        this.relockState = this.menu.relockOverride;
        this.relockButton = Button.builder(relockLabel(), b -> cycleRelock())
                .bounds(x0 + 200, y0 + 64, 80, 18).build();
        this.addRenderableWidget(this.relockButton);

        this.maxRunBox = new EditBox(this.font, x0 + 200, y0 + 90, 80, 16, Component.literal("max"));
        this.maxRunBox.setMaxLength(7);
        this.maxRunBox.setValue(String.valueOf(this.menu.maxRunSeconds));
        this.addRenderableWidget(this.maxRunBox);

        this.maxGroupBox = new EditBox(this.font, x0 + 200, y0 + 116, 80, 16, Component.literal("grp"));
        this.maxGroupBox.setMaxLength(4);
        this.maxGroupBox.setValue(String.valueOf(this.menu.maxGroupSize));
        this.addRenderableWidget(this.maxGroupBox);

        this.instanced = this.menu.instanced;
        // Toggles only the local flag and refreshes the label; nothing is sent until save.
        this.instancedButton = Button.builder(instancedLabel(), b -> {
                    instanced = !instanced;
                    instancedButton.setMessage(instancedLabel());
                }).bounds(x0 + 200, y0 + 166, 80, 18).build();
        this.addRenderableWidget(this.instancedButton);

        this.addRenderableWidget(Button.builder(Component.literal("\u00A7aEnregistrer la configuration"),
                b -> save()).bounds(x0 + 20, y0 + 192, 260, 20).build());
    }

    private Component relockLabel() {
        // Any state other than 0 or 1 is labelled as the default.
        String s = switch (relockState) {
            case 0 -> "\u00A7cNon";
            case 1 -> "\u00A7aOui";
            default -> "\u00A77D\u00E9faut";
        };
        return Component.literal(s);
    }

    private Component instancedLabel() {
        return Component.literal(instanced ? "\u00A7aInstanci\u00E9" : "\u00A7ePartag\u00E9");
    }

    private void cycleRelock() {
        // Each click cycles -1 to 1, 1 to 0, then 0 back to -1; an unknown value restarts at -1.
        relockState = switch (relockState) {
            case -1 -> 1;
            case 1 -> 0;
            default -> -1;
        };
        relockButton.setMessage(relockLabel());
    }

    private void save() {
        // A blank or non-numeric field parses to -1, which the labels call default. Anything below
        // -1 is clamped to -1, so "-5" and "abc" both send -1, while "12" sends 12.
        int cd = parseInt(cooldownBox.getValue(), -1);
        int run = parseInt(maxRunBox.getValue(), -1);
        int grp = parseInt(maxGroupBox.getValue(), -1);
        if (cd < -1) cd = -1;
        if (run < -1) run = -1;
        if (grp < -1) grp = -1;
        // The screen stays open after sending.
        PacketDistributor.sendToServer(new SetDungeonConfigPayload(this.menu.getPos(), cd, relockState, run, grp, instanced));
    }

    private static int parseInt(String s, int def) {
        // Surrounding spaces are trimmed first, so " 5 " parses as 5.
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x0 = (this.width - this.imageWidth) / 2;
        int y0 = (this.height - this.imageHeight) / 2;
        // renderBg draws in screen coordinates, so it needs the same centred origin as init.
        DungeonGuiStyle.panel(graphics, x0, y0, this.imageWidth, this.imageHeight,
                "\u00A7dConfiguration du donjon");
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel's top-left corner.
        graphics.drawString(this.font,
                Component.literal("\u00A77Donjon : \u00A7f" + this.menu.dungeonName), 8, 18, 0xFFFFFF, false);
        // An unlinked core shows only the warning and skips the effective-value rows.
        if (!this.menu.linked) {
            graphics.drawString(this.font, Component.literal("\u00A7cCe noyau n'est li\u00E9 \u00E0 aucun donjon."), 8, 24, 0xFFFFFF, false);
            return;
        }
        // row labels next to fields
        graphics.drawString(this.font, Component.literal("\u00A7fCooldown de reset (h)  \u00A78(-1=d\u00E9faut, 0=imm\u00E9diat)"), 8, 30, 0xFFFFFF, false);
        graphics.drawString(this.font, Component.literal("\u00A77\u2192 effectif : \u00A7f" + this.menu.effCooldownHours + "h"), 8, 42, 0xAAAAAA, false);

        graphics.drawString(this.font, Component.literal("\u00A7fReverrouiller coffres au reset"), 8, 56, 0xFFFFFF, false);
        graphics.drawString(this.font, Component.literal("\u00A77\u2192 effectif : \u00A7f" + (this.menu.effRelock ? "Oui" : "Non")), 8, 68, 0xAAAAAA, false);

        graphics.drawString(this.font, Component.literal("\u00A7fDur\u00E9e max run (s)  \u00A78(-1=d\u00E9f, 0=aucune)"), 8, 82, 0xFFFFFF, false);
        // Zero or negative effective values are shown as "none" here and as "unlimited" for group
        // size.
        graphics.drawString(this.font, Component.literal("\u00A77\u2192 effectif : \u00A7f" + (this.menu.effMaxRunSeconds <= 0 ? "aucune" : this.menu.effMaxRunSeconds + "s")), 8, 94, 0xAAAAAA, false);

        graphics.drawString(this.font, Component.literal("\u00A7fMax joueurs/groupe  \u00A78(-1=d\u00E9f, 0=illimit\u00E9)"), 8, 108, 0xFFFFFF, false);
        graphics.drawString(this.font, Component.literal("\u00A77\u2192 effectif : \u00A7f" + (this.menu.effMaxGroupSize <= 0 ? "illimit\u00E9" : String.valueOf(this.menu.effMaxGroupSize))), 8, 120, 0xAAAAAA, false);

        graphics.drawString(this.font, Component.literal("\u00A78Cooldown : PAUSE si un participant revient (reprend ensuite)."), 8, 144, 0x888888, false);
        graphics.drawString(this.font, Component.literal("\u00A78Donjon instanci\u00E9 : chaque groupe a sa propre copie."), 8, 154, 0x888888, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super draws the background first and the tooltip comes last, so the tooltip sits on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }
}
