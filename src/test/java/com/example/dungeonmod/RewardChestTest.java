/*
 * Drives the reward chest through one server started once per class in a temporary world
 * directory, with every test working in the shared overworld `lvl`. Each test keeps to its own
 * coordinates, dungeons and players so that state left by one test cannot reach another. The tests
 * cover the admin config screen, facing and rendering, per-player rolls, the aura, objective locks
 * inside and outside instances, and chest presets. The helpers place chests, register bare
 * dungeons, flatten a loot menu to a string, probe whether a chest opens, and run full commands.
 */
package com.example.dungeonmod;

import static com.example.dungeonmod.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.dungeonmod.block.RewardChestBlock;
import com.example.dungeonmod.blockentity.RewardChestBlockEntity;
import com.example.dungeonmod.client.screen.RewardChestConfigScreen;
import com.example.dungeonmod.client.screen.RewardLootScreen;
import com.example.dungeonmod.data.ChestPresetData;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.instance.ActiveInstanceManager;
import com.example.dungeonmod.instance.InstanceDimension;
import com.example.dungeonmod.menu.RewardLootMenu;
import com.example.dungeonmod.network.ChestPresetPayload;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.registry.ModRegistries;
import com.example.dungeonmod.service.RewardService;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RewardChestTest {
    /**
     * JUnit fills this static field once for the class, so the world directory outlives every test
     * and is removed after the last one.
     */
    @TempDir static Path world;
    static MinecraftServer server;
    static ServerLevel lvl;

    /**
     * One server serves every test, so dungeons, presets and players added by one test stay
     * registered for the rest.
     */
    @BeforeAll static void up() { server = start(world); lvl = server.overworld(); }
    @AfterAll static void down() { server.stop(); }

    /**
     * Places the chest block through the block update path and casts the block entity the block
     * created at that position.
     */
    private static RewardChestBlockEntity chest(BlockPos pos) {
        place(lvl, pos, ModRegistries.REWARD_CHEST.get());
        return (RewardChestBlockEntity) lvl.getBlockEntity(pos);
    }

    /**
     * Registers a dungeon whose box runs from (x,63,x) to (x+6,68,x+6), so dungeon(20) covers
     * 20..26 and the chest placed at (23,64,23) lies inside it and is found by position.
     */
    private static Dungeon dungeon(int x) {
        Dungeon d = new Dungeon(UUID.randomUUID(), "D" + x, Level.OVERWORLD, new BlockPos(x, 63, x), new BlockPos(x + 6, 68, x + 6));
        DungeonData.get(server).add(d);
        return d;
    }

    /**
     * Only menu slots 0..26 are the chest. Each ItemStack prints as count and id, such as "3
     * minecraft:diamond", and an empty one as "0 minecraft:air", so two rolls compare as strings.
     */
    private static String loot(AbstractContainerMenu m) {
        return m.slots.subList(0, 27).stream().map(s -> s.getItem().toString()).toList().toString();
    }

    /**
     * Uses a plain right-click and closes any loot menu it opened, so the next probe starts with
     * no loot menu open.
     */
    private static boolean opens(ServerPlayer p, BlockPos pos) {
        use(p, pos, false);
        boolean open = p.containerMenu instanceof RewardLootMenu;
        if (open) p.closeContainer();
        return open;
    }

    /**
     * This method shadows the statically imported TestGame.cmd, which prepends "/dungeon ", so
     * callers here pass the whole command with its prefix.
     */
    private static void cmd(ServerPlayer p, String c) {
        server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), c);
    }

    @Test
    void j10_adminConfiguresChestThroughItsScreen() {
        ServerPlayer p = joinClient(server, "Ada", 2);
        BlockPos pos = new BlockPos(40, 64, 40), other = new BlockPos(42, 64, 40);
        RewardChestBlockEntity c = chest(pos), c2 = chest(other);
        p.getInventory().setItem(9, new ItemStack(Items.DIAMOND, 4));
        p.getInventory().setItem(10, new ItemStack(Items.EMERALD, 2));
        use(p, pos, true);
        assertInstanceOf(RewardChestConfigScreen.class, screen());
        assertEquals(1, drawn("§dCoffre de Récompense — Config"));

        // Menu slot 27 is the first player-inventory slot after the 27 chest slots, which is
        // inventory index 9. Picking up there and clicking slot 0 copies the 4 diamonds into the
        // template.
        clickSlot(27, 0);
        clickSlot(0, 0);
        // The comma in "12,5" is read as a decimal point, which gives the 12.5 asserted below.
        type(box(0), "12,5");
        click("Appliquer %");
        assertEquals("4 minecraft:diamond", c.template().get(0).toString());
        assertEquals(12.5, c.getDropChance(0));
        assertTrue(texts().containsAll(List.of("§eCase 0 sélectionnée", "12.5%")), texts().toString());

        clickSlot(28, 0);
        clickSlot(1, 0);
        // One plain scroll step lowers slot 1 to 99, and the same step with Shift held lowers it
        // by 10 to 89. The edit box follows the selected slot's value.
        double[] at = slotCenter(1);
        screen().mouseScrolled(at[0], at[1], 0, -1);
        assertEquals(99, c.getDropChance(1));
        // Shift is set on the client keyboard handler and cleared right after, so later scrolls
        // use the plain step again.
        Minecraft.getInstance().keyboardHandler.shiftDown = true;
        screen().mouseScrolled(at[0], at[1], 0, -1);
        Minecraft.getInstance().keyboardHandler.shiftDown = false;
        assertEquals(89, c.getDropChance(1));
        assertEquals("89", box(0).getValue());

        // Two presses advance the aura to type 2. The chat line shows the server applied the
        // change, not only the screen.
        click("Aura");
        click("Aura");
        assertEquals(2, c.getAuraType());
        assertEquals("Aura : §6Dorée (boss)", widget("Aura").getMessage().getString());
        assertEquals("§a[Donjon] Aura du coffre : §6dorée (boss)§r.", lastChat(p));
        // The comma list is split and trimmed into the ids ["boss","phase1"].
        type(box(1), "boss, phase1");
        click("Lier l'objectif");
        assertEquals(List.of("boss", "phase1"), c.objectiveIds());
        click("Verrouillage");
        assertFalse(c.isLockedByObjective());
        assertEquals("Verrouillage : §cDÉSACTIVÉ", widget("Verrouillage").getMessage().getString());

        type(box(2), "Tresor");
        click("Sauver");
        assertEquals("§a[Donjon] Coffre sauvegardé sous « Tresor ».", lastChat(p));
        // Opening the second chest lists the saved preset in lower case as "tresor".
        use(p, other, true);
        assertTrue(texts().contains("§7• tresor"), texts().toString());
        RewardChestConfigScreen s = (RewardChestConfigScreen) screen();
        // Preset rows start 193 pixels below the panel top and sit 11 pixels apart, so index 0 is
        // clicked at guiTop+193 and index 1 at guiTop+204.
        screen().mouseClicked(s.getGuiLeft() + 190, s.getGuiTop() + 193 + s.getMenu().presetNames.indexOf("tresor") * 11, 0);
        click("Charger");
        assertEquals("§a[Donjon] Preset « tresor » appliqué au coffre.", lastChat(p));
        assertEquals("4 minecraft:diamond", c2.template().get(0).toString());
        assertEquals(12.5, c2.getDropChance(0));
        assertEquals(89, c2.getDropChance(1));
        assertEquals(2, c2.getAuraType());
        // The preset carries the objective text as it was typed, spaces included.
        assertEquals("boss, phase1", c2.getObjectiveId());
        assertFalse(c2.isLockedByObjective());
        click("Suppr.");
        assertEquals("§a[Donjon] Preset supprimé : tresor", lastChat(p));
        // Reopening rebuilds the screen from the server's preset list, which shows the deletion
        // took effect.
        use(p, other, true);
        assertFalse(texts().contains("§7• tresor"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void j11_placedChestFacesPlayerAndRendersEachFacing() {
        ServerPlayer p = joinClient(server, "Pia", 0);
        BlockEntityRenderer<RewardChestBlockEntity> r = (BlockEntityRenderer<RewardChestBlockEntity>) BlockEntityRenderers
                .createEntityRenderers(new BlockEntityRendererProvider.Context()).get(ModRegistries.REWARD_CHEST_BE.get());
        Vector3f front = null;
        for (int i = 0; i < 4; i++) {
            BlockPos below = new BlockPos(60 + 3 * i, 63, 60);
            place(lvl, below, Blocks.STONE);
            p.moveTo(below.getX() + 0.5, 64, 57.5, i * 90f, 30);
            hold(p, ModRegistries.REWARD_CHEST_ITEM.get(), 1);
            use(p, below, false);
            Direction f = lvl.getBlockState(below.above()).getValue(RewardChestBlock.FACING);
            assertEquals(p.getDirection().getOpposite(), f);

            // Only the first rotation the renderer applies is kept, because that rotation carries
            // the facing.
            Quaternionf[] turn = new Quaternionf[1];
            PoseStack pose = new PoseStack() {
                @Override public void mulPose(Quaternionf q) {
                    if (turn[0] == null) turn[0] = new Quaternionf(q);
                    super.mulPose(q);
                }
            };
            // The render must pop every pose it pushes, leaving the identity pose on top.
            PoseStack.Pose top = pose.last();
            // The client level's copy of the block entity is rendered with a buffer source that
            // returns null, at zero light and overlay.
            r.render((RewardChestBlockEntity) Minecraft.getInstance().level.getBlockEntity(below.above()), 0, pose, t -> null, 0, 0);
            assertSame(top, pose.last());
            assertTrue(top.pose().equals(new Matrix4f(), 1e-6f));
            // The model's front, taken from the first facing, must be turned to every facing.
            Vector3f dir = new Vector3f(f.getStepX(), 0, f.getStepZ());
            // For a unit quaternion the conjugate is its inverse, so it maps the first facing back
            // into model space and gives the model's front.
            if (front == null) front = turn[0].conjugate(new Quaternionf()).transform(new Vector3f(dir));
            Vector3f drawn = turn[0].transform(new Vector3f(front));
            assertTrue(drawn.equals(dir, 1e-4f), f + " drawn towards " + drawn);
        }
    }

    @Test
    void j12_playerOpensOwnRollAndSeesAura() {
        Dungeon d = dungeon(20);
        d.objectives().get(0).setDescription("Vaincre le gardien");
        BlockPos pos = new BlockPos(23, 64, 23);
        RewardChestBlockEntity c = chest(pos);
        c.template().set(0, new ItemStack(Items.DIAMOND, 3));
        c.template().set(1, new ItemStack(Items.EMERALD));
        c.template().set(2, new ItemStack(Items.GOLD_INGOT));
        c.setDropChance(1, 0);
        c.setDropChance(2, 50);
        c.setObjectiveId("principal");
        ServerPlayer p = joinClient(server, "Lia", 0), q = join(server, "Mo", 0);

        // The chest stays locked even on a sneaking click by a non-op, and the message names the
        // objective's description.
        use(p, pos, true);
        assertEquals("§c[Donjon] Coffre verrouillé : accomplissez « Vaincre le gardien » d'abord !", lastChat(p));
        assertNull(p.containerMenu);
        d.objectives().get(0).setDone(true);
        use(p, pos, false);
        assertInstanceOf(RewardLootScreen.class, screen());
        assertTrue(texts().contains("§6Récompenses"));
        AbstractContainerMenu m = ((RewardLootScreen) screen()).getMenu();
        String roll = loot(m);
        assertEquals("3 minecraft:diamond", m.slots.get(0).getItem().toString());
        assertTrue(m.slots.get(1).getItem().isEmpty());
        // Slot 0 is moved to menu slot 27, which is inventory index 9.
        clickSlot(0, 0);
        clickSlot(27, 0);
        assertEquals("3 minecraft:diamond", p.getInventory().getItem(9).toString());
        screen().keyPressed(256, 0, 0);
        // Reopening returns the same roll with only the taken diamond gone, so the roll persists
        // for the player and keeps what they took out.
        use(p, pos, false);
        assertEquals(roll.replaceFirst("3 minecraft:diamond", "0 minecraft:air"), loot(((RewardLootScreen) screen()).getMenu()));
        // A second player gets a separate roll that still holds the diamond.
        use(q, pos, false);
        assertEquals("3 minecraft:diamond", q.containerMenu.slots.get(0).getItem().toString());

        c.setAuraType(2);
        int before = lvl.sentParticles.size();
        // Any 16 consecutive game ticks contain exactly two times divisible by 8, so the 8 aura
        // particles near (23.5,23.5) come from those two ticks only.
        ticks(server, 16);
        List<ServerLevel.SentParticles> aura = lvl.sentParticles.subList(before, lvl.sentParticles.size()).stream()
                .filter(s -> Math.abs(s.x() - 23.5) < 1 && Math.abs(s.z() - 23.5) < 1).toList();
        assertEquals(8, aura.size());
        assertTrue(aura.stream().allMatch(s -> s.gameTime() % 8 == 0));
    }

    @Test
    void j20_listedObjectivesUnlockAndInstancesUseTheirOwn() {
        Dungeon d = dungeon(100);
        d.addObjective("a", "A");
        d.addObjective("b", "B");
        d.setInstanced(true);
        d.setEntrance(new BlockPos(101, 64, 101));
        BlockPos pos = new BlockPos(104, 64, 104);
        chest(pos).setObjectiveId("a,b");
        ServerPlayer p = join(server, "Zed", 2);
        // The player stands on the entrance so that the launch below starts there.
        p.moveTo(101.5, 64, 101.5, 0, 0);

        assertFalse(opens(p, pos));
        cmd(p, "/dungeon objective complete a");
        assertFalse(opens(p, pos));
        cmd(p, "/dungeon objective complete b");
        assertTrue(opens(p, pos));

        ActiveInstanceManager.launch(p, d);
        ticks(server, 5);
        assertEquals(InstanceDimension.LEVEL_KEY, p.level().dimension());
        // The instance keeps the dungeon's layout relative to the entrance. If the player lands at
        // (1101,64,101), the copy of (104,64,104) is (1104,64,104).
        BlockPos copy = pos.offset(p.blockPosition().getX() - 101, p.blockPosition().getY() - 64, p.blockPosition().getZ() - 101);
        // Objectives completed in the overworld do not carry over. A list of ids gives the generic
        // message.
        assertFalse(opens(p, copy));
        assertEquals("§c[Donjon] Coffre verrouillé : accomplissez l'objectif d'abord !", lastChat(p));
        cmd(p, "/dungeon objective complete a");
        cmd(p, "/dungeon objective complete b");
        assertTrue(opens(p, copy));
    }

    @Test
    void dropChanceClampedRoundedAndRolledOncePerPlayer() {
        RewardChestBlockEntity c = chest(new BlockPos(80, 64, 80));
        c.setDropChance(0, 150);
        assertEquals(100, c.getDropChance(0));
        c.setDropChance(0, -3);
        assertEquals(0, c.getDropChance(0));
        c.setDropChance(2, 33.336);
        assertEquals(33.34, c.getDropChance(2));
        for (int i = 0; i < 27; i++) c.template().set(i, new ItemStack(Items.IRON_INGOT, 2));
        // Slot 0 stays at 0% and slot 1 keeps its starting chance, while slots 2..26 roll at 50%.
        // With the fixed seed 7 the filled count must fall between 4 and 23.
        for (int i = 2; i < 27; i++) c.setDropChance(i, 50);

        RandomSource rnd = RandomSource.create(7);
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        NonNullList<ItemStack> la = c.getOrRollLoot(a, rnd);
        long got = la.stream().filter(s -> !s.isEmpty()).count();
        assertTrue(got > 3 && got < 24, "rolled " + got);
        assertTrue(la.get(0).isEmpty());
        String first = la.toString();
        // Emptying slot 1 of the roll changes neither the cached list, which is returned as the
        // same instance, nor the template. Another player's roll still gets 2 ingots there.
        la.get(1).shrink(2);
        assertSame(la, c.getOrRollLoot(a, rnd));
        assertEquals(2, c.template().get(1).getCount());
        assertEquals(2, c.getOrRollLoot(b, rnd).get(1).getCount());

        RewardChestBlockEntity back = new RewardChestBlockEntity(c.getBlockPos(), c.getBlockState());
        // A save and load round trip keeps player a's roll. Slot 0 is empty, so the first "2
        // minecraft:iron_ingot" in the string is slot 1, the one emptied above.
        back.loadWithComponents(c.saveWithoutMetadata(lvl.registryAccess()), lvl.registryAccess());
        assertEquals(first.replaceFirst("2 minecraft:iron_ingot", "0 minecraft:air"), back.getOrRollLoot(a, rnd).toString());
        for (int i = 0; i < 27; i++) c.setDropChance(i, 0);
        UUID e = UUID.randomUUID();
        // With every chance at 0 the roll is all empty, yet the player still counts as having
        // rolled.
        assertTrue(c.getOrRollLoot(e, rnd).stream().allMatch(ItemStack::isEmpty));
        assertTrue(c.hasRolled(e));
    }

    @Test
    void lockRuleForListsUnknownBlankIdsAndUnlockedFlag() {
        Dungeon d = dungeon(120);
        d.addObjective("a", "Porte");
        d.addObjective("b", "Gardien");
        RewardChestBlockEntity c = chest(new BlockPos(123, 64, 123));
        ServerPlayer p = join(server, "Lok", 0);
        Function<String, String> lock = ids -> { c.setObjectiveId(ids); return RewardService.checkLock(p, c); };
        String generic = "§c[Donjon] Coffre verrouillé : accomplissez l'objectif d'abord !";

        d.objectiveById("a").setDone(true);
        assertNull(lock.apply("A"));
        assertEquals(generic, lock.apply("a, b"));
        assertEquals(generic, lock.apply("a,zz"));
        assertEquals("§c[Donjon] Coffre verrouillé : accomplissez « Gardien » d'abord !", lock.apply("b"));
        // A list of only blanks returns null here, while the empty string below is locked once "a"
        // is undone.
        assertNull(lock.apply(" , "));
        d.objectiveById("a").setDone(false);
        assertEquals(generic, lock.apply(""));
        // With the objective lock off, even the unknown id "zz" opens.
        c.setLockedByObjective(false);
        assertNull(lock.apply("zz"));
        // (140,64,140) lies outside every dungeon this class registers, so no dungeon is linked.
        assertEquals("§c[Donjon] Ce coffre est verrouillé (aucun donjon lié).",
                RewardService.checkLock(p, chest(new BlockPos(140, 64, 140))));
    }

    @Test
    void presetNamesIgnoreCaseAndEmptyOrUnknownNamesGiveMessages() {
        ServerPlayer p = joinClient(server, "Pre", 2);
        BlockPos pos = new BlockPos(150, 64, 150);
        RewardChestBlockEntity c = chest(pos);
        Function<String, String> save = n -> send(p, pos, 0, n), load = n -> send(p, pos, 1, n), del = n -> send(p, pos, 2, n);

        assertEquals("§cNom de preset vide.", save.apply("  "));
        c.setAuraType(1);
        save.apply("Boss");
        // Saving under "boss" replaces "Boss" instead of adding a second entry, because names
        // compare without case.
        save.apply("boss");
        assertEquals(1, ChestPresetData.get(server).names().stream().filter(n -> n.equalsIgnoreCase("boss")).count());
        c.setAuraType(0);
        // Loading a preset clears earlier rolls, so the player rolls again on the new contents.
        // The reply echoes the name as it was typed.
        c.getOrRollLoot(p.getUUID(), lvl.random);
        assertEquals("§a[Donjon] Preset « BOSS » appliqué au coffre.", load.apply("BOSS"));
        assertEquals(1, c.getAuraType());
        assertFalse(c.hasRolled(p.getUUID()));
        assertEquals("§cPreset introuvable : nope", load.apply("nope"));
        assertEquals("§a[Donjon] Preset supprimé : bOsS", del.apply("bOsS"));
        assertEquals("§cPreset introuvable : boss", del.apply("boss"));
    }

    /**
     * The reply is read as soon as the payload is sent, so it must be handled before sendToServer
     * returns.
     */
    private static String send(ServerPlayer p, BlockPos pos, int op, String name) {
        PacketDistributor.sendToServer(new ChestPresetPayload(pos, op, name));
        return lastChat(p);
    }
}
