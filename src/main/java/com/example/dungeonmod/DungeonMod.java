/*
 * Wires the mod into NeoForge and drives its services from server events. The constructor
 * registers the server config spec and the registries on the mod bus. It then puts this object and
 * a DungeonEventHandler on the game bus, so the @SubscribeEvent methods below receive command
 * registration, server ticks and server start. Each tick after the world update calls five static
 * services in a fixed order. At server start four of them are set up, with ActiveInstanceManager
 * the only one given the server.
 */
package com.example.dungeonmod;

import com.example.dungeonmod.command.DungeonCommands;
import com.example.dungeonmod.config.DungeonConfig;
import com.example.dungeonmod.event.DungeonEventHandler;
import com.example.dungeonmod.instance.ActiveInstanceManager;
import com.example.dungeonmod.instance.AdventureModeService;
import com.example.dungeonmod.instance.InstanceCopyService;
import com.example.dungeonmod.registry.ModRegistries;
import com.example.dungeonmod.service.InstanceManager;
import com.example.dungeonmod.service.LiveInfoService;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Point d'entrée du mod Donjon : config serveur, registres, commandes et ticks des services.
 */
@Mod(DungeonMod.MODID)
public class DungeonMod {
    public static final String MODID = "dungeonmod";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DungeonMod(IEventBus modBus, ModContainer container) {
        // A SERVER-type config is tied to the running server and applies on the server side.
        container.registerConfig(ModConfig.Type.SERVER, DungeonConfig.SPEC);
        ModRegistries.register(modBus);

        // Événements serveur (Game bus)
        NeoForge.EVENT_BUS.register(this);
        // Handlers in DungeonEventHandler are registered separately from the subscribers on this
        // class.
        NeoForge.EVENT_BUS.register(new DungeonEventHandler());

        LOGGER.info("[DungeonMod] Constructed.");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        DungeonCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // The calls run one after another in this order each tick, so a later service sees any
        // state an earlier one changed in the same tick.
        InstanceManager.tick(event.getServer());
        InstanceCopyService.tick(event.getServer());
        ActiveInstanceManager.tick(event.getServer());
        LiveInfoService.tick(event.getServer());
        AdventureModeService.tick(event.getServer());
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // This runs first, before the other three services are set up.
        ActiveInstanceManager.onServerStarted(event.getServer());
        InstanceManager.onServerStarted();
        LiveInfoService.onServerStarted();
        AdventureModeService.onServerStarted();
    }
}
