/*
 * Runs the instanced-dungeon flow on one shared server. Each test builds a fresh template at its
 * own x offset (100, 200 and so on up to 1000), so boxes and cores never overlap. Players launch
 * the dungeon with core button 0, the server ticks so the copy and the adventure-mode pass run,
 * and the test then checks copied blocks, chat lines, game modes and manager lookups. The static
 * server, overworld, instance level and admin are set once in up and shared by every test, which
 * run in method-name order. at turns a template offset into an instance position through the grid
 * origin of the instance's slot.
 */
package com.example.dungeonmod;

import static com.example.dungeonmod.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.dungeonmod.blockentity.DungeonCoreBlockEntity;
import com.example.dungeonmod.blockentity.DungeonEntranceBlockEntity;
import com.example.dungeonmod.blockentity.RewardChestBlockEntity;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.instance.ActiveInstance;
import com.example.dungeonmod.instance.ActiveInstanceManager;
import com.example.dungeonmod.instance.InstanceDimension;
import com.example.dungeonmod.instance.InstanceGrid;
import com.example.dungeonmod.menu.RewardLootMenu;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.region.Objective;
import com.example.dungeonmod.registry.ModRegistries;
import com.example.dungeonmod.service.DungeonService;
import com.example.dungeonmod.service.PartyManager;

