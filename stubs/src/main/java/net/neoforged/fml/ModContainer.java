// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.neoforged.fml;

import javax.annotation.Nullable;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

/**
 * Unlike NeoForge's abstract ModContainer, which is built from mod metadata, this stub is concrete
 * and takes id and bus directly.
 */
public class ModContainer {
    private final String modId;
    @Nullable private final IEventBus eventBus;

    public ModContainer(String modId, @Nullable IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() { return modId; }
    @Nullable public IEventBus getEventBus() { return eventBus; }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        ConfigTracker.INSTANCE.trackConfig(new ModConfig(type, spec, modId));
    }
}
