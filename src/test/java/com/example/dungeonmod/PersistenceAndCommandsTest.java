/*
 * Covers the /dungeon commands and persistence across a restart on one world folder. Each test
 * builds its dungeon at its own x (100, 300, 500, 700) through the dungeon helper, where at(x, 0)
 * is the core, as the core screen opened in j26 shows, and at(x, 2) is the reward chest. Commands
 * are sent through cmd from players, or from the console in one case. Objective completion is
 * checked both in a shared zone and inside a live instance.
 */
package com.example.dungeonmod;

import static com.example.dungeonmod.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.dungeonmod.blockentity.RewardChestBlockEntity;
import com.example.dungeonmod.client.screen.DungeonCoreScreen;
import com.example.dungeonmod.client.screen.RewardChestConfigScreen;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.instance.ActiveInstanceManager;
import com.example.dungeonmod.instance.InstanceDimension;
import com.example.dungeonmod.menu.RewardChestConfigMenu;
import com.example.dungeonmod.menu.RewardLootMenu;
import com.example.dungeonmod.network.ChestPresetPayload;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.registry.ModRegistries;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One world for the class; j26 restarts it on the same folder. */
class PersistenceAndCommandsTest {
    /**
     * The same folder is reused when j26 restarts the server, so data saved before the stop is
     * what gets reloaded.
     */
    @TempDir static Path world;
    static MinecraftServer server;
    /**
     * Both fields are reassigned after j26's restart, so down and later tests use the new server.
     */
    static ServerLevel ow;

    @BeforeAll static void up() { server = start(world); ow = server.overworld(); }
    @AfterAll static void down() { server.stop(); }

    /** A dungeon with a reward chest at(x,2). */
    private static Dungeon dungeon(ServerPlayer a, int x) { return TestGame.dungeon(a, x, ModRegistries.REWARD_CHEST.get()); }

    @Test
    void j19_manualObjectiveCompletedByCommandUnlocksItsChests() {
        ServerPlayer a = joinClient(server, "A19", 2), p = join(server, "P19", 0);
        Dungeon d = dungeon(a, 100);
        makeShared(a, at(100, 0));
        // Button 13 is pressed through btn and then again on the open menu, after which the chat
        // reports the main objective as manual.
        btn(a, 100, 13);
        a.containerMenu.clickMenuButton(a, 13);
        assertEquals("§a[Donjon] Objectif « principal » : Manuel (déclenché par l'admin)", lastChat(a));
        // A manual objective is not done yet, so the chest stays locked.
        use(p, at(100, 2), false);
        assertEquals("§c[Donjon] Coffre verrouillé : accomplissez l'objectif d'abord !", lastChat(p));
        // The command finds its dungeon from the caller's position, so the admin is moved inside
        // the zone at (105.5, 61, 5.5) first.
        a.teleportTo(ow, 105.5, 61, 5.5, 0, 0);
        cmd(a, "objective complete principal");
        assertEquals("§a[Donjon] Objectif « principal » de « " + d.name() + " » accompli. Les coffres liés sont déverrouillés.", lastChat(a));
        use(p, at(100, 2), false);
        // Completion unlocks the chest, so the player now gets the loot menu.
        assertInstanceOf(RewardLootMenu.class, p.containerMenu);
    }

    @Test
    void j26_restartBringsBackDungeonsPresetsAndLiveInstances() {
        ServerPlayer a = joinClient(server, "A26", 2);
        Dungeon d = dungeon(a, 300);
        ((RewardChestBlockEntity) ow.getBlockEntity(at(300, 2))).template().set(0, new ItemStack(Items.DIAMOND));
        // Saves the chest's template as a preset named "boss" through a client payload.
        PacketDistributor.sendToServer(new ChestPresetPayload(at(300, 2), 0, "boss"));
        btn(a, 300, 0);
        // Two ticks are enough for the launch to move the admin into the instance.
        ticks(server, 2);
        assertEquals(InstanceDimension.LEVEL_KEY, a.level().dimension());
        Vec3 in = a.position();
        // Inside an instance the command completes the objective for that instance only.
        cmd(a, "objective complete principal");
        assertEquals("§a[Donjon] Objectif « principal » accompli dans cette instance. Les coffres liés sont déverrouillés.", lastChat(a));

        server.stop();
        // The restart uses the same folder; the fields are reassigned so down stops the new
        // server.
        server = start(world);
        ow = server.overworld();
        a = joinClient(server, "A26", 2);
        // The reloaded dungeon must match the saved one in name, entrance and reward chests.
        Dungeon back = DungeonData.get(server).byId(d.id());
        assertEquals(d.name(), back.name());
        assertEquals(d.entrance(), back.entrance());
        assertEquals(d.rewardChests(), back.rewardChests());
        assertEquals(InstanceDimension.LEVEL_KEY, a.level().dimension());
        // The player comes back at the exact position held inside the instance.
        assertEquals(in.toString(), a.position().toString());
        // The template chest position is translated into the live copy, whose diamond template
        // survived the restart.
        BlockPos copy = ActiveInstanceManager.instanceOfPlayer(a.getUUID()).translate(at(300, 2));
        assertEquals(Items.DIAMOND, ((RewardChestBlockEntity) a.level().getBlockEntity(copy)).template().get(0).getItem());
        // The objective done before the restart is still done in the instance.
        cmd(a, "objective complete principal");
        assertEquals("§e[Donjon] Objectif « principal » déjà accompli.", lastChat(a));

        a.teleportTo(ow, 305.5, 61, 5.5, 0, 0);
        use(a, at(300, 0), false);
        assertInstanceOf(DungeonCoreScreen.class, screen());
        assertTrue(texts().contains("§7Donjon : §f" + d.name()), texts().toString());
        // Using the chest with the flag true opens its config screen, which shows the saved
        // template and the "boss" preset.
        use(a, at(300, 2), true);
        RewardChestConfigMenu m = ((RewardChestConfigScreen) screen()).getMenu();
        assertEquals(Items.DIAMOND, m.slots.get(0).getItem().getItem());
        assertEquals(List.of("boss"), m.presetNames);
    }

