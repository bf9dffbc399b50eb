/*
 * Integration tests for the architect wand, the dungeon core menu and the pairing of entrances,
 * chests and spawners, all on one server started in a temporary world. Players join at permission
 * level 2 or 0 and get the wand from wand(). They click blocks with use(), whose true flag sets
 * wand corner 1 and false corner 2, and press core-menu buttons by id through press(). Checks read
 * the last chat line, the Dungeon found via the core's id, block entities and, for joinClient
 * players, the drawn screen. Blocks and dungeons persist between tests, so each test builds at its
 * own x.
 */
package com.example.dungeonmod;

import static com.example.dungeonmod.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.dungeonmod.blockentity.DungeonCoreBlockEntity;
import com.example.dungeonmod.blockentity.DungeonEntranceBlockEntity;
import com.example.dungeonmod.blockentity.DungeonSpawnerBlockEntity;
import com.example.dungeonmod.blockentity.RewardChestBlockEntity;
import com.example.dungeonmod.client.screen.DungeonCoreScreen;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.region.Objective;
import com.example.dungeonmod.region.WandSelection;
import com.example.dungeonmod.registry.ModRegistries;
import com.example.dungeonmod.service.PairingManager;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** One server for the class: the live refresh of j05 rests on the game-time throttle. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class WandAndCoreTest {
    /**
     * JUnit makes a single directory for the whole class because the field is static, and the
     * shared server keeps its world there.
     */
    @TempDir static Path world;
    static MinecraftServer server;
    static ServerLevel ow;

    /**
     * Runs once before any test, so every test meets the blocks, dungeons and players left by
     * earlier ones; MethodName ordering runs the j-prefixed tests first.
     */
    @BeforeAll static void up() { server = start(world); ow = server.overworld(); }
    @AfterAll static void down() { server.stop(); }

    private static BlockPos at(int x, int y, int z) { return new BlockPos(x, y, z); }

    /**
     * Puts one wand in the player's hand and returns the same player, so it can wrap join() as in
     * j03.
     */
    private static ServerPlayer wand(ServerPlayer p) { hold(p, ModRegistries.DUNGEON_WAND.get(), 1); return p; }

    /** Core at (x,64,0); the wand selects (x-4,60,-4)..(x+4,70,4); the core menu is opened by hand. */
    private static void select(ServerPlayer p, int x) {
        place(ow, at(x, 64, 0), ModRegistries.DUNGEON_CORE.get());
        wand(p);
        use(p, at(x - 4, 60, -4), true);
        use(p, at(x + 4, 70, 4), false);
        // Empties the hand before clicking the core, the way these tests open its menu; wand
        // clicks on a core are used for chest and spawner pairing instead.
        hold(p, null, 0);
        use(p, at(x, 64, 0), false);
    }

    /**
     * Sends the button id to whatever menu the player has open and returns the newest chat line,
     * so a button that sends no message would yield the previous one.
     */
    private static String press(ServerPlayer p, int id) {
        p.containerMenu.clickMenuButton(p, id);
        return lastChat(p);
    }

    /**
     * Goes from the core block entity's dungeon id to the saved Dungeon;
     * unlinkedCoreRefusesLinksAndButtons expects null here for a core never linked.
     */
    private static Dungeon dungeonOf(int x) {
        return DungeonData.get(server).byId(((DungeonCoreBlockEntity) ow.getBlockEntity(at(x, 64, 0))).getDungeonId());
    }

    /**
     * Button 10 links the core to the current two-corner selection, as the screen's link button
     * does in j04.
     */
    private static Dungeon linked(ServerPlayer p, int x) {
        select(p, x);
        press(p, 10);
        return dungeonOf(x);
    }

    @Test
    void j03_wandSelection() {
        // Level 2 acts as admin in these tests; level 0 players get the refusals checked in
        // nonAdminsAreRefusedByWandEntranceAndCoreButtons.
        ServerPlayer p = wand(join(server, "Wanda", 2));
        use(p, at(1, 60, -2), true);
        assertEquals("§a[Donjon] Coin 1 défini : 1, 60, -2", lastChat(p));
        use(p, at(5, 70, 3), false);
        assertEquals("§a[Donjon] Coin 2 défini : 5, 70, 3 §7(Shift+clic = coin 1)", lastChat(p));
        // Corners are kept per player UUID, which later tests use to check that a refused click
        // stored nothing.
        assertEquals(List.of(at(1, 60, -2), at(5, 70, 3)), List.of(WandSelection.getPos1(p.getUUID()), WandSelection.getPos2(p.getUUID())));
    }

    @Test
    void j04_linkNewDungeon() {
        ServerPlayer p = joinClient(server, "Linker", 2);
        select(p, 100);
        // Before linking, the screen shows the unlinked notice; the message argument prints every
        // drawn text if the check fails.
        assertTrue(texts().contains("§cNon lié à un donjon."), texts().toString());
        click("Lier la s");
        Dungeon d = dungeonOf(100);
        // The generated name is Donjon- followed by one to four lowercase hex digits.
        assertTrue(d.name().matches("Donjon-[0-9a-f]{1,4}"), d.name());
        assertEquals("§a[Donjon] Noyau lié à un nouveau donjon « " + d.name() + " ».", lastChat(p));
        // With x = 100 the selection spans (96,60,-4) to (104,70,4), and the core stays at
        // (100,64,0).
        assertEquals(List.of(at(96, 60, -4), at(104, 70, 4), at(100, 64, 0)), List.of(d.min(), d.max(), d.corePos()));
        // A new dungeon starts with a single objective whose id is principal.
        assertEquals(List.of("principal"), d.objectives().stream().map(Objective::id).toList());
        // Linking consumes the wand selection.
        assertFalse(WandSelection.hasBoth(p.getUUID()));
        server.getPlayerList().remove(p);
    }

    @Test
    void j05_coreScreenShowsInfoAdminButtonsAndLiveParty() {
        ServerPlayer p = joinClient(server, "Keeper", 2);
        Dungeon d = linked(p, 200);
        BlockPos chest = at(202, 61, 2);
        place(ow, chest, ModRegistries.REWARD_CHEST.get());
        wand(p);
        // With the wand, a true-flag click on the chest and then on the core pairs it, which the
        // screen later counts as one reward chest.
        use(p, chest, true);
        use(p, at(200, 64, 0), true);
        hold(p, null, 0);
        use(p, at(200, 64, 0), false);
        // Clicking the core bare-handed opens the DungeonCoreScreen on the client side.
        assertInstanceOf(DungeonCoreScreen.class, screen());
        // The title must be drawn exactly once.
        assertEquals(1, drawn("§5Noyau de Donjon"));
        List<String> t = texts();
        assertTrue(t.containsAll(List.of("§7Donjon : §f" + d.name(), "§7Statut : §fDisponible",
                "§7Objectif : §fTuer le boss (wither)", "§7Coffres récompense : §f1", "§dGroupe : §r§7Solo")), t.toString());
        // widget() asserts that a widget with this label exists; a level-2 player sees both the
        // link and delete buttons.
        widget("Lier la s");
        widget("Supprimer ce donjon");

        click("Créer groupe");
        // Right after the click the party line still reads Solo; it changes only once server ticks
        // have run, 12 here, after which Keeper shows as leader with a star.
        assertTrue(texts().contains("§dGroupe : §r§7Solo"));
        ticks(server, 12);
        assertTrue(texts().contains("§dGroupe : §r§6★Keeper§r"), texts().toString());
        server.getPlayerList().remove(p);

        // A level-0 visitor opening the same core sees the dungeon info and the group button,
        // while widget() fails with AssertionError for the admin buttons.
        ServerPlayer v = joinClient(server, "Visitor", 0);
        use(v, at(200, 64, 0), false);
        assertTrue(texts().contains("§7Donjon : §f" + d.name()));
        widget("Créer groupe");
        assertThrows(AssertionError.class, () -> widget("Lier"));
        assertThrows(AssertionError.class, () -> widget("Supprimer"));
        server.getPlayerList().remove(v);
    }

    @Test
    void j06_entrancePairing() {
        ServerPlayer p = join(server, "Porter", 2);
        Dungeon d = linked(p, 300);
        BlockPos e = at(302, 60, 3);
        place(ow, e, ModRegistries.DUNGEON_ENTRANCE.get());
        // The hand is already empty after linked(), and a bare-hand click on the entrance block
        // leaves a pending entrance for this player.
        use(p, e, false);
        assertEquals("§a[Donjon] Entrée sélectionnée. §fCliquez maintenant un Noyau de Donjon pour la lier.", lastChat(p));
        use(p, at(300, 64, 0), false);
        assertEquals("§a[Donjon] Entrée liée à « " + d.name() + " » !", lastChat(p));
        // The dungeon's entrance is stored as the block above the entrance block, (302,61,3).
        assertEquals(e.above(), d.entrance());
        assertEquals(d.id(), ((DungeonEntranceBlockEntity) ow.getBlockEntity(e)).getDungeonId());
    }

    @Test
    void j07_chestAndSpawnerPairing() {
        ServerPlayer p = join(server, "Pairer", 2);
        Dungeon d = linked(p, 400);
        BlockPos core = at(400, 64, 0), chest = at(402, 61, 2), spawner = at(398, 61, -2), floor = at(401, 61, 1);
        place(ow, chest, ModRegistries.REWARD_CHEST.get());
        place(ow, spawner, ModRegistries.DUNGEON_SPAWNER.get());
        wand(p);
        use(p, chest, true);
        assertEquals("§a[Donjon] Coffre sélectionné. §fCliquez maintenant un Noyau de Donjon pour le lier.", lastChat(p));
        // Clicking the core with a pending chest links it both ways: the block entity gets the
        // dungeon id and the dungeon lists the chest.
        use(p, core, true);
        assertEquals("§a[Donjon] Coffre lié à « " + d.name() + " » ! Il se réinitialisera avec le donjon.", lastChat(p));
        use(p, spawner, true);
        use(p, core, true);
        assertEquals("§a[Donjon] Spawner lié à « " + d.name() + " » ! Il s'active/réinitialise avec le donjon.", lastChat(p));
        assertEquals(d.id(), ((RewardChestBlockEntity) ow.getBlockEntity(chest)).getDungeonId());
        assertEquals(d.id(), ((DungeonSpawnerBlockEntity) ow.getBlockEntity(spawner)).getDungeonId());
        assertEquals(List.of(List.of(chest), List.of(spawner)), List.of(d.rewardChests(), d.spawners()));

        place(ow, floor, Blocks.STONE);
        // Pitch 90 looks straight down, so the player at (401.5,62,1.5) targets the stone at
        // (401,61,1), and button 11 sets the entrance one block up, at (401,62,1).
        p.moveTo(401.5, 62, 1.5, 0, 90);
        assertEquals("§a[Donjon] Entrée définie à 401, 62, 1.", press(p, 11));
        assertEquals(floor.above(), d.entrance());
        // Button 15 empties the reward chest list, removing the chest paired above.
        assertEquals("§a[Donjon] Liste des coffres de récompense vidée.", press(p, 15));
        // Button 12 adds the looked-at block, the floor, so the list becomes that one position.
        assertEquals("§a[Donjon] Coffre de récompense ajouté (1 au total).", press(p, 12));
        assertEquals(List.of(floor), d.rewardChests());
        // Button 13 advances the objective type; from the default boss kill it moves to a kill
        // count of one wither.
        assertEquals("§a[Donjon] Objectif « principal » : Tuer 1x wither", press(p, 13));
        assertEquals(Objective.Type.KILL_COUNT, d.objectives().get(0).type());
    }

    @Test
    void nonAdminsAreRefusedByWandEntranceAndCoreButtons() {
        ServerPlayer a = join(server, "Chief", 2), p = join(server, "Pleb", 0);
        Dungeon d = linked(a, 500);
        wand(p);
        use(p, at(505, 60, 0), true);
        assertEquals("§c[Donjon] Réservé aux administrateurs.", lastChat(p));
        assertNull(WandSelection.getPos1(p.getUUID()));
        BlockPos e = at(502, 60, 3);
        place(ow, e, ModRegistries.DUNGEON_ENTRANCE.get());
        hold(p, null, 0);
        use(p, e, false);
        assertEquals("§c[Donjon] Réservé aux administrateurs.", lastChat(p));
        // The refused entrance click leaves no pending entrance behind.
        assertNull(PairingManager.peekPendingEntrance(p.getUUID()));
        // A level-0 player may still open the core menu.
        use(p, at(500, 64, 0), false);
        // Each of buttons 10 to 18 gets the shorter refusal text, and afterwards the core still
        // maps to the very same Dungeon object.
        for (int id = 10; id <= 18; id++) assertEquals("§c[Donjon] Réservé aux admins.", press(p, id), "button " + id);
        assertSame(d, dungeonOf(500));
    }

    @Test
    void unlinkedCoreRefusesLinksAndButtons() {
        ServerPlayer p = join(server, "Loner", 2);
        BlockPos core = at(600, 64, 0), chest = at(602, 61, 2), e = at(598, 61, 2);
        place(ow, core, ModRegistries.DUNGEON_CORE.get());
        place(ow, chest, ModRegistries.REWARD_CHEST.get());
        place(ow, e, ModRegistries.DUNGEON_ENTRANCE.get());
        use(p, core, false);
        wand(p);
        // Only corner 1 is set, so button 10 asks for both corners and links nothing.
        use(p, at(596, 60, -4), true);
        assertEquals("§e[Donjon] Sélectionnez d'abord 2 coins avec la Baguette d'Architecte.", press(p, 10));
        assertNull(dungeonOf(600));
        // Buttons that need a dungeon use two refusal texts: 11, 12, 13, 16 and 17 one, 14, 15 and
        // 18 the other, and button 0 has its own.
        for (int id : new int[] {11, 12, 13, 16, 17}) assertEquals("§c[Donjon] Liez d'abord un donjon.", press(p, id));
        for (int id : new int[] {14, 15, 18}) assertEquals("§c[Donjon] Aucun donjon lié.", press(p, id));
        assertEquals("§c[Donjon] Ce noyau n'est lié à aucun donjon.", press(p, 0));

        String unlinked = "§c[Donjon] Ce noyau n'est lié à aucun donjon. Liez d'abord une sélection.";
        // A chest picked with the wand, then a click on the unlinked core, is refused; the pending
        // chest is dropped, since the next core click only shows the tip.
        use(p, chest, true);
        use(p, core, true);
        assertEquals(unlinked, lastChat(p));
        use(p, core, true);
        assertEquals("§7[Donjon] Astuce : cliquez d'abord un Coffre/Spawner, puis ce Noyau, pour les lier.", lastChat(p));
        assertNull(((RewardChestBlockEntity) ow.getBlockEntity(chest)).getDungeonId());
        hold(p, null, 0);
        // The same holds for an entrance picked bare-handed: it is refused at the unlinked core,
        // and no pending entrance remains.
        use(p, e, false);
        use(p, core, false);
        assertEquals(unlinked, lastChat(p));
        assertNull(PairingManager.peekPendingEntrance(p.getUUID()));
    }

    @Test
    void vanishedChestOrSpawnerIsNotLinked() {
        ServerPlayer p = join(server, "Breaker", 2);
        Dungeon d = linked(p, 700);
        BlockPos core = at(700, 64, 0), chest = at(702, 61, 2), spawner = at(698, 61, 2);
        place(ow, chest, ModRegistries.REWARD_CHEST.get());
        place(ow, spawner, ModRegistries.DUNGEON_SPAWNER.get());
        wand(p);
        use(p, chest, true);
        // The chest is broken after being picked, so the core click finds it gone and links
        // nothing; the spawner case below works the same way.
        p.gameMode.destroyBlock(chest);
        use(p, core, true);
        assertEquals("§c[Donjon] Le coffre n'existe plus.", lastChat(p));
        use(p, spawner, true);
        p.gameMode.destroyBlock(spawner);
        use(p, core, true);
        assertEquals("§c[Donjon] Le spawner n'existe plus.", lastChat(p));
        assertTrue(d.rewardChests().isEmpty() && d.spawners().isEmpty());
    }

    @Test
    void lookButtonsNeedABlockAndChestsTheZone() {
        ServerPlayer p = join(server, "Looker", 2);
        Dungeon d = linked(p, 800);
        // Pitch -90 looks straight up, and both buttons report that no block is aimed at.
        p.moveTo(800.5, 60, 2.5, 0, -90);
        assertEquals("§e[Donjon] Visez un bloc pour définir l'entrée.", press(p, 11));
        assertEquals("§e[Donjon] Visez un coffre à ajouter.", press(p, 12));
        // Stone at y 59 lies just below the zone, whose y range for x = 800 is 60 to 70, so button
        // 12, looking down at it, reports it outside the zone.
        place(ow, at(800, 59, 2), Blocks.STONE);
        p.moveTo(800.5, 60, 2.5, 0, 90);
        assertEquals("§c[Donjon] Ce bloc n'est pas dans la zone du donjon.", press(p, 12));
        assertNull(d.entrance());
        assertTrue(d.rewardChests().isEmpty());
    }

    @Test
    void objectiveTypeCycleWrapsAndRecreatesPrincipal() {
        ServerPlayer p = join(server, "Cycler", 2);
        Dungeon d = linked(p, 900);
        // Objectives are cleared, so the first press must recreate principal.
        d.objectives().clear();
        String pre = "§a[Donjon] Objectif « principal » : ";
        // Three presses give kill count, then manual, then the boss kill again, so the cycle
        // wraps.
        assertEquals(pre + "Tuer 1x wither", press(p, 13));
        assertEquals(pre + "Manuel (déclenché par l'admin)", press(p, 13));
        assertEquals(pre + "Tuer le boss (wither)", press(p, 13));
        // Still one objective: recreating principal added no duplicate.
        assertEquals(1, d.objectives().size());
    }
}