import java.nio.file.Path;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** One server for the class: the instance, copy and adventure-mode services tick on its clock. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class InstanceTest {
    /**
     * Static, so JUnit creates one folder before up runs and every test in the class uses the same
     * world.
     */
    @TempDir static Path world;
    /**
     * ow is the overworld and in is the level registered under the instance dimension key; every
     * instance lookup below goes through in.
     */
    static MinecraftServer server;
    static ServerLevel ow, in;
    /**
     * Every build call uses the admin to mark the box and press the core buttons, so it must exist
     * before any test runs.
     */
    static ServerPlayer admin;

    @BeforeAll
    static void up() {
        // Started once for the class, so blocks placed and players joined by earlier tests stay in
        // the world for later ones.
        server = start(world);
        ow = server.overworld();
        in = server.getLevel(InstanceDimension.LEVEL_KEY);
        // Joined with the same third argument that the operator in the reset test gets, unlike the
        // 0 given to ordinary players.
        admin = join(server, "Warden", 2);
    }

    /**
     * Stops the shared server after the last test, including any restart state the tests leave
     * behind.
     */
    @AfterAll
    static void down() { server.stop(); }

    /** Template box (x0,63,0)-(x0+4,64,4): stone floor with the paired entrance block at (x0+1,63,1), a chest, an exit; core outside. */
    static Dungeon build(int x0) {
        // Lays a 5 by 5 stone floor at y 63; for example build(100) covers x 100 to 104 and z 0 to
        // 4, which is offset (0,0,0) to (4,0,4) in the copy.
        for (int x = 0; x < 5; x++) for (int z = 0; z < 5; z++) place(ow, new BlockPos(x0 + x, 63, z), Blocks.STONE);
        // The core sits two blocks west of the box so it is never copied. The entrance is at
        // offset (1,0,1) and the chest at offset (3,1,3), the offsets that at(ai, 1, 0, 1) and
        // at(ai, 3, 1, 3) read back later.
        BlockPos core = new BlockPos(x0 - 2, 64, 0), entrance = new BlockPos(x0 + 1, 63, 1), chest = new BlockPos(x0 + 3, 64, 3);
        place(ow, core, ModRegistries.DUNGEON_CORE.get());
        place(ow, entrance, ModRegistries.DUNGEON_ENTRANCE.get());
        place(ow, chest, ModRegistries.REWARD_CHEST.get());
        ((RewardChestBlockEntity) ow.getBlockEntity(chest)).template().set(0, new ItemStack(Items.DIAMOND));
        // The two wand uses, with the flag true and then false, mark the corners (x0,63,0) and
        // (x0+4,64,4) named in the method comment.
        hold(admin, ModRegistries.DUNGEON_WAND.get(), 1);
        use(admin, new BlockPos(x0, 63, 0), true);
        use(admin, new BlockPos(x0 + 4, 64, 4), false);
        // The exit goes at the box maximum, offset (4,1,4), which is where every test uses it in
        // the copy.
        place(ow, new BlockPos(x0 + 4, 64, 4), ModRegistries.DUNGEON_EXIT.get());
        // Button 10 is pressed while the wand is still in hand and the two corners are already
        // marked.
        DungeonService.handleCoreButton(admin, core, 10);
        // Empties the hand, so the next two uses are not wand uses.
        hold(admin, null, 0);
        // The entrance is used first and then the core; j16 later finds this dungeon's id on the
        // copied entrance.
        use(admin, entrance, false);
        use(admin, core, false);
        // The dungeon is found through the id stored on the core's block entity.
        return DungeonData.get(server).byId(((DungeonCoreBlockEntity) ow.getBlockEntity(core)).getDungeonId());
    }

    /** Button 0 on the core, then the copy and an adventure-mode pass; the instance the player stands in. */
    static ActiveInstance enter(ServerPlayer p, Dungeon dg) {
        // Launches for the player's party, or for the player alone when there is no party.
        DungeonService.handleCoreButton(p, dg.corePos(), 0);
        // j16 shows the teleport after 1 tick and adventure mode within 10 more, so 11 ticks cover
        // both.
        ticks(server, 11);
        // Looked up by position, not by player id, so the result is the instance the player
        // actually stands in.
        return ActiveInstanceManager.instanceAt(in, p.blockPosition());
    }

    /** The instance position of template offset (dx, dy, dz) from the box minimum. */
    static BlockPos at(ActiveInstance ai, int dx, int dy, int dz) {
        // For example, at(ai, 4, 1, 4) is the slot origin plus (4,1,4), the copy of the exit
        // placed at (x0+4,64,4), since the box minimum is (x0,63,0).
        return InstanceGrid.originForSlot(ai.slot).offset(dx, dy, dz);
    }

    /**
     * The level is compared by identity, so the player must be in that exact ServerLevel object.
     */
    static void assertAt(ServerPlayer p, ServerLevel level, double x, double y, double z) {
        assertSame(level, p.level());
        // Compared as strings, so each coordinate must match exactly, e.g. "(198.5, 65.0, 0.5)".
        assertEquals(new Vec3(x, y, z).toString(), p.position().toString());
    }

    /**
     * The mode currently applied by the player's server-side game mode manager.
     */
    static GameType mode(ServerPlayer p) { return p.gameMode.getGameModeForPlayer(); }

    /**
     * The 1000 damage exceeds the maximum health of both types used here, zombie and wither, and
     * the source names p so the kill is credited to p.
     */
    static void kill(ServerPlayer p, EntityType<? extends LivingEntity> type) {
        // The entity is created in the instance level, so the kill counts toward p's instance
        // rather than the template.
        type.create(in).hurt(new DamageSource(p), 1000);
    }

    /**
     * The leader joins with a client so the core screen can be clicked; the mate is server-only.
     */
    @Test
    void j16_enterInstancedDungeonFromTheCoreScreen() {
        Dungeon dg = build(100);
        // A limit of 2 lets the two-player party launch and makes the third member added later go
        // over it.
        dg.setMaxGroupSizeOverride(2);
        ServerPlayer lead = joinClient(server, "Lina", 0), mate = join(server, "Milo", 0);
        PartyManager.invite(lead, mate);
        PartyManager.accept(mate);
        use(lead, dg.corePos(), false);
        // Clicking the screen button sends the same launch as core button 0.
        click("Entrer / Lancer");
        // Before any tick the launch has only been prepared, so the leader sees the preparation
        // message and is still in the overworld.
        assertTrue(lastChat(lead).startsWith("§a[Donjon] Préparation de votre instance de « " + dg.name() + " » en groupe ("), lastChat(lead));
        assertSame(ow, lead.level());

        // A single tick is enough to move both party members into the copy.
        ticks(server, 1);
        // Looked up through the mate's id, which shows the whole party is attached to one
        // instance.
        ActiveInstance ai = ActiveInstanceManager.instanceOfPlayer(mate.getUUID());
        // The entrance is at template offset x 1, so x is the origin plus 1.5 (the center of that
        // column). z 1.5 is the same at offset 1, and y 65 is the fixed height the test expects.
        double x = InstanceGrid.originForSlot(ai.slot).getX() + 1.5;
        for (ServerPlayer p : new ServerPlayer[] { lead, mate }) {
            assertAt(p, in, x, 65, 1.5);
            assertEquals("§a[Donjon] Votre instance de « " + dg.name() + " » est prête ! Objectif : Tuer le boss (wither)", lastChat(p));
        }
        // The copy keeps the stone floor at offset (0,0,0) and the exit at (4,1,4).
        assertTrue(in.getBlockState(at(ai, 0, 0, 0)).is(Blocks.STONE));
        assertTrue(in.getBlockState(at(ai, 4, 1, 4)).is(ModRegistries.DUNGEON_EXIT.get()));
        // Block entity data is copied too: the entrance keeps its dungeon id and the chest keeps
        // its diamond template.
        assertEquals(dg.id(), ((DungeonEntranceBlockEntity) in.getBlockEntity(at(ai, 1, 0, 1))).getDungeonId());
        assertEquals(Items.DIAMOND, ((RewardChestBlockEntity) in.getBlockEntity(at(ai, 3, 1, 3))).template().get(0).getItem());

        // The adventure-mode pass has run within these 10 ticks.
        ticks(server, 10);
        assertEquals(GameType.ADVENTURE, mode(lead));
        assertEquals(GameType.ADVENTURE, mode(mate));
        // The party itself accepts a third member, because only the dungeon's override of 2 is
        // exceeded and not the party's own limit.
        ServerPlayer third = join(server, "Nael", 0);
        PartyManager.invite(lead, third);
        PartyManager.accept(third);
        // The refusal names the group size 3 against the limit 2, and the player stays in the
        // overworld.
        assertEquals("§c[Donjon] Votre groupe (3) dépasse la limite de 2 joueurs pour « " + dg.name() + " ».",
                DungeonService.handleCoreButton(third, dg.corePos(), 0));
        assertSame(ow, third.level());
        // The leader is taken off the player list before the test ends.
        server.getPlayerList().remove(lead);
    }

    @Test
    void j21_exitBlockLeavesInstanceOrZoneForTheCore() {
        // The core of this dungeon is at (198,64,0), two blocks west of the box at x 200.
        Dungeon dg = build(200);
        ServerPlayer p = join(server, "Exa", 0);
        ActiveInstance ai = enter(p, dg);
        assertEquals(GameType.ADVENTURE, mode(p));
        // Using the exit copy leaves the instance unfinished. The player lands at (198.5, 65,
        // 0.5), the center of the block above the core, and is back in survival.
        use(p, at(ai, 4, 1, 4), false);
        assertEquals("§a[Donjon] Vous quittez votre instance de « " + dg.name() + " ». §7(non terminé)", lastChat(p));
        assertAt(p, ow, 198.5, 65, 0.5);
        assertEquals(GameType.SURVIVAL, mode(p));

        // (202.5, 64, 2.5) is inside the template box at x 200 to 204, so using the original exit
        // at (204,64,4) counts as leaving the zone, with the same landing spot above the core.
        p.teleportTo(ow, 202.5, 64, 2.5, 0, 0);
        use(p, new BlockPos(204, 64, 4), false);
        assertEquals("§a[Donjon] Vous quittez « " + dg.name() + " ». §7(donjon non terminé)", lastChat(p));
        assertAt(p, ow, 198.5, 65, 0.5);
        // With no core position there is nowhere to send the player, so the exit refuses.
        dg.setCorePos(null);
        use(p, new BlockPos(204, 64, 4), false);
        assertEquals("§c[Donjon] Aucun Noyau lié à ce donjon (impossible de sortir ici).", lastChat(p));
        // z 50 is outside the box's z range of 0 to 4, so this exit belongs to no dungeon zone.
        place(ow, new BlockPos(200, 64, 50), ModRegistries.DUNGEON_EXIT.get());
        use(p, new BlockPos(200, 64, 50), false);
        assertEquals("§e[Donjon] Cette sortie n'est dans aucune zone de donjon.", lastChat(p));
    }

    @Test
    void j23_instanceReleasedWhenLastParticipantLeavesAndSlotReused() {
        Dungeon dg = build(300);
        // A zero cooldown lets the instance be released on the ticks right after the last
        // participant leaves.
        dg.setResetCooldownHours(0);
        ServerPlayer p = join(server, "Cora", 0);
        ActiveInstance ai = enter(p, dg);
        // While the player is still inside, 41 ticks do not release the instance.
        ticks(server, 41);
        assertSame(ai, ActiveInstanceManager.instanceOfPlayer(p.getUUID()));

        // After leaving by the exit, the next 41 ticks release it. The copied floor turns to air,
        // the chest's block entity is gone, and the next launch reuses the freed slot.
        use(p, at(ai, 4, 1, 4), false);
        ticks(server, 41);
        assertEquals("§e[Donjon] Votre instance de « " + dg.name() + " » a été libérée.", lastChat(p));
        assertNull(ActiveInstanceManager.instanceOfPlayer(p.getUUID()));
        assertTrue(in.getBlockState(at(ai, 0, 0, 0)).isAir());
        assertNull(in.getBlockEntity(at(ai, 3, 1, 3)));
        assertEquals(ai.slot, enter(p, dg).slot);
    }

    @Test
    void j24_adventureInsideOldModeBackOutsideAndAtLogout() {
        Dungeon dg = build(400);
        ServerPlayer p = join(server, "Ada", 0), c = join(server, "Cid", 0);
        // A creative player placed far into the instance level, at (50000.5, 64, 50000.5), is in
        // no instance and keeps creative mode, so adventure mode applies only inside instances.
        c.setGameMode(GameType.CREATIVE);
        c.teleportTo(in, 50000.5, 64, 50000.5, 0, 0);
        ActiveInstance ai = enter(p, dg);
        assertEquals(GameType.ADVENTURE, mode(p));
        assertEquals(GameType.CREATIVE, mode(c));

        // Leaving the instance by teleport brings back survival after the periodic pass runs
        // within 10 ticks.
        p.teleportTo(ow, 0.5, 64, 0.5, 0, 0);
        ticks(server, 10);
        assertEquals(GameType.SURVIVAL, mode(p));

        // Coming back to the entrance of the same instance sets adventure mode again within 10
        // ticks.
        p.teleportTo(in, ai.entrance.getX() + 0.5, ai.entrance.getY(), ai.entrance.getZ() + 0.5, 0, 0);
        ticks(server, 10);
        assertEquals(GameType.ADVENTURE, mode(p));
        // No tick runs after this teleport, so the survival seen after removal comes from the
        // logout handling alone.
        p.teleportTo(ow, 0.5, 64, 0.5, 0, 0);
        server.getPlayerList().remove(p);
        assertEquals(GameType.SURVIVAL, mode(p));
    }

    @Test
    void j25_loginWhereNoLiveInstanceHoldsThePlayerSendsOut() {
        Dungeon dg = build(500);
        ServerPlayer p = join(server, "Lou", 0);
        enter(p, dg);
        // A logout and rejoin while the instance still exists keeps the player in the instance
        // level.
        server.getPlayerList().remove(p);
        join(server, "Lou", 0);
        assertSame(in, p.level());

        server.getPlayerList().remove(p);
        // Logged out inside the instance, the player's stored mode is still adventure.
        assertEquals(GameType.ADVENTURE, mode(p));
        // Admin button 14 resets every instance of this dungeon and reports the count, 1 here.
        assertEquals("§a[Donjon] 1 instance(s) de ce donjon réinitialisée(s).", DungeonService.handleCoreButton(admin, dg.corePos(), 14));
        // On rejoin the instance is gone, so the player is sent to (0.5, 65, 0.5) in the
        // overworld, not next to the core at (498,64,0), and is given back survival with a notice.
        join(server, "Lou", 0);
        assertAt(p, ow, 0.5, 65, 0.5);
        assertEquals(GameType.SURVIVAL, mode(p));
        assertEquals("§e[Donjon] Votre instance n'existe plus : vous êtes renvoyé hors du donjon.", lastChat(p));
    }

    @Test
    void instanceKillsAdvanceItsOwnObjectivesAndUnlockItsOwnChests() {
        Dungeon dg = build(600);
        // The first objective becomes a count of 2 zombie kills, and a second objective with id
        // "boss" is added.
        Objective count = dg.objectives().get(0);
        count.setType(Objective.Type.KILL_COUNT);
        count.setTarget("minecraft:zombie");
        count.setCount(2);
        dg.addObjective("boss", "Le boss");
        ((RewardChestBlockEntity) ow.getBlockEntity(new BlockPos(603, 64, 3))).setObjectiveId("boss");
        // The template chest at (603,64,3) was tied to "boss" just before, so its copy opens only
        // once "boss" is done.
        ServerPlayer p = join(server, "Kai", 0);
        ActiveInstance ai = enter(p, dg);
        BlockPos chest = at(ai, 3, 1, 3);
        String locked = "§c[Donjon] Coffre verrouillé : accomplissez l'objectif d'abord !";

        // The chest is locked before any kill.
        use(p, chest, false);
        assertEquals(locked, lastChat(p));
        // Each zombie kill reports progress, 1/2 and then completion at 2/2.
        kill(p, EntityType.ZOMBIE);
        assertEquals("§e[Donjon] « Objectif principal » : 1/2", lastChat(p));
        kill(p, EntityType.ZOMBIE);
        assertEquals("§a[Donjon] Objectif accompli : « Objectif principal » ! Les coffres liés sont déverrouillés.", lastChat(p));
        // Still locked, because the chest follows "boss" and not the first objective.
        use(p, chest, false);
        assertEquals(locked, lastChat(p));
        // The wither kill completes "boss" and with it every objective, so the chest now opens the
        // loot menu.
        kill(p, EntityType.WITHER);
        assertEquals("§a[Donjon] Tous les objectifs de « " + dg.name() + " » sont accomplis ! Vous pouvez utiliser le bloc de Sortie.", lastChat(p));
        use(p, chest, false);
        assertInstanceOf(RewardLootMenu.class, p.containerMenu);
        // The template dungeon's own objectives stay undone, so progress is kept per instance.
        assertFalse(dg.objectives().get(0).done() || dg.objectives().get(1).done());
        use(p, at(ai, 4, 1, 4), false);
        // Leaving after all objectives are done changes the exit message's ending.
        assertTrue(lastChat(p).endsWith("§7(objectifs accomplis ✔)"), lastChat(p));
    }

    @Test
    void launchRefusesUnlinkedCoreOversizedGroupAndMissingEntrance() {
        Dungeon dg = build(700);
        ServerPlayer a = join(server, "Rex", 0), b = join(server, "Ria", 0);
        PartyManager.invite(a, b);
        PartyManager.accept(b);
        // A second core at (690,64,0) linked to no dungeon is refused before any group or entrance
        // check.
        place(ow, new BlockPos(690, 64, 0), ModRegistries.DUNGEON_CORE.get());
        assertEquals("§c[Donjon] Ce noyau n'est lié à aucun donjon.", DungeonService.handleCoreButton(a, new BlockPos(690, 64, 0), 0));
        // With the limit at 1, the two-player party is refused.
        dg.setMaxGroupSizeOverride(1);
        assertEquals("§c[Donjon] Votre groupe (2) dépasse la limite de 1 joueurs pour « " + dg.name() + " ».",
                DungeonService.handleCoreButton(a, dg.corePos(), 0));
        // An override of 0 lets the party past the size check, so the next refusal comes from the
        // missing entrance.
        dg.setMaxGroupSizeOverride(0);
        dg.setEntrance(null);
        assertEquals("§c[Donjon] « " + dg.name() + " » n'a pas d'entrée définie.", DungeonService.handleCoreButton(a, dg.corePos(), 0));
        // None of the refusals created an instance.
        assertNull(ActiveInstanceManager.instanceOfPlayer(a.getUUID()));
    }

    @Test
    void partyMemberRejoinsTheSameInstanceAndPausesItsCountdown() {
        Dungeon dg = build(800);
        ServerPlayer a = join(server, "Jon", 0), b = join(server, "Jade", 0);
        PartyManager.invite(a, b);
        PartyManager.accept(b);
        DungeonService.handleCoreButton(a, dg.corePos(), 0);
        // Pressing the button while the party's instance is still being prepared only queues the
        // second member for the teleport.
        assertEquals("§e[Donjon] L'instance de votre groupe dans « " + dg.name()
                + " » est en préparation : vous y serez téléporté dès qu'elle sera prête.", DungeonService.handleCoreButton(b, dg.corePos(), 0));
        // One tick later both members stand in the same instance.
        ticks(server, 1);
        ActiveInstance ai = ActiveInstanceManager.instanceAt(in, b.blockPosition());
        assertSame(ai, ActiveInstanceManager.instanceAt(in, a.blockPosition()));

        // Both members leave, and within 41 ticks the leader is told the last member is out and
        // the release comes in 24h, since build sets no cooldown.
        use(a, at(ai, 4, 1, 4), false);
        use(b, at(ai, 4, 1, 4), false);
        ticks(server, 41);
        assertEquals("§e[Donjon] Dernier membre sorti de votre instance de « " + dg.name() + " ». Libération dans 24h.", lastChat(a));
        // Launching again joins the existing party instance instead of making a new one.
        assertEquals("§a[Donjon] Vous rejoignez l'instance de votre groupe dans « " + dg.name() + " ».", DungeonService.handleCoreButton(b, dg.corePos(), 0));
        assertSame(ai, ActiveInstanceManager.instanceAt(in, b.blockPosition()));
        // With a member back inside, the next 41 ticks report the countdown as paused.
        ticks(server, 41);
        assertTrue(lastChat(a).contains("le cooldown est §lEN PAUSE"), lastChat(a));
    }

    @Test
    void resetPlayerScreenIsScopedToTheCoreDungeonAndDeleteClosesInstances() {
        // Two dungeons, with cores at (898,64,0) and (998,64,0).
        Dungeon d1 = build(900), d2 = build(1000);
        ServerPlayer p = join(server, "Vera", 0), op = joinClient(server, "Odin", 2);
        ActiveInstance i1 = enter(p, d1);
        // The player returns to the overworld between launches, so after this line they belong to
        // an instance of each dungeon.
        p.teleportTo(ow, 0.5, 64, 0.5, 0, 0);
        ActiveInstance i2 = enter(p, d2);
        assertNotSame(i1, i2);

        // The screen is opened on the second dungeon's core, which scopes the reset to that
        // dungeon.
        use(op, d2.corePos(), false);
        // Nine more players fill the name list.
        for (int i = 0; i < 9; i++) join(server, "Extra" + i, 0);
        click("Réinitialiser un joueur");
        AbstractWidget close = widget("Fermer");
        int said = chat(op).size();
        // Nine names fill the list; the close button's top edge closes the screen and resets no one.
        screen().mouseClicked(close.getX() + 100, close.getY(), 0);
        assertEquals(said, chat(op).size(), lastChat(op));
        // The name filter leaves one row. The panel is 220 by 200 centered on screen, and the
        // click at (20,55) inside it hits that first row.
        click("Réinitialiser un joueur");
        type(box(0), "Vera");
        Screen s = screen();
        s.mouseClicked((s.width - 220) / 2 + 20, (s.height - 200) / 2 + 55, 0);
        // Only the second dungeon's run is reset. The player lands at (998.5, 65, 0.5) above its
        // core and its copy is cleared, while the player keeps the first instance.
        assertEquals("§a[Donjon] Run de Vera réinitialisé pour le donjon lié à ce noyau (son groupe uniquement).", lastChat(op));
        assertEquals("§e[Donjon] Votre instance a été réinitialisée par un admin.", lastChat(p));
        assertAt(p, ow, 998.5, 65, 0.5);
        assertTrue(in.getBlockState(at(i2, 0, 0, 0)).isAir());
        assertSame(i1, ActiveInstanceManager.instanceOfPlayer(p.getUUID()));
        // After that reset, button 14 finds no live instance of the second dungeon.
        assertEquals("§e[Donjon] Aucune instance active de ce donjon.", DungeonService.handleCoreButton(op, d2.corePos(), 14));

        // Button 18 deletes the first dungeon: its instance is closed and cleared, its core loses
        // the link, and the data no longer holds it.
        assertEquals("§a[Donjon] Donjon « " + d1.name() + " » supprimé. Le noyau est délié.", DungeonService.handleCoreButton(op, d1.corePos(), 18));
        assertEquals("§e[Donjon] Ce donjon a été supprimé : votre instance est fermée.", lastChat(p));
        assertNull(ActiveInstanceManager.instanceOfPlayer(p.getUUID()));
        assertTrue(in.getBlockState(at(i1, 0, 0, 0)).isAir());
        assertNull(((DungeonCoreBlockEntity) ow.getBlockEntity(d1.corePos())).getDungeonId());
        assertNull(DungeonData.get(server).byId(d1.id()));
    }
}
