/*
 * Runs one shared server for the whole class with an admin client at permission level 2, and
 * writes an NPC preset file named Garde into the world's easy_npc folder before any test. Helpers
 * drive the game through the TestGame statics: linkedCore marks a region with the wand and links a
 * core through its screen, openCore right-clicks a core and presses a button, and the row helpers
 * click list rows at coordinates derived from each screen's centred layout. Each test works at its
 * own x (0, 40, 80, 120, 160, 200, 240), so blocks and dungeons left by other tests do not
 * overlap.
 */
package com.example.dungeonmod;

import static com.example.dungeonmod.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.dungeonmod.blockentity.DungeonCoreBlockEntity;
import com.example.dungeonmod.blockentity.DungeonSpawnerBlockEntity;
import com.example.dungeonmod.client.screen.ObjectiveEditScreen;
import com.example.dungeonmod.client.screen.SpawnerConfigScreen;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.network.EditObjectivePayload;
import com.example.dungeonmod.network.SetDungeonConfigPayload;
import com.example.dungeonmod.network.SetSpawnerConfigPayload;
import com.example.dungeonmod.network.SpawnerMobPayload;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.region.Objective;
import com.example.dungeonmod.registry.ModRegistries;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One server for the class; the easy_npc stand-in is loaded with the mod. */
class EditorsAndSpawnerTest {
    static { System.setProperty("standin.easy_npc", "true"); }

    @TempDir static Path world;
    static MinecraftServer server;
    static ServerLevel ow;
    static ServerPlayer admin;

    /**
     * Server, admin and preset file are created once; the world keeps everything between tests, so
     * test order does not reset state.
     */
    @BeforeAll
    static void up() throws Exception {
        server = start(world);
        ow = server.overworld();
        // Permission level 2 lets the admin open the admin screens; Bob later joins with 0 and is
        // refused.
        admin = joinClient(server, "Admin", 2);
        Files.createDirectories(world.resolve("easy_npc"));
        // This file makes the preset appear as Garde in the spawner screen and lets npc:Garde be
        // used as a mob id.
        Files.writeString(world.resolve("easy_npc/Garde.npc.snbt"), "{id:\"easy_npc:humanoid\"}");
    }

    @AfterAll
    static void down() { server.stop(); }

    /** A core linked to a new dungeon around it, through the wand and the core's button 10. */
    private static BlockPos linkedCore(int x) {
        BlockPos c = new BlockPos(x, 64, 0);
        place(ow, c, ModRegistries.DUNGEON_CORE.get());
        hold(admin, ModRegistries.DUNGEON_WAND.get(), 1);
        // Wand corners sit at (-8, -2, -8) and (8, 4, 8) from the core; for a core at x 40, the
        // region spans x 32 to 48 and y 62 to 68.
        use(admin, c.offset(-8, -2, -8), true);
        use(admin, c.offset(8, 4, 8), false);
        hold(admin, null, 0);
        // click matches the button by its label text, here a prefix of the link button's label.
        openCore(c, "Lier la s");
        return c;
    }

    private static void openCore(BlockPos c, String button) {
        use(admin, c, false);
        click(button);
    }

    private static Dungeon dungeon(BlockPos core) {
        return DungeonData.get(server).byId(((DungeonCoreBlockEntity) ow.getBlockEntity(core)).getDungeonId());
    }

    private static DungeonSpawnerBlockEntity spawner(BlockPos s) {
        place(ow, s, ModRegistries.DUNGEON_SPAWNER.get());
        return (DungeonSpawnerBlockEntity) ow.getBlockEntity(s);
    }

    /** Clicks the i-th row of the objective editor's list. */
    private static void objectiveRow(int i) {
        // The editor is 230 tall and centred, list rows start 64 below its top and are 11 pixels
        // high, and +5 aims at a row's middle; with a screen height of 480, row 1 is at y 125 + 64
        // + 11 + 5 = 205.
        screen().mouseClicked(300, (screen().height - 230) / 2 + 64 + 11 * i + 5, 0);
    }

