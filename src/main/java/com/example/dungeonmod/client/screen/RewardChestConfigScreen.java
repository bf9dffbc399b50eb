/*
 * Configures a reward chest. The left side shows the chest grid and player inventory, with a small
 * drop-chance overlay on each filled chest slot. The right column holds controls for the chest's
 * aura, drop chance, objective, lock and presets. Each change goes to the server as a payload
 * keyed by menu.getPos(). Current values are read back from the menu, and the aura and lock
 * buttons relabel themselves at once. selectedSlot links the slot a user clicked or scrolled to
 * the % box and its Appliquer button.
 */
package com.example.dungeonmod.client.screen;

import com.example.dungeonmod.blockentity.RewardChestBlockEntity;
import com.example.dungeonmod.menu.RewardChestConfigMenu;
import com.example.dungeonmod.network.ChestPresetPayload;
import com.example.dungeonmod.network.SetChestAuraPayload;
import com.example.dungeonmod.network.SetChestObjectivePayload;
import com.example.dungeonmod.network.SetDropChancePayload;
import com.example.dungeonmod.network.ToggleChestLockPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class RewardChestConfigScreen extends AbstractContainerScreen<RewardChestConfigMenu> {

    private EditBox percentBox;
    private EditBox objectiveBox;
    private EditBox presetBox;
    private Button lockButton;
    /** Bouton de cycle de l'aura du coffre. */
    private Button auraButton;
    /**
     * Chest slot index edited by the % box. It stays -1 until a chest slot is clicked or scrolled,
     * and applyPercent does nothing while it is -1.
     */
    private int selectedSlot = -1;
    /** Décalage de défilement de la liste des presets. */
    private int presetScroll = 0;

    /**
     * Number of visible preset rows. Rows are 11 px high in the drawing, click and scroll code.
     */
    private static final int PRESET_ROWS = 4;

    /** Physical constants shared by rendering and click detection. */
    private static final int PRESET_LIST_TOP = 188;
    /**
     * X offset of the right column from the GUI origin, shared by the widgets, the preset list and
     * the divider.
     */
    private static final int RIGHT_X         = 178;

    public RewardChestConfigScreen(RewardChestConfigMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 322;
        this.imageHeight = 240;
        // Moves the player-inventory label far off the panel so it is not visible.
        this.inventoryLabelY = -1000;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
    }

    @Override
    protected void init() {
        super.init();
        int px = (this.width - this.imageWidth) / 2;
        int py = (this.height - this.imageHeight) / 2;

        // Widgets stack downward from py+18. cy advances by 24 after a finished control, and by 20
        // when the next button belongs to the same field (objective box, preset box).
        int rightX = px + RIGHT_X;
        int w = 136;
        int cy = py + 18;

        // Aura du coffre : cycle Aucune → Argentée → Dorée (boss) → …
        auraButton = Button.builder(auraLabel(this.menu.getAuraType()), b -> cycleAura())
                .bounds(rightX, cy, w, 18).build();
        this.addRenderableWidget(auraButton);
        cy += 24;

        // Chance % for the selected slot
        percentBox = new EditBox(this.font, rightX, cy, 56, 18, Component.literal("%"));
        percentBox.setMaxLength(7);
        // Placeholder value shown before any slot is selected.
        percentBox.setValue("100");
        this.addRenderableWidget(percentBox);
        this.addRenderableWidget(Button.builder(Component.literal("Appliquer %"), b -> applyPercent())
                .bounds(rightX + 60, cy, w - 60, 18).build());
        cy += 24;

        // Liaison d'objectif(s) : plusieurs ids possibles, séparés par des virgules.
        objectiveBox = new EditBox(this.font, rightX, cy, w, 18, Component.literal("objectif"));
        objectiveBox.setMaxLength(120);
        // Prefilled with the chest's current objective string from the menu.
        objectiveBox.setValue(this.menu.getObjectiveId());
        objectiveBox.setHint(Component.literal("id(s) ex: boss,phase1"));
        this.addRenderableWidget(objectiveBox);
        cy += 20;
        this.addRenderableWidget(Button.builder(Component.literal("Lier l'objectif"), b -> applyObjective())
                .bounds(rightX, cy, w, 18).build());
        cy += 24;

        // Lock by objective
        lockButton = Button.builder(lockLabel(this.menu.isLockedByObjective()), b -> toggleLock())
                .bounds(rightX, cy, w, 18).build();
        this.addRenderableWidget(lockButton);
        cy += 24;

        // Preset name
        presetBox = new EditBox(this.font, rightX, cy, w, 18, Component.literal("preset"));
        presetBox.setMaxLength(32);
        presetBox.setHint(Component.literal("nom du preset"));
        this.addRenderableWidget(presetBox);
        cy += 20;

        this.addRenderableWidget(Button.builder(Component.literal("Sauver"), b -> preset(0))
                .bounds(rightX, cy, 44, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Charger"), b -> preset(1))
                .bounds(rightX + 46, cy, 46, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Suppr."), b -> preset(2))
                .bounds(rightX + 94, cy, w - 94, 18).build());
    }

    /**
     * Any type other than 1 or 2 is labelled Aucune.
     */
    private Component auraLabel(int type) {
        String s = switch (type) {
            case 1 -> "Aura : §7Argentée";
            case 2 -> "Aura : §6Dorée (boss)";
            default -> "Aura : §8Aucune";
        };
        return Component.literal(s);
    }

    private void cycleAura() {
        // Cycles 0→1→2→0, and the label is set from the new value right away instead of being read
        // back from the menu.
        int next = (this.menu.getAuraType() + 1) % 3;
        PacketDistributor.sendToServer(new SetChestAuraPayload(this.menu.getPos(), next));
        auraButton.setMessage(auraLabel(next));
    }

    /**
     * op 0 saves, 1 loads and 2 deletes, as wired to the three buttons in init; a blank name sends
     * nothing.
     */
    private void preset(int op) {
        String name = presetBox.getValue().trim();
        if (name.isEmpty()) return;
        PacketDistributor.sendToServer(new ChestPresetPayload(this.menu.getPos(), op, name));
    }

    private void applyObjective() {
        // Sent trimmed, even when empty; several comma-separated ids travel as one string.
        PacketDistributor.sendToServer(new SetChestObjectivePayload(this.menu.getPos(), objectiveBox.getValue().trim()));
    }

    private Component lockLabel(boolean locked) {
        return Component.literal(locked
                ? "Verrouillage : §aACTIVÉ §r(objectif)"
                : "Verrouillage : §cDÉSACTIVÉ");
    }

    private void toggleLock() {
        boolean next = !this.menu.isLockedByObjective();
        PacketDistributor.sendToServer(new ToggleChestLockPayload(this.menu.getPos(), next));
        lockButton.setMessage(lockLabel(next));
    }

    private void applyPercent() {
        // Needs a selected slot; input that does not parse as a number is ignored silently.
        if (selectedSlot < 0) return;
        double pct;
        try {
            // Accepts a decimal comma, so "12,5" is read as 12.5.
            pct = Double.parseDouble(percentBox.getValue().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return;
        }
        // Clamped to 0..100: "150" sends 100 and "-3" sends 0.
        pct = Math.max(0, Math.min(100, pct));
        PacketDistributor.sendToServer(new SetDropChancePayload(this.menu.getPos(), selectedSlot, pct));
    }

    // ---- Scroll converts mouse wheel over a slot into % adjustment ----

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        int px = (this.width - this.imageWidth) / 2;
        int py = (this.height - this.imageHeight) / 2;

        // Scroll over preset list → navigate
        int pLeft = px + RIGHT_X;
        int pTop  = py + PRESET_LIST_TOP;
        // The preset list area runs from RIGHT_X to 6 px inside the right edge and is
        // PRESET_ROWS*11 tall. It is tested before the slots, so scrolling there never changes a
        // chance.
        if (mx >= pLeft && mx <= px + this.imageWidth - 6
                && my >= pTop && my <= pTop + PRESET_ROWS * 11) {
            int max = Math.max(0, this.menu.presetNames.size() - PRESET_ROWS);
            // Moves one row per wheel event; with 6 presets max = 2, so the last page stays full.
            presetScroll = Math.max(0, Math.min(max, presetScroll + (scrollY > 0 ? -1 : 1)));
            return true;
        }

        // Scroll over a chest slot (first 27) → adjust drop chance
        Slot slot = findSlot(mx, my);
        // Only chest slots holding an item react; other slots fall through to the default
        // handling.
        if (slot != null && slot.index < RewardChestBlockEntity.SLOTS && slot.hasItem()) {
            // Shift steps 10 points instead of 1. For example, 95 with Shift and wheel up becomes
            // 100 after clamping, not 105.
            double delta = hasShiftDown() ? 10.0 : 1.0;
            double newPct = Math.max(0, Math.min(100, this.menu.getDropChance(slot.index)
                    + (scrollY > 0 ? delta : -delta)));
            // The new value is computed from the menu's current chance, sent, and also shown in
            // the % box, which selects that slot.
            PacketDistributor.sendToServer(new SetDropChancePayload(this.menu.getPos(), slot.index, newPct));
            selectedSlot = slot.index;
            percentBox.setValue(fmt(newPct));
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        int px = (this.width - this.imageWidth) / 2;
        int py = (this.height - this.imageHeight) / 2;

        // Preset list click → populate name box
        int pLeft = px + RIGHT_X;
        int pTop  = py + PRESET_LIST_TOP;
        // Same geometry as renderLabels: 11 px rows from PRESET_LIST_TOP, here 130 px wide.
        List<String> presets = this.menu.presetNames;
        for (int row = 0; row < PRESET_ROWS; row++) {
            int idx = presetScroll + row;
            if (idx >= presets.size()) break;
            int y = pTop + row * 11;
            if (mx >= pLeft && mx <= pLeft + 130 && my >= y && my < y + 11) {
                // Picking a preset only fills the name box; Sauver, Charger or Suppr. still has to
                // be pressed.
                presetBox.setValue(presets.get(idx));
                return true;
            }
        }

        Slot slot = findSlot(mx, my);
        // Unlike scrolling, an empty chest slot can also be selected. The click still goes on to
        // super, so normal item handling happens.
        if (slot != null && slot.index < RewardChestBlockEntity.SLOTS) {
            selectedSlot = slot.index;
            percentBox.setValue(fmt(this.menu.getDropChance(slot.index)));
        }
        return super.mouseClicked(mx, my, button);
    }

    @Nullable
    private Slot findSlot(double mx, double my) {
        for (Slot s : this.menu.slots) {
            // isHovering takes GUI-relative slot coordinates and screen mouse coordinates; the
            // first active slot under the cursor wins.
            if (this.isHovering(s.x, s.y, 16, 16, mx, my) && s.isActive()) return s;
        }
        return null;
    }

    private static String fmt(double v) {
        // Whole numbers print without a decimal part (50.0 → "50"); other values round to two
        // places (33.333 → "33.33").
        if (v == Math.floor(v)) return String.valueOf((long) v);
        return String.valueOf(Math.round(v * 100.0) / 100.0);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        int px = (this.width - this.imageWidth) / 2;
        int py = (this.height - this.imageHeight) / 2;

        DungeonGuiStyle.panel(g, px, py, this.imageWidth, this.imageHeight, "§dCoffre de Récompense — Config");

        // Slots coffre (3x9)
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                drawSlotBg(g, px + 8 + col * 18, py + 18 + row * 18);
        // Inventaire joueur
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                drawSlotBg(g, px + 8 + col * 18, py + 130 + row * 18);
        // Hotbar
        for (int col = 0; col < 9; col++)
            drawSlotBg(g, px + 8 + col * 18, py + 188);

        // Zone panneau droite
        int rZ = px + RIGHT_X - 6;
        // Translucent dark backdrop behind the right column, plus a 1 px light divider on its left
        // edge.
        g.fill(rZ, py + 14, px + this.imageWidth - 6, py + this.imageHeight - 6, 0x40000000);
        g.fill(rZ, py + 14, rZ + 1, py + this.imageHeight - 6, 0x40FFFFFF);
    }

    private void drawSlotBg(GuiGraphics g, int sx, int sy) {
        DungeonGuiStyle.slot(g, sx, sy);
    }

    /** True when the cursor is hovering a specific preset row in the right panel. */
    private boolean isMouseOverPresetRow(int mx, int my, int row) {
        // Takes GUI-relative coordinates, unlike the screen coordinates used in mouseClicked and
        // mouseScrolled.
        int pTop  = PRESET_LIST_TOP + row * 11;
        return mx >= RIGHT_X && mx <= this.imageWidth - 6
                && my >= pTop && my < pTop + 11;
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        // Coordinates in renderLabels are relative to the GUI origin.
        g.drawString(this.font, Component.literal("§7Molette sur une case = régler le %"),
                8, 74, 0xAAAAAA, false);
        if (selectedSlot >= 0) {
            g.drawString(this.font, Component.literal("§eCase " + selectedSlot + " sélectionnée"),
                    8, 84, 0xFFFF66, false);
        }

        int leftX = RIGHT_X;
        int pTop  = PRESET_LIST_TOP;
        g.drawString(this.font, Component.literal("§ePresets sauvegardés :"),
                leftX, pTop - 11, 0xFFFFFF, false);
        List<String> presets = this.menu.presetNames;
        if (presets.isEmpty()) {
            g.drawString(this.font, Component.literal("§8(aucun)"),
                    leftX, pTop, 0x888888, false);
        } else {
            for (int row = 0; row < PRESET_ROWS; row++) {
                int idx = presetScroll + row;
                if (idx >= presets.size()) break;
                String name = presets.get(idx);
                int y = pTop + row * 11;
                // Mouse coords are screen-absolute; the label pose is relative to the GUI origin
                boolean hover = isMouseOverPresetRow(mx - this.leftPos, my - this.topPos, row);
                // Names longer than 20 characters are cut to 19 plus an ellipsis.
                String displayName = name.length() > 20 ? name.substring(0, 19) + "…" : name;
                g.drawString(this.font, Component.literal((hover ? "§a➤ " : "§7• ") + displayName),
                        leftX, y, hover ? 0x55FF55 : 0xCCCCCC, false);
            }
        }

        // Per-slot % overlay (small) for any item in the 27 chest slots
        for (int i = 0; i < RewardChestBlockEntity.SLOTS; i++) {
            // The first SLOTS entries of menu.slots are treated as the chest slots.
            Slot s = this.menu.slots.get(i);
            if (!s.hasItem()) continue;
            double pct = this.menu.getDropChance(i);
            String txt = shortPct(pct);
            // Green at 100 or above, red at 0 or below, yellow in between.
            int color = pct >= 100 ? 0x55FF55 : (pct <= 0 ? 0xFF5555 : 0xFFFF55);
            g.pose().pushPose();
            // center-ish small overlay in slot
            g.pose().translate(s.x + 16 - this.font.width(txt) * 0.5f, s.y + 10, 200);
            g.pose().scale(0.5f, 0.5f, 1f);
            g.drawString(this.font, txt, 0, 0, color, true);
            g.pose().popPose();
        }
    }

    private static String shortPct(double pct) {
        // Same rounding as fmt, with a % suffix.
        if (pct == Math.floor(pct)) return ((long) pct) + "%";
        return (Math.round(pct * 100.0) / 100.0) + "%";
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);

        // Override default tooltip with the % when hovering a slot
        Slot s = findSlot(mx, my);
        // Filled chest slots get a three-line tooltip (item name, chance, wheel hint) instead of
        // the standard one; everything else uses renderTooltip.
        if (s != null && s.index < RewardChestBlockEntity.SLOTS && s.hasItem()) {
            double pct = this.menu.getDropChance(s.index);
            List<Component> tip = List.of(
                    s.getItem().getHoverName().copy(),
                    Component.literal("§7Chance de drop : §f" + shortPct(pct)),
                    Component.literal("§8Molette pour ajuster (Shift ×10)")
            );
            g.renderComponentTooltip(this.font, tip, mx, my);
        } else {
            this.renderTooltip(g, mx, my);
        }
    }
}
