/*
 * Registers the client screens and the reward chest renderer on the mod event bus, for the client
 * dist only. registerScreens pairs each menu type from ModRegistries with a screen class through
 * registerSingle. registerSingle finds the event's register method and the screen-constructor
 * interface by reflection. It then passes a dynamic proxy whose create call builds the screen
 * through the class's three-parameter constructor. Any reflection failure becomes a
 * RuntimeException that names the screen class.
 */
package com.example.dungeonmod.client;

import com.example.dungeonmod.client.render.RewardChestRenderer;
import com.example.dungeonmod.client.screen.DungeonConfigScreen;
import com.example.dungeonmod.client.screen.DungeonCoreScreen;
import com.example.dungeonmod.client.screen.ObjectiveEditScreen;
import com.example.dungeonmod.client.screen.RewardChestConfigScreen;
import com.example.dungeonmod.client.screen.RewardLootScreen;
import com.example.dungeonmod.client.screen.SpawnerConfigScreen;
import com.example.dungeonmod.registry.ModRegistries;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.world.inventory.MenuType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "dungeonmod", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerSingle(RegisterMenuScreensEvent event, MenuType<?> type, Class<?> screenClass) {
        try {
            // The nested interface is loaded by its binary name, with $ before the inner type, so
            // that the matching register overload can be looked up.
            Class<?> ifaceClass = Class.forName("net.minecraft.client.gui.screens.MenuScreens$ScreenConstructor");
            Method register = RegisterMenuScreensEvent.class
                    .getDeclaredMethod("register", MenuType.class, ifaceClass);
            // setAccessible lets the lookup succeed even if register is not public in the loaded
            // event class.
            register.setAccessible(true);
            Object screenConstructor = Proxy.newProxyInstance(ifaceClass.getClassLoader(),
                    new Class[]{ifaceClass},
                    (p, method, a) -> {
                        // Only a three-argument create builds a screen; every other call on the
                        // proxy returns null.
                        if (!method.getName().equals("create") || a == null || a.length != 3) return null;
                        try {
                            Constructor<?> ctor = null;
                            // The first declared constructor with three parameters wins, in
                            // whatever order reflection lists them, and create's arguments are
                            // passed to it in their given order.
                            for (Constructor<?> c : screenClass.getDeclaredConstructors()) {
                                if (c.getParameterCount() == 3) { ctor = c; break; }
                            }
                            // A screen class without a three-parameter constructor makes create
                            // return null instead of throwing.
                            if (ctor == null) return null;
                            ctor.setAccessible(true);
                            return ctor.newInstance(a[0], a[1], a[2]);
                        } catch (Exception e) {
                            // Constructor failures surface as unchecked exceptions, because the
                            // proxied interface method declares none.
                            throw new RuntimeException(e);
                        }
                    });
            register.invoke(event, type, screenConstructor);
        } catch (Exception e) {
            // A failure here propagates out of the event handler, so registration stops at the
            // first screen that cannot be wired.
            throw new RuntimeException("Failed to register screen " + screenClass.getName(), e);
        }
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // The menu types are resolved with get() only when the event fires, after the registries
        // are filled.
        registerSingle(event, ModRegistries.DUNGEON_CORE_MENU.get(), DungeonCoreScreen.class);
        registerSingle(event, ModRegistries.REWARD_CHEST_MENU.get(), RewardChestConfigScreen.class);
        registerSingle(event, ModRegistries.REWARD_LOOT_MENU.get(), RewardLootScreen.class);
        registerSingle(event, ModRegistries.SPAWNER_MENU.get(), SpawnerConfigScreen.class);
        registerSingle(event, ModRegistries.OBJECTIVE_MENU.get(), ObjectiveEditScreen.class);
        registerSingle(event, ModRegistries.DUNGEON_CONFIG_MENU.get(), DungeonConfigScreen.class);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The renderer is built once per context through its constructor, which bakes the chest
        // model layer.
        event.registerBlockEntityRenderer(ModRegistries.REWARD_CHEST_BE.get(), RewardChestRenderer::new);
    }
}