    /** Filters the spawner screen's mob list and clicks its first row. */
    private static void toggleMob(String search) {
        type(box(4), search);
        // Same idea for the 232-high spawner screen, whose mob list starts 118 below the top; only
        // the first filtered row is ever clicked.
        screen().mouseClicked(470, (screen().height - 232) / 2 + 118 + 5, 0);
    }

    private static int mobs(BlockPos s, EntityType<?> type) {
        // Counts mobs of the type in a box 9 blocks wide centred on the spawner and 1 to 3 blocks
        // above it; a spawner at x 80 covers x 76 to 85.
        return ow.getEntitiesOfClass(Mob.class, new AABB(s.getX() - 4, s.getY() + 1, s.getZ() - 4,
                s.getX() + 5, s.getY() + 3, s.getZ() + 5), m -> m.getType() == type).size();
    }

    @Test
    void j08_objectiveEditor() {
        BlockPos c = linkedCore(0);
        openCore(c, "objectifs");
        assertInstanceOf(ObjectiveEditScreen.class, screen());
        assertEquals(1, drawn("§bÉditeur d'objectifs"));
        type(box(0), "Crypte");
        type(box(1), "Sous la ville");
        click("Enregistrer infos");
        assertEquals("§a[Donjon] Informations mises à jour.", lastChat(admin));

        type(box(2), "boss");
        type(box(3), "Le boss");
        click("Type :");
        type(box(4), "zombie");
        type(box(5), "3");
        click("Ajouter");
        assertEquals("§a[Donjon] Objectif ajouté : boss", lastChat(admin));
        assertEquals("Crypte", box(0).getValue());
        // One press of the type button turns the new objective into a kill count, which the list
        // shows as (tuer nombre).
        assertTrue(texts().contains("§7- §eboss §7: §fLe boss §8(tuer nombre)"), texts().toString());

        // Row 0 is the default objective principal, so the added boss is row 1; clicking a row
        // loads its id into box 2.
        objectiveRow(1);
        assertEquals("boss", box(2).getValue());
        type(box(3), "Boss final");
        click("Modifier");
        assertEquals("§a[Donjon] Objectif modifié : boss", lastChat(admin));
        objectiveRow(0);
        click("Supprimer");
        assertEquals("§a[Donjon] Objectif supprimé : principal", lastChat(admin));
        List<String> t = texts();
        assertTrue(t.contains("§7- §eboss §7: §fBoss final §8(tuer nombre)") && !t.toString().contains("principal"), t.toString());

        Dungeon d = dungeon(c);
        Objective boss = d.objectives().get(0);
        // After principal is deleted, boss is the only objective; its target comes from box 4
        // stored as minecraft:zombie, and its count from box 5.
        assertEquals(List.of("Crypte", "Sous la ville", Objective.Type.KILL_COUNT, "minecraft:zombie", 3, 1),
                List.of(d.name(), d.description(), boss.type(), boss.target(), boss.count(), d.objectives().size()));

        // With eight objectives the list stops above the id box: a click there reaches the box.
        for (int i = 1; i < 8; i++) { type(box(2), "o" + i); click("Ajouter"); }
        EditBox id = box(2);
        // Clicks just inside the id box's corner: focus with an empty value shows that no list row
        // took the click, since a row click would have filled in its id.
        screen().mouseClicked(id.getX() + 1, id.getY() + 1, 0);
        assertTrue(id.isFocused() && id.getValue().isEmpty(), id.getValue());
    }

    @Test
    void j09_dungeonConfig() {
        BlockPos c = linkedCore(40);
        openCore(c, "Configuration");
        assertEquals(1, drawn("§dConfiguration du donjon"));
        // Before any change the effective cooldown shows 24h.
        assertTrue(texts().contains("§7→ effectif : §f24h"), texts().toString());
        type(box(0), "2");
        click("Défaut");
        type(box(1), "0");
        type(box(2), "-7");
        click("Enregistrer la configuration");
        assertEquals("§a[Donjon] Configuration du donjon enregistrée.", lastChat(admin));
        List<String> t = texts();
        assertTrue(t.containsAll(List.of("§7→ effectif : §f2h", "§7→ effectif : §fOui",
                "§7→ effectif : §faucune", "§7→ effectif : §f4")), t.toString());
        // The typed -7 was floored to -1 and the box was refilled with the stored value.
        assertEquals("-1", box(2).getValue());
        Dungeon d = dungeon(c);
        // Box 1 set to 0 gives a run limit of 0, shown as aucune; a group size of -1 shows the
        // effective value 4.
        assertEquals(List.of(2, 1, 0, -1), List.of(d.resetCooldownHours(), d.relockOnResetOverride(),
                d.maxRunSecondsOverride(), d.maxGroupSizeOverride()));
    }

