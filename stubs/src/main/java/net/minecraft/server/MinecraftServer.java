// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.logging.LogUtils;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/** A server on a world folder: its levels, players, commands and the game clock. */
public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private long gameTime;

    public MinecraftServer(Path worldDir) { this.worldDir = worldDir; }

    /** Loads the server config, makes the overworld and one level per dimension file, then the commands. */
    public void start() {
        try {
            Files.createDirectories(worldDir);
            CompoundTag levelDat = NbtIo.read(worldDir.resolve("level.dat"));
            if (levelDat != null) gameTime = levelDat.getCompound("Data").getLong("Time");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, worldDir.resolve("serverconfig"));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldDir.resolve("data")));
        // Dimensions here come from the mods' data/<mod id>/dimension json files found on the
        // classpath, unlike the game, which builds its levels from the loaded dimension registry.
        for (ResourceLocation id : dimensionFiles()) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
            levels.put(key, new ServerLevel(this, key,
                    worldDir.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("data")));
        }
        for (ServerLevel level : levels.values()) level.loadBlocks();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        LOGGER.info("Done: {} level(s) in {}", levels.size(), worldDir);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** One tick: the clock, each level's block entities, each player, then the tick event. */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        gameTime++;
        for (ServerLevel level : levels.values()) level.tick();
        for (ServerPlayer p : new ArrayList<>(playerList.getPlayers())) p.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void saveEverything() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
            level.saveBlocks();
        }
        playerList.saveAll();
        CompoundTag data = new CompoundTag();
        data.putLong("Time", gameTime);
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        try {
            NbtIo.write(root, worldDir.resolve("level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        playerList.removeAll();
        saveEverything();
        ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.SERVER);
    }

    public long getGameTime() { return gameTime; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    @Nullable public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    /**
     * Always the empty registry access, unlike the game, where the server hands out all of its
     * loaded registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }

    /** The console: permission 4. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, 4, this, null); }

    @Override
    public void sendSystemMessage(Component message) { LOGGER.info(message.getString()); }

    /** The ids of data/<mod id>/dimension/<path>.json files on the classpath. */
    private static List<ResourceLocation> dimensionFiles() {
        List<ResourceLocation> out = new ArrayList<>();
        ClassLoader loader = MinecraftServer.class.getClassLoader();
        for (ModContainer mod : ModList.get().getMods()) {
            String dir = "data/" + mod.getModId() + "/dimension/";
            try {
                Enumeration<URL> urls = loader.getResources(dir);
                while (urls.hasMoreElements()) {
                    for (String n : ModLoader.listFiles(urls.nextElement(), ".json")) out.add(ResourceLocation.fromNamespaceAndPath(mod.getModId(), n.substring(0, n.length() - 5)));
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot list " + dir, e);
            }
        }
        return out;
    }
}
