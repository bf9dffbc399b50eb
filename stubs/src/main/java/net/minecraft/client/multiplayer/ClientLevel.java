// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The client's copy of the level the local player is in, kept in step by the server's updates. */
public class ClientLevel extends Level {
    private final Connection connection;

    public ClientLevel(ClientPacketListener listener, ResourceKey<Level> dimension) {
        super(dimension, true);
        this.connection = listener.getConnection();
    }

    /** The server's clock, as the time updates it sends keep the client's. */
    @Override
    public long getGameTime() { return connection.player.getServer().getGameTime(); }
}
