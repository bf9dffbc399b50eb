/*
 * Client screen for configuring a dungeon spawner at menu.getPos(): four numeric fields are
 * prefilled from the menu, a searchable, scrollable list holds the NPC preset entries plus every
 * non-MISC entity type, and a second list shows the mobs already configured. The apply button
 * parses the fields, falling back to defaults, and sends one SetSpawnerConfigPayload. Clicking a
 * row in the right list sends a SpawnerMobPayload that adds or removes that id. The screen never
 * edits the mob list itself; it rereads menu.getMobs() on each click and frame. render stores the
 * mouse position before drawing so the hover checks in renderLabels can use it.
 */
package com.example.dungeonmod.client.screen;

import com.example.dungeonmod.integration.EasyNpcIntegration;
import com.example.dungeonmod.menu.SpawnerConfigMenu;
import com.example.dungeonmod.network.SetSpawnerConfigPayload;
import com.example.dungeonmod.network.SpawnerMobPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public class SpawnerConfigScreen extends AbstractContainerScreen<SpawnerConfigMenu> {
    private EditBox perWaveBox, waveCountBox, intervalBox, rangeBox, searchBox;

    /**
     * Filled once in the constructor and sorted case-insensitively; filtered is a subset of it
     * that keeps this order.
     */
    private final List<String> allMobs = new ArrayList<>();   // NPC (préfixés) + tous les mobs
    private final List<String> filtered = new ArrayList<>();
    /**
     * Index in filtered of the first visible row; applyFilter resets it to 0 and scrollBy keeps it
     * in range.
     */
    private int scroll = 0;

    private static final int VISIBLE_ROWS = 8;
    private static final int ROW_H = 11;

    // Liste "Mobs configurés" (clic = copier l'id)
    private static final int CONFIGURED_ROWS = 9;
    /**
     * Offset from the panel top, equal to mobsTop in renderLabels; the click and hover hit-tests
     * depend on the two matching.
     */
    private static final int CONFIGURED_TOP = 116;

    /**
     * Stays -1 until the first render, which puts it left of every row, so nothing shows as
     * hovered.
     */
    private int absMouseX = -1, absMouseY = -1; // position souris (coords absolues) pour le survol

    public SpawnerConfigScreen(SpawnerConfigMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.imageWidth = 320;
        this.imageHeight = 232;
        // Runs in the constructor, so the list reflects the NPC presets the menu carried when the
        // screen opened.
        buildMobList();
    }

    private void buildMobList() {
        allMobs.clear();
        // 1) Presets NPC EasyNPC -> entrée préfixée comme les mobs vanilla
        for (String preset : menu.npcPresets) {
            allMobs.add(EasyNpcIntegration.entryFor(preset));
        }
        // 2) Tous les mobs du registre
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            // Entity types in the MISC category are left out of the pickable list.
            if (type.getCategory() == MobCategory.MISC) continue;
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (id == null) continue;
            allMobs.add(id.toString());
        }
        allMobs.sort(String.CASE_INSENSITIVE_ORDER);
        // An empty query copies all of allMobs into filtered.
        applyFilter("");
    }

    private void applyFilter(String query) {
        filtered.clear();
        // The query is lowercased and trimmed, then matched as a substring of the whole id,
        // namespace included. " Zomb " becomes "zomb" and matches "minecraft:zombie".
        String q = query.toLowerCase(Locale.ROOT).trim();
        for (String id : allMobs) {
            if (!q.isEmpty() && !id.toLowerCase(Locale.ROOT).contains(q)) continue;
            filtered.add(id);
        }
        // Resets the scroll so the window cannot start past the end of a shorter result list.
        scroll = 0;
    }

    @Override
    protected void init() {
        super.init();
        // Centres the panel. mouseClicked, mouseScrolled, isOverConfiguredRow and renderBg repeat
        // this calculation.
        int x = (this.width - this.imageWidth) / 2;
        int y = (this.height - this.imageHeight) / 2;

        perWaveBox  = field(x + 120, y + 22, String.valueOf(menu.getMobsPerWave()));
        waveCountBox = field(x + 120, y + 40, String.valueOf(menu.getWaveCount()));
        // The interval is stored in ticks but edited in seconds (20 ticks per second): 200 ticks
        // shows "10" and 50 ticks shows "2.5".
        intervalBox = field(x + 120, y + 58, fmt(menu.getWaveIntervalTicks() / 20.0));
        rangeBox    = field(x + 120, y + 76, fmt(menu.getSpawnRange()));

        addRenderableWidget(Button.builder(Component.literal("Appliquer réglages"), b -> applyConfig())
                .bounds(x + 200, y + 40, 110, 18).build());

        searchBox = new EditBox(this.font, x + 168, y + 98, 142, 16, Component.literal("search"));
        searchBox.setHint(Component.literal("rechercher un mob..."));
        // Every edit re-filters the list and so also returns it to the top.
        searchBox.setResponder(this::applyFilter);
        addRenderableWidget(searchBox);

        addRenderableWidget(Button.builder(Component.literal("▲"), b -> scrollBy(-1))
                .bounds(x + 296, y + 118, 14, 14).build());
        addRenderableWidget(Button.builder(Component.literal("▼"), b -> scrollBy(1))
                .bounds(x + 296, y + 210, 14, 14).build());
    }

    private EditBox field(int x, int y, String value) {
        EditBox b = new EditBox(this.font, x, y, 60, 16, Component.literal("v"));
        b.setMaxLength(8);
        b.setValue(value);
        addRenderableWidget(b);
        return b;
    }

    private void scrollBy(int delta) {
        // Clamps scroll to 0..size-8. With 20 entries the maximum is 12, so 12+1 stays 12; with 5
        // entries the maximum is 0.
        scroll = Math.max(0, Math.min(Math.max(0, filtered.size() - VISIBLE_ROWS), scroll + delta));
    }

    private void applyConfig() {
        // Text that fails to parse falls back to 3, 5, 10.0 and 4.0. Only the interval gets a
        // lower bound.
        int perWave = parseInt(perWaveBox.getValue(), 3);
        int waves   = parseInt(waveCountBox.getValue(), 5);
        double intervalSec = parseDouble(intervalBox.getValue(), 10.0);
        double range = parseDouble(rangeBox.getValue(), 4.0);
        // Seconds are converted to ticks with a floor of 20. For example, "0,3" gives 0.3 s, which
        // is 6 ticks and is raised to 20; "2.55" gives 51.
        int intervalTicks = Math.max(20, (int) Math.round(intervalSec * 20.0));
        PacketDistributor.sendToServer(new SetSpawnerConfigPayload(menu.getPos(), perWave, waves, intervalTicks, range));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = (this.width - this.imageWidth) / 2;
        int y = (this.height - this.imageHeight) / 2;

        // Clic dans la liste de droite -> toggle du mob dans la liste
        int listTop = y + 118;
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= filtered.size()) break;
            int ry = listTop + i * ROW_H;
            // The hit box ends at x+292, so clicks on the arrow buttons at x+296 are not caught
            // here. Rows are 11 px tall from y+118, which matches listTop in renderLabels.
            if (mouseX >= x + 168 && mouseX <= x + 292 && mouseY >= ry && mouseY < ry + ROW_H) {
                String id = filtered.get(idx);
                // The new state is the opposite of the client's current copy of the list, so the
                // payload's flag means "add" when the id is absent.
                boolean active = menu.getMobs().contains(id);
                PacketDistributor.sendToServer(new SpawnerMobPayload(menu.getPos(), id, !active));
                // The click is consumed without reaching super, so widgets never see clicks on
                // list rows.
                return true;
            }
        }

        // Clic dans la liste de gauche ("Mobs configurés") -> copier l'id
        List<String> configured = menu.getMobs();
        int ctop = y + CONFIGURED_TOP;
        for (int i = 0; i < Math.min(CONFIGURED_ROWS, configured.size()); i++) {
            int ry = ctop + i * ROW_H;
            // Each row is 10 px tall, the same as in isOverConfiguredRow. Only the first
            // CONFIGURED_ROWS entries are clickable, so the "…" row is not.
            if (mouseX >= x + 8 && mouseX <= x + 150 && mouseY >= ry && mouseY < ry + 10) {
                String id = configured.get(i);
                Minecraft.getInstance().keyboardHandler.setClipboard(id);
                // The second argument true shows the message in the action bar, not in chat.
                if (this.minecraft != null && this.minecraft.player != null) {
                    this.minecraft.player.displayClientMessage(
                            Component.literal("§a[Donjon] Id copié : §f" + id), true);
                }
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    // Survol de la liste de gauche -> met en évidence la ligne pointée
    private boolean isOverConfiguredRow(int mouseX, int mouseY, int row) {
        int x = (this.width - this.imageWidth) / 2;
        int ytop = (this.height - this.imageHeight) / 2 + CONFIGURED_TOP + row * ROW_H;
        return absMouseX >= x + 8 && absMouseX <= x + 150 && absMouseY >= ytop && absMouseY < ytop + 10;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int x = (this.width - this.imageWidth) / 2;
        int y = (this.height - this.imageHeight) / 2;
        // The wheel area covers the list and the arrow column, from y+118 to y+224.
        if (mouseX >= x + 168 && mouseX <= x + 310 && mouseY >= y + 118 && mouseY <= y + 224) {
            // Scrolling up (positive scrollY) moves one row toward the start of the list.
            scrollBy(scrollY > 0 ? -1 : 1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private static int parseInt(String s, int def) {
        // A blank or non-numeric string throws NumberFormatException and returns the default.
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }
    private static double parseDouble(String s, double def) {
        // The comma becomes a dot first, so "2,5" parses as 2.5.
        try { return Double.parseDouble(s.trim().replace(',', '.')); } catch (NumberFormatException e) { return def; }
    }
    /**
     * Whole numbers print without a decimal part (4.0 gives "4"); other values are rounded to two
     * places, so 2.345 gives 2.35.
     */
    private static String fmt(double v) { return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100.0) / 100.0); }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = (this.width - this.imageWidth) / 2;
        int y = (this.height - this.imageHeight) / 2;
        DungeonGuiStyle.panel(g, x, y, this.imageWidth, this.imageHeight, "§dSpawner de Donjon");
        // cadre de la liste
        g.fill(x + 166, y + 116, x + 166 + 128, y + 116 + VISIBLE_ROWS * ROW_H + 2, 0xFF0D0A16);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        String linked = menu.isLinked() ? "§alié" : "§cnon lié (baguette)";
        g.drawString(this.font, Component.literal("§7État : " + linked), 200, 7, 0xAAAAAA, false);

        // Colonne gauche : config
        g.drawString(this.font, Component.literal("§fMobs par vague :"), 8, 26, 0xFFFFFF, false);
        g.drawString(this.font, Component.literal("§fVagues §7(0=∞) :"), 8, 44, 0xFFFFFF, false);
        g.drawString(this.font, Component.literal("§fIntervalle (sec) :"), 8, 62, 0xFFFFFF, false);
        g.drawString(this.font, Component.literal("§fRayon de spawn :"), 8, 80, 0xFFFFFF, false);

        // Colonne droite : liste (NPC avec marqueur)
        g.drawString(this.font, Component.literal("§eMobs & §dNPC §e(clic = ajouter/retirer) :"), 166, 88, 0xFFFFFF, false);
        // Coordinates here are relative to the panel origin, which AbstractContainerScreen
        // translates before calling renderLabels. So 118 here is y+118 in mouseClicked.
        int listTop = 118;
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= filtered.size()) break;
            String id = filtered.get(idx);
            boolean active = menu.getMobs().contains(id);
            boolean isNpc = EasyNpcIntegration.isNpcEntry(id);
            // An active entry shows the green check even if it is an NPC; the star marks only
            // inactive NPC entries.
            String mark = active ? "§a✔ " : (isNpc ? "§d★ " : "§7• ");
            String shown;
            if (isNpc) {
                shown = "NPC: " + EasyNpcIntegration.presetNameOf(id);
            } else {
                shown = id;
            }
            // Text longer than 26 characters is cut to 25 plus an ellipsis, which keeps it at 26.
            if (shown.length() > 26) shown = shown.substring(0, 25) + "…";
            int col = active ? 0x55FF55 : (isNpc ? 0xFF88FF : 0xCCCCCC);
            g.drawString(this.font, Component.literal(mark + shown), 170, listTop + i * ROW_H, col, false);
        }

        // Liste des mobs configurés (gauche) : clic = copier l'id
        g.drawString(this.font, Component.literal("§eMobs configurés §8(clic = copier l'id) :"), 8, 104, 0xFFFFFF, false);
        List<String> mobs = menu.getMobs();
        int mobsTop = 116;
        if (mobs.isEmpty()) {
            g.drawString(this.font, Component.literal("§8(aucun)"), 8, mobsTop, 0x888888, false);
        } else {
            int row = 0;
            for (String id : mobs) {
                // With more than 9 entries, a "…" is drawn in the tenth slot and the remaining
                // entries are not shown.
                if (row >= CONFIGURED_ROWS) {
                    g.drawString(this.font, Component.literal("§8…"), 8, mobsTop + row * ROW_H, 0x888888, false);
                    break;
                }
                // The left column allows 22 characters, fewer than the right column's 26.
                String shown = id.length() > 22 ? id.substring(0, 21) + "…" : id;
                boolean hovered = isOverConfiguredRow(mouseX, mouseY, row);
                g.drawString(this.font, Component.literal((hovered ? "§a➤ " : "§7") + shown), 8, mobsTop + row * ROW_H,
                        hovered ? 0x55FF55 : 0xAAAAAA, false);
                row++;
            }
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Stored before super.render, so renderLabels, called inside it, sees this frame's
        // position.
        absMouseX = mouseX;
        absMouseY = mouseY;
        super.render(g, mouseX, mouseY, partialTick);
        // The tooltip is drawn after everything else so that it appears on top.
        this.renderTooltip(g, mouseX, mouseY);
    }
}
