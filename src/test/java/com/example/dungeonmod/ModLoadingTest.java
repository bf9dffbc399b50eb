/*
 * Checks that loading the mod on the client side registers its blocks, items, block entity types,
 * menus, creative tab, network payloads, menu screens and chest renderer. It also checks that the
 * server config file is written with defaults and read back, with out-of-range values corrected,
 * after an edit, and that tick-throttled services work on a second server started in the same
 * process. Each test starts its own server on a JUnit temp folder and stops it before returning.
 */
package com.example.dungeonmod;

import static com.example.dungeonmod.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.dungeonmod.blockentity.DungeonCoreBlockEntity;
import com.example.dungeonmod.client.render.RewardChestRenderer;
import com.example.dungeonmod.config.DungeonConfig;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.instance.InstanceDimension;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.registry.ModRegistries;
import com.example.dungeonmod.service.DungeonService;
import com.example.dungeonmod.service.PartyManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** j01 runs first, so it sees the mod being constructed. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ModLoadingTest {

    /**
     * Counts the registry's entries whose key namespace equals the mod id; for the block registry
     * the expected count is 5.
     */
    private static <T> long ours(Registry<T> registry) {
        return StreamSupport.stream(registry.spliterator(), false)
                .filter(v -> registry.getKey(v).getNamespace().equals(DungeonMod.MODID)).count();
    }

    @Test
    void j01_modLoadsWithItsRegistriesPayloadsScreensAndHandlers(@TempDir Path world) {
        // Standard error is swapped for a buffer so the construction log line can be checked, and
        // it is restored in finally even if loading throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            ModLoader.load(Dist.CLIENT);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("[DungeonMod] Constructed."), log.toString());
        // Items outnumber blocks by one: the tab lists five block items plus the wand, six in all.
        assertEquals(5, ours(BuiltInRegistries.BLOCK));
        assertEquals(6, ours(BuiltInRegistries.ITEM));
        assertEquals(4, ours(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(6, ours(BuiltInRegistries.MENU));
        assertEquals("Donjons", ModRegistries.TAB.get().getDisplayName().getString());
        assertEquals(List.of(ModRegistries.DUNGEON_CORE_ITEM.get(), ModRegistries.DUNGEON_WAND.get(),
                        ModRegistries.DUNGEON_ENTRANCE_ITEM.get(), ModRegistries.DUNGEON_EXIT_ITEM.get(),
                        ModRegistries.DUNGEON_SPAWNER_ITEM.get(), ModRegistries.REWARD_CHEST_ITEM.get()),
                ModRegistries.TAB.get().getDisplayItems().stream().map(ItemStack::getItem).toList());
        // Payloads are matched on the literal namespace "dungeonmod", not through MODID.
        assertEquals(14, PayloadRegistrar.PAYLOADS.keySet().stream().filter(id -> id.getNamespace().equals("dungeonmod")).count());
        // Each of the six menus counted above must have a screen factory.
        for (var menu : List.of(ModRegistries.DUNGEON_CORE_MENU, ModRegistries.REWARD_CHEST_MENU, ModRegistries.REWARD_LOOT_MENU,
                ModRegistries.SPAWNER_MENU, ModRegistries.OBJECTIVE_MENU, ModRegistries.DUNGEON_CONFIG_MENU)) {
            assertTrue(MenuScreens.getScreenFactory(menu.get()).isPresent());
        }
        // The renderer map built from a fresh context must hold the chest renderer under the
        // chest's block entity type.
        assertInstanceOf(RewardChestRenderer.class, BlockEntityRenderers.createEntityRenderers(
                new BlockEntityRendererProvider.Context()).get(ModRegistries.REWARD_CHEST_BE.get()));

        MinecraftServer server = start(world);
        ServerPlayer p = join(server, "Alice", 0);
        // Leaving when not in a party gives a notice, which shows the command is registered on the
        // new server.
        cmd(p, "party leave");
        assertEquals("§e[Groupe] Vous n'êtes dans aucun groupe.", lastChat(p));
        server.stop();
    }

    @Test
    void j02_serverConfigWrittenEditedAndCorrected(@TempDir Path world) throws Exception {
        MinecraftServer server = start(world);
        // The config is written under the world's serverconfig folder when the server starts.
        Path file = world.resolve("serverconfig/dungeonmod-server.toml");
        String text = Files.readString(file);
        assertTrue(text.contains("[dungeon]") && text.contains("maxGroupSize = 4") && text.contains("maxRunSeconds = 3600"), text);
        server.stop();
        // Once the server stops, the config value is unloaded and reading it throws.
        assertThrows(IllegalStateException.class, DungeonConfig.MAX_GROUP_SIZE::get);

        // The edit lowers the group size to 2 and sets the cooldown to 99999 hours, above the
        // allowed range.
        Files.writeString(file, text.replace("maxGroupSize = 4", "maxGroupSize = 2")
                .replace("autoResetCooldownHours = 24", "autoResetCooldownHours = 99999"));
        server = start(world);
        assertEquals(2, DungeonConfig.MAX_GROUP_SIZE.get());
        // 99999 is corrected to the maximum of 24 * 365 = 8760 hours, and the corrected value is
        // written back to the file.
        assertEquals(24 * 365, DungeonConfig.AUTO_RESET_COOLDOWN_HOURS.get());
        assertTrue(Files.readString(file).contains("autoResetCooldownHours = 8760"));

        // The edited group size is the one the party rules apply.
        ServerPlayer lead = join(server, "Lead", 0), b = join(server, "Bob", 0), c = join(server, "Cid", 0);
        // The leader plus the first member make 2, the edited maximum, so the second acceptance is
        // refused.
        PartyManager.invite(lead, b);
        PartyManager.invite(lead, c);
        assertEquals("§a[Groupe] Vous avez rejoint le groupe.", PartyManager.accept(b));
        assertEquals("§c[Groupe] Le groupe a atteint la taille maximale (2).", PartyManager.accept(c));
        server.stop();
    }

    /** The throttles of adventure mode, live refresh and shared countdown follow each server's own clock. */
    @Test
    void secondServerInTheProcessRunsItsThrottledServicesOnItsFirstPasses(@TempDir Path first, @TempDir Path second) {
        MinecraftServer server = start(first);
        // 400 ticks take the first server's clock well past the 10- and 40-tick intervals used
        // elsewhere before it stops.
        ticks(server, 400);
        server.stop();
        server = start(second);
        ServerPlayer a = joinClient(server, "Ada", 2), p = join(server, "Pia", 0);
        // The wand corners (2,59,2) and (8,65,8) mark the zone next to the core at (0,60,0), and
        // the button whose label starts "Lier la s" links it.
        BlockPos core = new BlockPos(0, 60, 0);
        place(server.overworld(), core, ModRegistries.DUNGEON_CORE.get());
        hold(a, ModRegistries.DUNGEON_WAND.get(), 1);
        use(a, new BlockPos(2, 59, 2), true);
        use(a, new BlockPos(8, 65, 8), false);
        hold(a, null, 0);
        use(a, core, false);
        click("Lier la s");
        makeShared(a, core);
        Dungeon d = DungeonData.get(server).byId(((DungeonCoreBlockEntity) server.overworld().getBlockEntity(core)).getDungeonId());
        // A zero cooldown makes the shared dungeon reset on the second server's first passes,
        // which the last chat line checks.
        d.setResetCooldownHours(0);
        DungeonService.handleCoreButton(p, core, 0);
        // The player is placed straight into the instance level, where the adventure pass must
        // switch their mode within the 40 ticks below.
        p.teleportTo(server.getLevel(InstanceDimension.LEVEL_KEY), 0.5, 64, 0.5, 0, 0);
        use(a, core, false);
        click("Créer groupe");
        ticks(server, 40);
        assertEquals(GameType.ADVENTURE, p.gameMode.getGameModeForPlayer());
        // The live screen refresh must show the newly created party with its leader starred.
        assertTrue(texts().contains("§dGroupe : §r§6★Ada§r"), texts().toString());
        assertEquals("§e[Donjon] « " + d.name() + " » a été réinitialisé.", lastChat(p));
        server.stop();
    }
}
