/*
 * Tests a dungeon run shared through the dungeon core: party reservation, kill objectives, the
 * empty-dungeon countdown, relocking on reset and the maximum run time. The admin builds each
 * dungeon once with a reward chest at(x,2) and a spawner at(x,3), then marks it shared on the
 * core's config screen. Players join at (0,64,0), and `move` takes them into a zone or back out.
 * The waits of 40 ticks give the throttled instance tick time to notice a position change.
 */
package com.example.dungeonmod;

import static com.example.dungeonmod.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.dungeonmod.blockentity.DungeonSpawnerBlockEntity;
import com.example.dungeonmod.blockentity.RewardChestBlockEntity;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.region.Objective;
import com.example.dungeonmod.registry.ModRegistries;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One server for the class: the run lifecycle rests on the game-time throttle of InstanceManager.tick. */
class SharedRunTest {
    @TempDir static Path world;
    static MinecraftServer server;
    static ServerLevel ow;
    static ServerPlayer admin;

    /**
     * The admin joins once, on the local client, because makeShared clicks through the client
     * screen.
     */
    @BeforeAll static void up() { server = start(world); ow = server.overworld(); admin = joinClient(server, "Admin", 2); }
    @AfterAll static void down() { server.stop(); }

    /** A shared dungeon with a reward chest at(x,2) and a spawner at(x,3). */
    private static Dungeon shared(int x) {
        Dungeon d = dungeon(admin, x, ModRegistries.REWARD_CHEST.get(), ModRegistries.DUNGEON_SPAWNER.get());
        makeShared(admin, at(x, 0));
        return d;
    }

    private static void kill(ServerPlayer p, EntityType<?> type, int x) {
        // The mob spawns at (x+5,61,5), inside the zone (x..x+10, 59..70, 0..10). The 1000 damage
        // is credited to the player, so the kill counts for them.
        LivingEntity e = (LivingEntity) type.create(ow);
        e.moveTo(x + 5, 61, 5, 0, 0);
        ow.addFreshEntity(e);
        e.hurt(new DamageSource(p), 1000);
    }

    /**
     * Calling with 0 puts the player at (0.5,64,5.5), outside every zone, since zones start at
     * x=100. Any other x puts them inside, as move(p,305) gives (305.5,61,5.5).
     */
    private static void move(ServerPlayer p, double x) { p.teleportTo(ow, x + 0.5, x == 0 ? 64 : 61, 5.5, 0, 0); }

    private static DungeonSpawnerBlockEntity spawner(int x) { return (DungeonSpawnerBlockEntity) ow.getBlockEntity(at(x, 3)); }

    @Test
    void j17_sharedRunReservesResetsAndTeleportsTheGroup() {
        Dungeon d = shared(100);
        // The objective is done beforehand so the test can show that starting a run clears it.
        d.objectives().get(0).setDone(true);
        ServerPlayer l = join(server, "L17", 0), m = join(server, "M17", 0), o = join(server, "O17", 0);
        cmd(l, "party invite M17");
        cmd(m, "party accept");
        btn(l, 100, 0);
        assertEquals("§a[Donjon] Run lancé dans « " + d.name() + " » en groupe (§6★L17§r, §fM17§r). Objectif : Tuer le boss (wither)", lastChat(l));
        assertFalse(d.objectives().get(0).done());
        assertTrue(spawner(100).isActive());
        // Party members are teleported into the zone at (105,61,5) when the leader starts the run.
        assertEquals(new BlockPos(105, 61, 5), m.blockPosition());
        use(m, at(100, 2), false);
        assertEquals("§c[Donjon] Coffre verrouillé : accomplissez l'objectif d'abord !", lastChat(m));

        // A player outside the party is refused while the dungeon is reserved, is not added and
        // stays at spawn.
        btn(o, 100, 0);
        assertEquals("§c[Donjon] « " + d.name() + " » est déjà occupé par un autre groupe.", lastChat(o));
        assertFalse(d.isParticipant(o.getUUID()));
        assertEquals(new BlockPos(0, 64, 0), o.blockPosition());
    }

