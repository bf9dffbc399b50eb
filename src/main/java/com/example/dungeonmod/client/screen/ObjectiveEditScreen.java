/*
 * Shows a container screen for editing one dungeon, filled from its ObjectiveEditMenu: the name
 * and description at the top, then a list of objectives, then a form for one objective. The name
 * and description are saved together by one button, while each form button sends a single
 * objective with an ADD, UPDATE or DELETE action code and the menu's position. Clicking a listed
 * row copies its values into the form and marks it selected, so the next send carries that row's
 * id unless the id box is edited. The list is drawn in renderLabels and hit-tested in mouseClicked
 * with the same top, row height and row cap, so these must change together.
 */
package com.example.dungeonmod.client.screen;

import com.example.dungeonmod.menu.ObjectiveEditMenu;
import com.example.dungeonmod.network.EditDungeonInfoPayload;
import com.example.dungeonmod.network.EditObjectivePayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * UI d'édition des objectifs d'un donjon.
 */
public class ObjectiveEditScreen extends AbstractContainerScreen<ObjectiveEditMenu> {

    /**
     * Order matters: typeIndex points into this array, cycleType wraps over its length, and the
     * chosen entry is sent as the objective type string, so index 0 makes KILL_BOSS the default.
     */
    private static final String[] TYPES = {"KILL_BOSS", "KILL_COUNT", "MANUAL"};

    private EditBox nameBox;
    private EditBox descBox;
    private EditBox objIdBox;
    private EditBox objDescBox;
    private EditBox objTargetBox;
    private EditBox objCountBox;
    private Button typeButton;
    private int typeIndex = 0;
    /**
     * Index in menu.rows of the row last loaded into the form, or -1 for none. It only picks which
     * row gets the marker when drawn, and send resets it.
     */
    private int selectedRow = -1;

    public ObjectiveEditScreen(ObjectiveEditMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // init, mouseClicked and renderBg all centre the panel from this size; for example, a 427
        // px wide window gives x = (427 − 320) / 2 = 53.
        this.imageWidth = 320;
        this.imageHeight = 230;
    }

    @Override
    protected void init() {
        super.init();
        int x = (this.width - imageWidth) / 2;
        int y = (this.height - imageHeight) / 2;

        // --- Infos générales ---
        nameBox = new EditBox(this.font, x + 60, y + 18, 110, 16, Component.literal("name"));
        nameBox.setMaxLength(48);
        // Filled from the menu each time init runs, so text typed but not saved is replaced by the
        // menu's value.
        nameBox.setValue(menu.dungeonName);
        addRenderableWidget(nameBox);

        descBox = new EditBox(this.font, x + 60, y + 38, 180, 16, Component.literal("desc"));
        descBox.setMaxLength(200);
        descBox.setValue(menu.dungeonDesc);
        addRenderableWidget(descBox);

        addRenderableWidget(Button.builder(Component.literal("Enregistrer infos"), b -> saveInfo())
                .bounds(x + 246, y + 28, 64, 18).build());

        // --- Ajout d'objectif ---
        int row = y + 150;
        objIdBox = new EditBox(this.font, x + 30, row, 64, 16, Component.literal("id"));
        objIdBox.setMaxLength(32);
        objIdBox.setHint(Component.literal("id"));
        addRenderableWidget(objIdBox);

        // Bouton pour copier l'id dans le presse-papier.
        addRenderableWidget(Button.builder(Component.literal("⧉"), b -> copyId())
                .bounds(x + 96, row - 1, 18, 18)
                .tooltip(Tooltip.create(Component.literal("Copier l'id de l'objectif")))
                .build());

        objDescBox = new EditBox(this.font, x + 118, row, 96, 16, Component.literal("desc"));
        objDescBox.setMaxLength(120);
        objDescBox.setHint(Component.literal("description"));
        addRenderableWidget(objDescBox);

        typeButton = Button.builder(typeLabel(typeIndex), b -> cycleType())
                .bounds(x + 218, row - 1, 92, 18).build();
        addRenderableWidget(typeButton);

        int row2 = row + 22;
        objTargetBox = new EditBox(this.font, x + 30, row2, 140, 16, Component.literal("target"));
        objTargetBox.setMaxLength(64);
        objTargetBox.setHint(Component.literal("minecraft:wither"));
        addRenderableWidget(objTargetBox);

        objCountBox = new EditBox(this.font, x + 176, row2, 40, 16, Component.literal("count"));
        objCountBox.setMaxLength(5);
        // Starts at 1, the same value send falls back to when the count does not parse.
        objCountBox.setValue("1");
        addRenderableWidget(objCountBox);

        int row3 = row + 44;
        // All three actions go through send, which does nothing while the id box is blank.
        addRenderableWidget(Button.builder(Component.literal("§aAjouter"), b -> send(EditObjectivePayload.ADD))
                .bounds(x + 30, row3, 80, 18).build());
        addRenderableWidget(Button.builder(Component.literal("§eModifier"), b -> send(EditObjectivePayload.UPDATE))
                .bounds(x + 116, row3, 80, 18).build());
        addRenderableWidget(Button.builder(Component.literal("§cSupprimer"), b -> send(EditObjectivePayload.DELETE))
                .bounds(x + 202, row3, 80, 18).build());
    }

