package com.example.dungeonmod;

import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.registry.ModRegistries;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/** Drives the mod through the host stand-in the way players and the server would. */
public final class TestGame {
    private TestGame() {}

    public static MinecraftServer start(Path world) {
        ModLoader.load(Dist.CLIENT);
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        return server;
    }

    /** A player without a client of their own. */
    public static ServerPlayer join(MinecraftServer server, String name, int op) {
        return server.getPlayerList().placeNewPlayer(new GameProfile(UUIDUtil.createOfflinePlayerUUID(name), name), op, null);
    }

    /** The player of the local client. */
    public static ServerPlayer joinClient(MinecraftServer server, String name, int op) {
        return Minecraft.getInstance().joinServer(server, name, op);
    }

    public static void ticks(MinecraftServer server, int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    public static void place(ServerLevel level, BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), 3);
    }

    public static void hold(ServerPlayer p, Item item, int count) {
        p.setItemInHand(InteractionHand.MAIN_HAND, item == null ? ItemStack.EMPTY : new ItemStack(item, count));
    }

    /** A right-click on the block's top face with what the player holds. */
    public static InteractionResult use(ServerPlayer p, BlockPos pos, boolean sneaking) {
        p.setShiftKeyDown(sneaking);
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), Direction.UP, pos, false);
        InteractionResult r = p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
        p.setShiftKeyDown(false);
        return r;
    }

    /** Core at(x,0), the paired blocks at(x,2), at(x,3)…, entrance block at(x,5); zone (x,59,0)..(x+10,70,10). */
    public static BlockPos at(int x, int d) { return new BlockPos(x + d, 60, d); }

    /** An admin selects the zone with the wand, links the core, pairs each block by shift-click and the entrance. */
    public static Dungeon dungeon(ServerPlayer a, int x, Block... paired) {
        ServerLevel ow = a.getServer().overworld();
        place(ow, at(x, 0), ModRegistries.DUNGEON_CORE.get());
        for (int i = 0; i < paired.length; i++) place(ow, at(x, 2 + i), paired[i]);
        place(ow, at(x, 5), ModRegistries.DUNGEON_ENTRANCE.get());
        hold(a, ModRegistries.DUNGEON_WAND.get(), 1);
        use(a, new BlockPos(x, 59, 0), true);
        use(a, new BlockPos(x + 10, 70, 10), false);
        hold(a, null, 0);
        btn(a, x, 10);
        hold(a, ModRegistries.DUNGEON_WAND.get(), 1);
        for (int i = 0; i < paired.length; i++) { use(a, at(x, 2 + i), true); use(a, at(x, 0), true); }
        hold(a, null, 0);
        use(a, at(x, 5), false);
        use(a, at(x, 0), false);
        return DungeonData.get(a.getServer()).at(Level.OVERWORLD, at(x, 0));
    }

    /** Opens the core at(x,0) and presses a menu button. */
    public static void btn(ServerPlayer p, int x, int id) {
        use(p, at(x, 0), false);
        p.containerMenu.clickMenuButton(p, id);
    }

    public static void cmd(ServerPlayer p, String c) {
        p.getServer().getCommands().performPrefixedCommand(p.createCommandSourceStack(), "/dungeon " + c);
    }

    /** The admin of the local client makes the core's dungeon shared on its config screen (core button 17). */
    public static void makeShared(ServerPlayer admin, BlockPos core) {
        use(admin, core, false);
        click("Configuration");
        click("Instanci");
        click("Enregistrer la configuration");
    }

    public static List<String> chat(ServerPlayer p) {
        return p.getReceivedMessages().stream().map(Component::getString).toList();
    }

    public static String lastChat(ServerPlayer p) {
        List<String> c = chat(p);
        return c.isEmpty() ? "" : c.get(c.size() - 1);
    }

    public static Screen screen() { return Minecraft.getInstance().screen; }

    /** The texts the open screen draws. */
    public static List<String> texts() {
        GuiGraphics g = new GuiGraphics();
        screen().render(g, 0, 0, 0);
        return g.texts;
    }

    /** How many times one frame of the open screen draws the text (a panel's title once, its background drawn once). */
    public static long drawn(String text) { return texts().stream().filter(text::equals).count(); }

    public static AbstractWidget widget(String label) {
        return screen().children().stream().filter(w -> w.getMessage().getString().contains(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + label));
    }

    /** Clicks the widget whose label holds the text, at its centre. */
    public static void click(String label) {
        AbstractWidget w = widget(label);
        screen().mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
    }

    /** The n-th edit box of the open screen, in the order the screen added them. */
    public static EditBox box(int n) {
        return (EditBox) screen().children().stream().filter(w -> w instanceof EditBox).toList().get(n);
    }

    /** Clicks into the box, empties it and types the text. */
    public static void type(EditBox box, String text) {
        screen().mouseClicked(box.getX() + 1, box.getY() + 1, 0);
        while (!box.getValue().isEmpty()) screen().keyPressed(259, 0, 0);
        for (char c : text.toCharArray()) screen().charTyped(c, 0);
    }

    /** The screen coordinates of a slot's centre. */
    public static double[] slotCenter(int slotIndex) {
        AbstractContainerScreen<?> s = (AbstractContainerScreen<?>) screen();
        Slot slot = s.getMenu().slots.get(slotIndex);
        return new double[] { s.getGuiLeft() + slot.x + 8, s.getGuiTop() + slot.y + 8 };
    }

    public static void clickSlot(int slotIndex, int button) {
        double[] c = slotCenter(slotIndex);
        screen().mouseClicked(c[0], c[1], button);
    }
}