    @Test
    void j18_killsAdvanceObjectivesForTheReservingPartyOnly() {
        Dungeon d = shared(200);
        Objective z = d.addObjective("zombies", "Zombies");
        z.setType(Objective.Type.KILL_COUNT);
        z.setTarget("minecraft:zombie");
        z.setCount(2);
        ServerPlayer k = join(server, "K18", 0), x = join(server, "X18", 0);
        btn(k, 200, 0);
        // Kills by a non-member count for nothing, neither the zombie objective nor the wither
        // objective.
        kill(x, EntityType.ZOMBIE, 200);
        kill(x, EntityType.WITHER, 200);
        assertEquals(0, z.progress());
        assertFalse(d.objectives().get(0).done());
        kill(k, EntityType.ZOMBIE, 200);
        assertEquals("§e[Donjon] « Zombies » : 1/2", lastChat(k));
        kill(k, EntityType.ZOMBIE, 200);
        assertEquals("§a[Donjon] Objectif accompli : « Zombies » ! Les coffres liés sont déverrouillés.", lastChat(k));
        kill(k, EntityType.WITHER, 200);
        var chat = chat(k);
        // The wither kill sends two lines, the main objective and then the all-done notice, so the
        // main one is second to last.
        assertEquals("§a[Donjon] Objectif accompli : « Objectif principal » ! Les coffres liés sont déverrouillés.", chat.get(chat.size() - 2));
        assertEquals("§a[Donjon] Tous les objectifs de « " + d.name() + " » sont accomplis ! Vous pouvez utiliser le bloc de Sortie.", lastChat(k));
        assertTrue(d.allObjectivesDone());
    }

    @Test
    void j22_countdownStartsPausesAndResetsTheRun() {
        Dungeon d = shared(300);
        // The reset delay is set to 1 hour, which the chat reports as "1h".
        cmd(admin, "resetcooldown " + d.name() + " 1");
        d.setMaxRunSecondsOverride(0);
        ServerPlayer p = join(server, "P22", 0);
        btn(p, 300, 0);
        kill(p, EntityType.WITHER, 300);
        use(p, at(300, 2), false);
        RewardChestBlockEntity chest = (RewardChestBlockEntity) ow.getBlockEntity(at(300, 2));
        assertTrue(chest.hasRolled(p.getUUID()));

        move(p, 0);
        ticks(server, 40);
        assertEquals("§e[Donjon] Dernier membre sorti de « " + d.name() + " ». Réinitialisation dans 1h.", lastChat(p));
        move(p, 305);
        ticks(server, 40);
        // Re-entering pauses the countdown. Leaving again restarts it at 1 hour, which is 72000
        // ticks at 20 per second.
        assertEquals("§b[Donjon] Vous êtes revenu dans « " + d.name() + " » : le cooldown est §lEN PAUSE§r§b (1h restant) tant que vous restez à l'intérieur.", lastChat(p));
        move(p, 0);
        // 71960 ticks after the last exit the run is still reserved. 40 more reach 72000 and the
        // reset clears the reservation, the objective, the chest rolls and the spawner.
        ticks(server, 71960);
        assertTrue(d.isReserved());
        ticks(server, 40);
        assertEquals("§e[Donjon] « " + d.name() + " » a été réinitialisé.", lastChat(p));
        assertFalse(d.isReserved());
        assertFalse(d.objectives().get(0).done());
        assertFalse(chest.hasRolled(p.getUUID()));
        assertFalse(spawner(300).isActive());
    }

    @Test
    void resetRelocksPerSettingAndMaxRunTimeResets() {
        Dungeon d = shared(400);
        // A delay of 0 resets the dungeon within one 40-tick wait after the player leaves.
        cmd(admin, "resetcooldown " + d.name() + " 0");
        ServerPlayer p = join(server, "P40", 0);
        for (int relock = 0; relock < 2; relock++) {
            // Override 0 keeps the objective done after a reset, and 1 relocks it.
            d.setRelockOnResetOverride(relock);
            btn(p, 400, 0);
            kill(p, EntityType.WITHER, 400);
            move(p, 0);
            ticks(server, 40);
            assertFalse(d.isReserved());
            assertEquals(relock == 0, d.objectives().get(0).done());
        }
        // A 2-second limit is 40 ticks. The run is still reserved at the first check and reset by
        // the second, with the player still inside.
        d.setMaxRunSecondsOverride(2);
        btn(p, 400, 0);
        ticks(server, 40);
        assertTrue(d.isReserved());
        ticks(server, 40);
        assertEquals("§e[Donjon] Temps maximal écoulé : « " + d.name() + " » réinitialisé.", lastChat(p));
        assertFalse(d.isReserved());
    }
}