    /**
     * Copies the trimmed id to the clipboard and confirms it above the hotbar, the true flag
     * choosing the action bar; a blank id does nothing, and the message is skipped when there is
     * no player.
     */
    private void copyId() {
        String id = objIdBox.getValue().trim();
        if (id.isEmpty()) return;
        Minecraft.getInstance().keyboardHandler.setClipboard(id);
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.displayClientMessage(
                    Component.literal("§a[Donjon] Id copié : §f" + id), true);
        }
    }

    private Component typeLabel(int i) {
        // Turns the type code into a French button label; any code other than the first two shows
        // as Manuel.
        return Component.literal("Type : " + switch (TYPES[i]) {
            case "KILL_BOSS" -> "Tuer le boss";
            case "KILL_COUNT" -> "Tuer un nombre";
            default -> "Manuel";
        });
    }

    private void cycleType() {
        // The index wraps around the array length: from 2 (MANUAL) the next click gives 0
        // (KILL_BOSS).
        typeIndex = (typeIndex + 1) % TYPES.length;
        typeButton.setMessage(typeLabel(typeIndex));
    }

    private void saveInfo() {
        // The name is trimmed, but the description is sent exactly as typed.
        PacketDistributor.sendToServer(new EditDungeonInfoPayload(menu.getPos(),
                nameBox.getValue().trim(), descBox.getValue()));
    }

    private void send(int action) {
        String id = objIdBox.getValue().trim();
        if (id.isEmpty()) return;
        String target = objTargetBox.getValue().trim();
        // A target without a namespace gets minecraft:, so wither becomes minecraft:wither. An
        // empty target stays empty, and any text that already has a colon is kept as it is.
        if (!target.isEmpty() && !target.contains(":")) target = "minecraft:" + target;
        int count;
        try {
            // Counts of 0 or below become 1, and blank or non-numeric text throws and falls back
            // to 1: "-3" gives 1 and "abc" gives 1. The box takes at most 5 characters, so an int
            // always holds the number.
            count = Math.max(1, Integer.parseInt(objCountBox.getValue().trim()));
        } catch (NumberFormatException e) {
            count = 1;
        }
        // The objective description is sent untrimmed, unlike the id and target.
        PacketDistributor.sendToServer(new EditObjectivePayload(menu.getPos(), action,
                id, objDescBox.getValue(), TYPES[typeIndex], target, count));
        // Only the selection marker is cleared; the form keeps its values for the next action.
        selectedRow = -1;
    }

    /**
     * Screen-space top of the list: the panel top plus 64, the same offset renderLabels uses in
     * panel-relative coordinates.
     */
    private int listTop() { return (height - imageHeight) / 2 + 64; }
    private int rowHeight() { return 11; }
    /** Rows that fit in the list frame, which ends 144 px below the panel top: 7. */
    private int visibleRows() { return (144 - 64) / rowHeight(); }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x0 = (width - imageWidth) / 2;
        int listTop = listTop();
        List<ObjectiveEditMenu.Row> rows = menu.rows;
        // Only the first visibleRows entries are hit-tested, matching what renderLabels draws, so
        // rows past the seventh are neither shown nor clickable.
        for (int i = 0; i < Math.min(rows.size(), visibleRows()); i++) {
            // Row i covers listTop + 11·i up to, but not including, listTop + 11·(i+1); row 2, for
            // example, covers offsets 22 to 32.
            int ry = listTop + i * rowHeight();
            if (mouseX >= x0 + 14 && mouseX <= x0 + imageWidth - 14
                    && mouseY >= ry && mouseY < ry + rowHeight()) {
                // The click is consumed here, so it does not also reach the widgets through super.
                loadRow(i);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void loadRow(int i) {
        // Indices outside the list are ignored, leaving the form and the selection as they were.
        if (i < 0 || i >= menu.rows.size()) return;
        selectedRow = i;
        ObjectiveEditMenu.Row r = menu.rows.get(i);
        objIdBox.setValue(r.id);
        objDescBox.setValue(r.desc);
        objTargetBox.setValue(r.target);
        objCountBox.setValue(String.valueOf(r.count));
        // A row type that matches no entry leaves typeIndex at its previous value, so the button
        // keeps its old label.
        for (int t = 0; t < TYPES.length; t++) {
            if (TYPES[t].equals(r.type)) typeIndex = t;
        }
        typeButton.setMessage(typeLabel(typeIndex));
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = (width - imageWidth) / 2;
        int y = (height - imageHeight) / 2;
        // Dark frame behind the list, from 62 to 144 px below the panel top, which holds the 7
        // rows of 11 px that start at 64.
        DungeonGuiStyle.panel(g, x, y, imageWidth, imageHeight, "§bÉditeur d'objectifs");
        // Fond de la liste des objectifs
        g.fill(x + 12, y + 62, x + imageWidth - 12, y + 144, 0xFF0D0A16);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Coordinates here are relative to the panel. When the menu is not linked, only the
        // warning is drawn, though the widgets are still added by init.
        if (!menu.linked) {
            g.drawString(font, Component.literal("§cCe noyau n'est lié à aucun donjon."), 8, 22, 0xFFFFFF, false);
            return;
        }
        g.drawString(font, Component.literal("§7Nom :"), 8, 22, 0xAAAAAA, false);
        g.drawString(font, Component.literal("§7Desc :"), 8, 42, 0xAAAAAA, false);
        g.drawString(font, Component.literal("§eObjectifs (cliquez pour éditer) :"), 8, 54, 0xFFFFFF, false);

        List<ObjectiveEditMenu.Row> rows = menu.rows;
        int listTop = 64;
        // Uses the same cap and row height as mouseClicked, so the drawn rows and the clickable
        // rows line up.
        for (int i = 0; i < Math.min(rows.size(), visibleRows()); i++) {
            ObjectiveEditMenu.Row r = rows.get(i);
            String marker = (i == selectedRow) ? "§f➤ " : "§7- ";
            String progress = r.done ? " §a✔" : "";
            // Each line has a marker, the id, the description cut to 28 characters, the short type
            // name and a check mark when the objective is done.
            String line = marker + "§e" + r.id + " §7: §f" + trim(r.desc, 28)
                    + " §8(" + shortType(r.type) + ")" + progress;
            g.drawString(font, Component.literal(line), 14, listTop + i * rowHeight(), 0xFFFFFF, false);
        }
        if (rows.isEmpty()) {
            // Shown in place of the first row when the menu has no objectives.
            g.drawString(font, Component.literal("§8(aucun objectif)"), 14, listTop, 0x888888, false);
        }

        g.drawString(font, Component.literal("§7Nouvel/édit objectif :"), 8, 138, 0xAAAAAA, false);
    }

    /**
     * Short label for the list; as in typeLabel, any code that is not one of the first two shows
     * as manuel.
     */
    private static String shortType(String t) {
        return switch (t) {
            case "KILL_BOSS" -> "tuer boss";
            case "KILL_COUNT" -> "tuer nombre";
            default -> "manuel";
        };
    }

    /**
     * Strings longer than max keep max − 1 characters plus an ellipsis, so a 40-character
     * description shows as 27 characters and "…"; null gives an empty string.
     */
    private static String trim(String s, int max) {
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max - 1) + "…";
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background, panel, widgets and labels are drawn via super, and the tooltip last, so it
        // sits on top.
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }
}
