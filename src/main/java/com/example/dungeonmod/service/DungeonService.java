/*
 * Turns a dungeon core's button presses into server actions and builds the status, objective and
 * cooldown text shown for a dungeon. handleCoreButton finds the core block entity at the given
 * position and looks up its linked Dungeon in DungeonData. It then dispatches on the action code.
 * Party buttons go to PartyManager and start goes to ActiveInstanceManager. Admin buttons change
 * the Dungeon or the stored data, and two of them open editor menus through openObjectiveEditor
 * and openDungeonConfig, returning null instead of a chat message.
 */
package com.example.dungeonmod.service;

import com.example.dungeonmod.blockentity.DungeonCoreBlockEntity;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.instance.ActiveInstanceManager;
import com.example.dungeonmod.menu.DungeonConfigMenu;
import com.example.dungeonmod.menu.DungeonCoreMenu;
import com.example.dungeonmod.menu.ObjectiveEditMenu;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.region.Objective;
import com.example.dungeonmod.region.WandSelection;
import com.example.dungeonmod.util.NeoForgeMenuHelper;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Point d'entrée serveur pour les actions du noyau de donjon (logique).
 *
 * <p>Compagnon de :
 * <ul>
 *   <li>{@link PartyManager} — création/validation de groupe ;</li>
 *   <li>{@link InstanceManager} — cycle de vie d'un run partagé ;</li>
 *   <li>{@link com.example.dungeonmod.instance.ActiveInstanceManager} — instances ;</li>
 *   <li>{@link com.example.dungeonmod.data.DungeonData} — persistance des définitions.</li>
 * </ul>
 */
public final class DungeonService {

    /**
     * Only static methods are offered, so instances are blocked.
     */
    private DungeonService() {}

    /** Libellé de statut lisible d'un donjon (réservé / disponible / objectifs accomplis). */
    public static String statusText(Dungeon dg) {
        // The reservation is tested first, so an unreserved dungeon reads "Disponible" even when
        // all of its objectives are done.
        if (!dg.isReserved()) return "Disponible";
        if (dg.allObjectivesDone()) return "Objectifs accomplis";
        return "En cours";
    }

    /** Libellé du récapitulatif d'objectifs (nombre total et accomplis). */
    public static String objectiveText(Dungeon dg) {
        int total = dg.objectives().size();
        // An empty objective list returns here, before any counting.
        if (total == 0) return "Aucun objectif";
        int done = 0;
        for (Objective o : dg.objectives()) if (o.done()) done++;
        // A single objective shows its own summary, so the done count is used only when there are
        // two or more.
        if (total == 1) {
            return dg.objectives().get(0).summary();
        }
        // Plural "s" only above one: 3 objectives with 2 done gives "3 objectifs (2 accomplis)",
        // while 0 or 1 done stays singular.
        return total + " objectifs (" + done + " accompli" + (done > 1 ? "s" : "") + ")";
    }