    @Test
    void j27_partyAndResetCooldownCommands() {
        ServerPlayer l = join(server, "L27", 0), m = join(server, "M27", 0), a = join(server, "A27", 2);
        // Party invite, accept, self-invite, unknown name and leave work through the command too,
        // with the same messages as the direct calls.
        cmd(l, "party invite M27");
        assertEquals("§a[Groupe] Invitation envoyée à M27.", lastChat(l));
        assertEquals("§a[Groupe] L27 vous invite ! Tapez §f/dungeon party accept §apour rejoindre.", lastChat(m));
        cmd(m, "party accept");
        assertEquals("§a[Groupe] Vous avez rejoint le groupe.", lastChat(m));
        assertEquals("§a[Groupe] M27 a rejoint le groupe !", lastChat(l));
        cmd(l, "party invite L27");
        assertEquals("§c[Groupe] Vous ne pouvez pas vous inviter.", lastChat(l));
        cmd(l, "party invite Zed");
        assertEquals("§c[Groupe] Joueur introuvable : Zed", lastChat(l));
        cmd(l, "party leave");
        assertEquals("§a[Groupe] Groupe dissous.", lastChat(l));
        assertEquals("§e[Groupe] Le groupe a été dissous (le chef est parti).", lastChat(m));

        Dungeon d = dungeon(a, 500);
        // From the console source, with a leading slash, the cooldown is set to 5 without a chat
        // reply.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/dungeon resetcooldown " + d.name() + " 5");
        assertEquals(5, d.resetCooldownHours());
        // From an admin player the change is confirmed in chat.
        cmd(a, "resetcooldown " + d.name() + " 2");
        assertEquals("§a[Donjon] Cooldown de reset de « " + d.name() + " » : 2 h.", lastChat(a));
        assertEquals(2, d.resetCooldownHours());
    }

    @Test
    void commandErrorsAndServerDefaultCooldown() {
        ServerPlayer a = join(server, "A90", 2), p = join(server, "P90", 0);
        Dungeon d = dungeon(a, 700);
        cmd(a, "resetcooldown " + d.name() + " 5");
        // -1 is stored as is, and the chat reports the server's 24 h default in its place.
        cmd(a, "resetcooldown " + d.name() + " -1");
        assertEquals("§a[Donjon] Cooldown de reset de « " + d.name() + " » : 24 h (réglage du serveur).", lastChat(a));
        assertEquals(-1, d.resetCooldownHours());
        cmd(a, "resetcooldown Nope 3");
        assertEquals("§c[Donjon] Donjon introuvable : Nope", lastChat(a));
        // A player joined with 0 gets the server's unknown-command reply, and the value stays at
        // -1.
        cmd(p, "resetcooldown " + d.name() + " 3");
        assertEquals("Unknown or incomplete command", lastChat(p));
        assertEquals(-1, d.resetCooldownHours());

        // Outside any dungeon zone the objective command is refused.
        cmd(a, "objective complete principal");
        assertEquals("§c[Donjon] Vous n'êtes dans aucun donjon.", lastChat(a));
        a.teleportTo(ow, 705.5, 61, 5.5, 0, 0);
        // Inside the zone the dungeon is found, but the objective id "nope" does not exist.
        cmd(a, "objective complete nope");
        assertEquals("§c[Donjon] Objectif introuvable : nope", lastChat(a));
    }
}
