// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    /** Particles the level was asked to send, kept so they can be seen without a renderer. */
    public record SentParticles(ParticleOptions options, double x, double y, double z, int count, long gameTime) {}

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    /** The level's blocks and block entities, kept as the game keeps them in its chunks. */
    private final Path blocksFile;
    private final List<ServerPlayer> players = new ArrayList<>();
    public final List<SentParticles> sentParticles = new ArrayList<>();
    /**
     * Always (0, 64, 0) here, unlike the game, whose spawn point comes from the world's saved
     * data.
     */
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
        this.blocksFile = dataFolder.resolveSibling("blocks.dat");
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public long getGameTime() { return server.getGameTime(); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }

    public void tick() { tickBlockEntities(); }

    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Records the call and returns count, ignoring the spread and speed arguments, unlike the
        // game, which sends a particle packet to nearby players and returns how many players it
        // reached.
        sentParticles.add(new SentParticles(options, x, y, z, count, getGameTime()));
        return count;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Sends right away to every connected player in this level, whatever the distance, whereas
        // the game marks the block as changed and sends it with the next chunk update to players
        // tracking that chunk.
        for (ServerPlayer p : players) {
            if (p.connection != null) sendBlock(p, pos, newState);
        }
    }

    private void sendBlock(ServerPlayer p, BlockPos pos, BlockState state) {
        p.connection.client.handleBlockUpdate(pos, state);
        BlockEntity be = getBlockEntity(pos);
        Packet<?> packet = be != null ? be.getUpdatePacket() : null;
        if (packet instanceof ClientboundBlockEntityDataPacket data) p.connection.client.handleBlockEntityData(data);
    }

    /** Sends the whole level to a player's client, as chunks are sent when a player arrives. */
    public void sendLevelTo(ServerPlayer p) {
        if (p.connection == null) return;
        p.connection.client.handleLevel(dimension());
        for (Map.Entry<Long, BlockState> e : new ArrayList<>(blocks.entrySet())) sendBlock(p, BlockPos.of(e.getKey()), e.getValue());
    }

    public void addPlayer(ServerPlayer p) {
        if (!players.contains(p)) players.add(p);
        p.setLevel(this);
    }

    public void removePlayer(ServerPlayer p) { players.remove(p); }

    /** Writes each block state (block id and property values) and each block entity through its own save. */
    public void saveBlocks() {
        ListTag list = new ListTag();
        for (Map.Entry<Long, BlockState> e : blocks.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putLong("pos", e.getKey());
            t.putString("Name", BuiltInRegistries.BLOCK.getKey(e.getValue().getBlock()).toString());
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> p : e.getValue().getValues().entrySet()) props.putString(p.getKey().getName(), name(p.getKey(), p.getValue()));
            t.put("Properties", props);
            BlockEntity be = getBlockEntity(BlockPos.of(e.getKey()));
            if (be != null) t.put("entity", be.saveWithoutMetadata(registryAccess()));
            list.add(t);
        }
        CompoundTag root = new CompoundTag();
        root.put("blocks", list);
        try {
            Files.createDirectories(blocksFile.getParent());
            NbtIo.write(root, blocksFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sets each saved state back; the block makes its block entity, which reads its saved data through its own load. */
    public void loadBlocks() {
        CompoundTag root;
        try {
            root = NbtIo.read(blocksFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (root == null) return;
        ListTag list = root.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(t.getString("Name"))).defaultBlockState();
            for (Property<?> p : state.getValues().keySet()) state = withValue(state, p, t.getCompound("Properties").getString(p.getName()));
            BlockPos pos = BlockPos.of(t.getLong("pos"));
            setBlock(pos, state, 0);
            BlockEntity be = getBlockEntity(pos);
            if (be != null) be.loadWithComponents(t.getCompound("entity"), registryAccess());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) { return property.getName((T) value); }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        return property.getValue(name).map(v -> state.setValue(property, v)).orElse(state);
    }

    @Override
    protected List<? extends Entity> allEntities() {
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(players);
        return all;
    }
}