    /**
     * Traite un clic de bouton venant du client. Retourne un message à envoyer
     * au joueur, ou {@code null} si un écran a été ouvert à la place.
     */
    public static String handleCoreButton(ServerPlayer player, BlockPos corePos, int action) {
        MinecraftServer server = player.getServer();
        DungeonData data = DungeonData.get(server);
        // If the block at corePos is not a core, the method stops before reading any data,
        // whatever the action.
        if (!(player.level().getBlockEntity(corePos) instanceof DungeonCoreBlockEntity core)) {
            return "§c[Donjon] Noyau introuvable.";
        }
        UUID linkedId = core.getDungeonId();
        // Null when the core is unlinked or its id no longer exists in the data. The party actions
        // work without a dungeon.
        Dungeon dungeon = linkedId != null ? data.byId(linkedId) : null;
        // Permission level 2 is required by every admin action, from BTN_LINK to BTN_DELETE.
        boolean admin = player.hasPermissions(2);

        // Each branch yields either a colour-coded chat string or null when a screen was opened
        // instead.
        return switch (action) {
            // The three party actions need neither a linked dungeon nor admin rights.
            case DungeonCoreMenu.BTN_PARTY_CREATE -> PartyManager.createParty(player);
            case DungeonCoreMenu.BTN_PARTY_ACCEPT -> PartyManager.accept(player);
            case DungeonCoreMenu.BTN_PARTY_LEAVE -> PartyManager.leave(player);
            case DungeonCoreMenu.BTN_START -> {
                // Starting needs a linked dungeon, but not admin rights.
                if (dungeon == null) yield "§c[Donjon] Ce noyau n'est lié à aucun donjon.";
                yield ActiveInstanceManager.launch(player, dungeon);
            }

            case DungeonCoreMenu.BTN_LINK -> {
                if (!admin) yield "§c[Donjon] Réservé aux admins.";
                // Both corners must have been picked with the wand before a new dungeon can be
                // built from them.
                if (!WandSelection.hasBoth(player.getUUID())) {
                    yield "§e[Donjon] Sélectionnez d'abord 2 coins avec la Baguette d'Architecte.";
                }
                BlockPos p1 = WandSelection.getPos1(player.getUUID());
                BlockPos p2 = WandSelection.getPos2(player.getUUID());
                // The name takes the low 16 bits of System.nanoTime in hex, with no leading zeros:
                // 0x00A2 gives "Donjon-a2". Two links can therefore share a name, and the random
                // UUID is what tells dungeons apart.
                String newName = "Donjon-" + Integer.toHexString((int) (System.nanoTime() & 0xFFFF));
                Dungeon created = new Dungeon(UUID.randomUUID(), newName, player.level().dimension(), p1, p2);
                // The dungeon records the core position and the core records the dungeon id, so
                // each side can find the other.
                created.setCorePos(corePos);
                data.add(created);
                core.setDungeonId(created.id());
                // Clearing the selection means the next link needs two new corners.
                WandSelection.clear(player.getUUID());
                yield "§a[Donjon] Noyau lié à un nouveau donjon « " + created.name() + " ».";
            }
            case DungeonCoreMenu.BTN_ENTRANCE -> {
                if (!admin) yield "§c[Donjon] Réservé aux admins.";
                if (dungeon == null) yield "§c[Donjon] Liez d'abord un donjon.";
                BlockPos hit = lookedAt(player);
                if (hit == null) yield "§e[Donjon] Visez un bloc pour définir l'entrée.";
                // The entrance is the block above the one aimed at, so a player aiming at a floor
                // block sets the entrance on top of that floor.
                dungeon.setEntrance(hit.above());
                data.markDirty();
                yield "§a[Donjon] Entrée définie à " + hit.above().toShortString() + ".";
            }
            case DungeonCoreMenu.BTN_ADD_CHEST -> {
                if (!admin) yield "§c[Donjon] Réservé aux admins.";
                if (dungeon == null) yield "§c[Donjon] Liez d'abord un donjon.";
                BlockPos hit = lookedAt(player);
                if (hit == null) yield "§e[Donjon] Visez un coffre à ajouter.";
                // The chest must lie inside the dungeon's area in the player's current dimension.
                // A block in another dimension is refused even at matching coordinates.
                if (!dungeon.contains(player.level().dimension(), hit)) {
                    yield "§c[Donjon] Ce bloc n'est pas dans la zone du donjon.";
                }
                dungeon.addRewardChest(hit);
                data.markDirty();
                yield "§a[Donjon] Coffre de récompense ajouté (" + dungeon.rewardChests().size() + " au total).";
            }
            case DungeonCoreMenu.BTN_CYCLE_OBJ -> {
                if (!admin) yield "§c[Donjon] Réservé aux admins.";
                if (dungeon == null) yield "§c[Donjon] Liez d'abord un donjon.";
                // With no objectives, a default "principal" objective is created so there is
                // always an entry 0 to cycle.
                if (dungeon.objectives().isEmpty()) dungeon.addObjective("principal", "Objectif principal");
                Objective primary = dungeon.objectives().get(0);
                Objective.Type[] all = Objective.Type.values();
                // Adding one to the ordinal modulo the number of types wraps from the last type
                // back to the first.
                primary.setType(all[(primary.type().ordinal() + 1) % all.length]);
                data.markDirty();
                yield "§a[Donjon] Objectif « " + primary.id() + " » : " + primary.summary();
            }
            case DungeonCoreMenu.BTN_RESET -> {
                if (!admin) yield "§c[Donjon] Réservé aux admins.";
                if (dungeon == null) yield "§c[Donjon] Aucun donjon lié.";
                // The reply depends only on how many instances of this dungeon were reset, and
                // zero gets the warning text.
                int reset = ActiveInstanceManager.resetTemplateInstances(server, dungeon.id());
                yield reset > 0
                        ? "§a[Donjon] " + reset + " instance(s) de ce donjon réinitialisée(s)."
                        : "§e[Donjon] Aucune instance active de ce donjon.";
            }
            case DungeonCoreMenu.BTN_CLEAR_CHESTS -> {
                if (!admin) yield "§c[Donjon] Réservé aux admins.";
                if (dungeon == null) yield "§c[Donjon] Aucun donjon lié.";
                // The chest list is emptied in place. The chest blocks in the world are not
                // touched here.
                dungeon.rewardChests().clear();
                data.markDirty();
                yield "§a[Donjon] Liste des coffres de récompense vidée.";
            }
            case DungeonCoreMenu.BTN_EDIT_OBJECTIVES -> {
                if (!admin) yield "§c[Donjon] Réservé aux admins.";
                if (dungeon == null) yield "§c[Donjon] Liez d'abord un donjon.";
                // The editor screen replaces a chat reply, so null is yielded.
                openObjectiveEditor(player, corePos);
                yield null;
            }
            case DungeonCoreMenu.BTN_CONFIG -> {
                if (!admin) yield "§c[Donjon] Réservé aux admins.";
                if (dungeon == null) yield "§c[Donjon] Liez d'abord un donjon.";
                openDungeonConfig(player, corePos);
                yield null;
            }
            case DungeonCoreMenu.BTN_DELETE -> {
                if (!admin) yield "§c[Donjon] Réservé aux admins.";
                if (dungeon == null) yield "§c[Donjon] Aucun donjon lié.";
                UUID removed = dungeon.id();
                String removedName = dungeon.name();
                // Les instances actives de ce donjon sont traitées avant la suppression du modèle.
                ActiveInstanceManager.onTemplateDeleted(server, removed);
                // The core is unlinked before the definition is removed, so it no longer holds the
                // id of a deleted dungeon.
                core.setDungeonId(null);
                data.remove(removed);
                yield "§a[Donjon] Donjon « " + removedName + " » supprimé. Le noyau est délié.";
            }
            // Unknown action codes get an error message rather than an exception.
            default -> "§c[Donjon] Action inconnue.";
        };
    }