    @Test
    void j13_spawnerConfig() {
        BlockPos s = new BlockPos(80, 64, 0);
        DungeonSpawnerBlockEntity be = spawner(s);
        ServerPlayer bob = join(server, "Bob", 0);
        use(bob, s, false);
        // A player with permission 0 gets only this refusal message and no screen.
        assertEquals("§c[Donjon] Réservé aux administrateurs.", lastChat(bob));

        use(admin, s, false);
        assertInstanceOf(SpawnerConfigScreen.class, screen());
        assertEquals(1, drawn("§dSpawner de Donjon"));
        assertTrue(texts().contains("§d★ NPC: Garde"), texts().toString());
        type(box(0), "6");
        type(box(1), "2");
        // The comma decimal is accepted: 2,5 seconds is stored as 2.5 * 20 = 50 ticks.
        type(box(2), "2,5");
        type(box(3), "3");
        click("Appliquer réglages");
        assertEquals("§a[Donjon] Config du spawner mise à jour.", lastChat(admin));
        assertEquals(List.of(6, 2, 50, 3.0), List.of(be.mobsPerWave(), be.waveCount(), be.waveIntervalTicks(), be.spawnRange()));

        // skel filters the list down to the skeleton, which the click adds; zomb then removes the
        // zombie the spawner starts with.
        toggleMob("skel");
        assertEquals("§a[Donjon] Mob ajouté : minecraft:skeleton", lastChat(admin));
        assertTrue(texts().contains("§a✔ minecraft:skeleton"), texts().toString());
        toggleMob("zomb");
        assertEquals("§a[Donjon] Mob retiré : minecraft:zombie", lastChat(admin));
        toggleMob("garde");
        // Mobs stay in the order they were added, with the zombie gone.
        assertEquals(List.of("minecraft:skeleton", "npc:Garde"), be.mobs());
    }

    @Test
    void j14_spawnerWaves() {
        BlockPos c = linkedCore(120);
        BlockPos s1 = c.offset(-5, 0, 0), s2 = c.offset(5, 0, 0);
        DungeonSpawnerBlockEntity b1 = spawner(s1), b2 = spawner(s2);
        // Spawner 1 uses the default 3 mobs per wave, a 20-tick interval and 2 waves; spawner 2
        // spawns one Garde NPC per wave.
        b1.setWaveIntervalTicks(20);
        b1.setWaveCount(2);
        b2.clearMobs();
        b2.addMob("npc:Garde");
        b2.setMobsPerWave(1);
        hold(admin, ModRegistries.DUNGEON_WAND.get(), 1);
        // Each spawner is linked by using the wand on it and then on the core.
        for (BlockPos s : List.of(s1, s2)) {
            use(admin, s, true);
            use(admin, c, true);
        }
        hold(admin, null, 0);
        // With instancing off, the wave mobs can be counted in the overworld around the spawners.
        dungeon(c).setInstanced(false);
        ticks(server, 5);
        // Nothing spawns before a run has started.
        assertEquals(0, mobs(s1, EntityType.ZOMBIE));

        openCore(c, "Entrer");
        assertTrue(lastChat(admin).startsWith("§a[Donjon] Run lancé dans"), lastChat(admin));
        ticks(server, 1);
        // The first wave comes one tick after entry: 3 zombies and 1 NPC.
        assertEquals(3, mobs(s1, EntityType.ZOMBIE));
        assertEquals(1, mobs(s2, EntityType.byString("easy_npc:humanoid").get()));
        ticks(server, 20);
        assertEquals(3, mobs(s1, EntityType.ZOMBIE));
        ticks(server, 1);
        // With an interval of 20, nothing new appears after 20 ticks and the second wave lands on
        // the next tick: 3 + 3 = 6.
        assertEquals(6, mobs(s1, EntityType.ZOMBIE));
        ticks(server, 60);
        assertEquals(6, mobs(s1, EntityType.ZOMBIE));
        // Wave count 2 is reached, so 60 more ticks bring no third wave and the spawner is no
        // longer active.
        assertFalse(b1.isActive());

        admin.gameMode.destroyBlock(s1);
        // Breaking a spawner removes it from the dungeon's spawner list.
        assertEquals(List.of(s2), dungeon(c).spawners());
    }

