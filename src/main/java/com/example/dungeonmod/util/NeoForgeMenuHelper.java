/*
 * Opens a player's menu by looking up, through reflection on the player's runtime class, an
 * openMenu overload that also takes a Consumer for extra buffer data, falling back to plain
 * openMenu when the overload is missing or the call throws.
 */
package com.example.dungeonmod.util;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

public final class NeoForgeMenuHelper {

    private NeoForgeMenuHelper() {}

    /**
     * Ouvre le menu via openMenu(provider, Consumer<FriendlyByteBuf>) s'il existe,
     * sinon via openMenu(provider).
     */
    public static void openMenu(Player player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        try {
            // getMethod finds only public methods whose parameter types are exactly MenuProvider
            // and Consumer.
            Method method = player.getClass().getMethod("openMenu", MenuProvider.class, Consumer.class);
            method.invoke(player, provider, extraDataWriter);
        } catch (NoSuchMethodException e) {
            // In this path extraDataWriter is never called, so the client receives no extra data.
            player.openMenu(provider);
        } catch (Exception e) {
            // Any other failure, such as the invoked method throwing, is printed before the same
            // fallback.
            e.printStackTrace();
            player.openMenu(provider);
        }
    }
}