    /**
     * Texte de cooldown d'un donjon partagé : en pause si un participant est
     * dans la zone, sinon le temps restant avant reset.
     */
    @Nullable
    public static String cooldownText(MinecraftServer server, Dungeon dg) {
        // An empty string, not null, is returned when nothing should be shown. An unreserved
        // dungeon and a negative remaining count both give this empty string.
        if (!dg.isReserved()) return "";
        long remaining = dg.cooldownRemainingTicks();
        if (remaining < 0) return "";  // pas de décompte en cours
        boolean present = false;
        // A participant counts as present only when they are online, in the dungeon's dimension
        // and inside its area. This is the same test InstanceManager.tick uses to pause the
        // countdown.
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            if (dg.isParticipant(sp.getUUID())
                    && sp.level().dimension().equals(dg.dimension())
                    && dg.contains(dg.dimension(), sp.blockPosition())) {
                present = true; break;
            }
        }
        // Negative values are clamped to zero before formatting. For example, 36000 remaining
        // ticks gives 1800 s, shown as "30min".
        String timeStr = InstanceManager.describeDuration(Math.max(0, remaining));
        return present
                ? "§b⏸ En pause §7(" + timeStr + " restant)"
                : "§e⏳ Reset dans §f" + timeStr;
    }

    private static @Nullable BlockPos lookedAt(ServerPlayer player) {
        // The ray reaches 10 blocks and the last argument, false, makes it ignore fluids.
        HitResult hit = player.pick(10.0D, 1.0F, false);
        // A miss yields null, and each caller turns that into an "aim at a block" message.
        if (hit instanceof BlockHitResult bhr && hit.getType() == HitResult.Type.BLOCK) {
            return bhr.getBlockPos();
        }
        return null;
    }

    /**
     * Ouvre l'éditeur de réglages (config propre au donjon lié au noyau) sur le
     * client du joueur.
     */
    public static void openDungeonConfig(ServerPlayer player, BlockPos corePos) {
        // The MenuProvider builds the server-side menu with the real container id. The extra-data
        // writer builds a separate DungeonConfigMenu with id 0 only to call writeToBuffer on it.
        NeoForgeMenuHelper.openMenu(player, new MenuProvider() {
            @Override public Component getDisplayName() {
                return Component.literal("Configuration du donjon");
            }
            @Nullable @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                return new DungeonConfigMenu(id, inv, corePos);
            }
        }, buf -> new DungeonConfigMenu(0, player.getInventory(), corePos).writeToBuffer(buf));
    }

    /** Ouvre l'éditeur d'objectifs sur le client du joueur (menu serveur dédié). */
    public static void openObjectiveEditor(ServerPlayer player, BlockPos corePos) {
        // This follows the same pattern as openDungeonConfig, but with ObjectiveEditMenu and its
        // own title.
        NeoForgeMenuHelper.openMenu(player, new MenuProvider() {
            @Override public Component getDisplayName() {
                return Component.literal("Objectifs du donjon");
            }
            @Nullable @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                return new ObjectiveEditMenu(id, inv, corePos);
            }
        }, buf -> new ObjectiveEditMenu(0, player.getInventory(), corePos).writeToBuffer(buf));
    }
}