    @Test
    void objectiveIdsClashAndUnknown() {
        BlockPos c = linkedCore(160);
        PacketDistributor.sendToServer(new EditObjectivePayload(c, EditObjectivePayload.ADD, "Principal", "", "MANUAL", "", 1));
        // Principal clashes with the existing principal even though the case differs, so the new
        // id gets the suffix 2.
        assertEquals("§a[Donjon] Objectif ajouté : Principal2", lastChat(admin));
        PacketDistributor.sendToServer(new EditObjectivePayload(c, EditObjectivePayload.UPDATE, "ghost", "", "", "", 1));
        assertEquals("§c[Donjon] Objectif introuvable.", lastChat(admin));
        PacketDistributor.sendToServer(new EditObjectivePayload(c, EditObjectivePayload.DELETE, "ghost", "", "", "", 1));
        assertEquals("§c[Donjon] Objectif introuvable.", lastChat(admin));
        // The failed update and delete left the list as it was.
        assertEquals(List.of("principal", "Principal2"), dungeon(c).objectives().stream().map(Objective::id).toList());
    }

    @Test
    void configOverridesFloorAtMinusOneAndRelockTriState() {
        BlockPos c = linkedCore(200);
        Dungeon d = dungeon(c);
        PacketDistributor.sendToServer(new SetDungeonConfigPayload(c, -5, 7, -9, -3, true));
        // Negative values floor at -1, and relock 7 is stored as 1.
        assertEquals(List.of(-1, 1, -1, -1), List.of(d.resetCooldownHours(), d.relockOnResetOverride(),
                d.maxRunSecondsOverride(), d.maxGroupSizeOverride()));
        PacketDistributor.sendToServer(new SetDungeonConfigPayload(c, 0, 0, 0, 0, true));
        assertEquals(List.of(0, 0, 0, 0), List.of(d.resetCooldownHours(), d.relockOnResetOverride(),
                d.maxRunSecondsOverride(), d.maxGroupSizeOverride()));
        PacketDistributor.sendToServer(new SetDungeonConfigPayload(c, 0, -4, 0, 0, true));
        // -4 also becomes -1, so relock only takes -1, 0 or 1.
        assertEquals(-1, d.relockOnResetOverride());
    }

    @Test
    void spawnerSettersClampAndUnknownMobsRefused() {
        BlockPos s = new BlockPos(240, 64, 0);
        DungeonSpawnerBlockEntity be = spawner(s);
        PacketDistributor.sendToServer(new SetSpawnerConfigPayload(s, 0, -1, 5, -2));
        // Lower clamps: 1 mob per wave, 0 waves, 20 ticks, range 0.0.
        assertEquals(List.of(1, 0, 20, 0.0), List.of(be.mobsPerWave(), be.waveCount(), be.waveIntervalTicks(), be.spawnRange()));
        PacketDistributor.sendToServer(new SetSpawnerConfigPayload(s, 99, 5000, 99999, 40));
        // Upper clamps: 50 mobs per wave, 1000 waves, 12000 ticks, range 16.0.
        assertEquals(List.of(50, 1000, 12000, 16.0), List.of(be.mobsPerWave(), be.waveCount(), be.waveIntervalTicks(), be.spawnRange()));
        for (String id : List.of("minecraft:dragon", "Bad Id")) {
            PacketDistributor.sendToServer(new SpawnerMobPayload(s, id, true));
            // An unregistered id and a malformed one get the same refusal message.
            assertEquals("§c[Donjon] Entité inconnue : « " + id + " ».", lastChat(admin));
        }
        // Both refusals leave the default zombie as the only mob.
        assertEquals(List.of("minecraft:zombie"), be.mobs());
    }
}
