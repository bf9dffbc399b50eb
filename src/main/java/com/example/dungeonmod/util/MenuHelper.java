package com.example.dungeonmod.util;

import com.example.dungeonmod.menu.DungeonCoreMenu;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Méthodes utilitaires pour ouvrir les menus : utilise openMenu(provider, Consumer<FriendlyByteBuf>)
 * s'il existe, sinon openMenu(provider) sans données supplémentaires.
 * 
 */
public final class MenuHelper {
    private MenuHelper() {}

    /**
     * Ouvre un menu en envoyant les données écrites par writer.
     * Si cela échoue, ouvre le menu sans données supplémentaires.
     * 
     */
    public static void openMenuWithPos(Player player, MenuProvider provider, BlockPos pos, Consumer<FriendlyByteBuf> writer) {
        // Any exception falls back to the one-argument call, and the menu then opens with no extra
        // data. That covers a missing method and a failure inside the call or the writer, which
        // arrives wrapped in InvocationTargetException.
        try {
            // Appel par réflexion de openMenu(MenuProvider, Consumer)
            Method method = player.getClass().getMethod("openMenu", MenuProvider.class, Consumer.class);
            method.invoke(player, provider, writer);
            return;
        } catch (Exception ignored) {
            // Repli : ouverture sans données supplémentaires
            player.openMenu(provider);
        }
    }

    /**
     * Variante équivalente à openMenuWithPos.
     * 
     */
    public static void openMenuWithPosAndExtra(Player player, MenuProvider provider, BlockPos pos, Consumer<FriendlyByteBuf> writer) {
        openMenuWithPos(player, provider, pos, writer);
    }

    /**
     * Ouvre le menu du noyau ; les données envoyées sont la position
     * et le niveau de permission du joueur.
     */
    public static void openDungeonCoreMenu(Player player, BlockPos pos) {
        MenuProvider provider = new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("Noyau de Donjon");
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId,
                                                   Inventory inv,
                                                   Player p) {
                return new DungeonCoreMenu(containerId, inv, pos);
            }
        };

        // Whatever reads this buffer must read the fields in the same order: the BlockPos first,
        // then the boolean.
        openMenuWithPos(player, provider, pos, (FriendlyByteBuf buf) -> {
            buf.writeBlockPos(pos);
            // Permission level 2 or higher, checked when the writer runs.
            buf.writeBoolean(player.hasPermissions(2));
        });
    }
}
