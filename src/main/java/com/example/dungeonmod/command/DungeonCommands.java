/*
 * Builds the /dungeon command tree and sends each branch to a static handler. The party invite,
 * accept and leave commands act on the calling player through PartyManager. The resetcooldown and
 * objective complete commands need permission level 2: the first stores an hour value on a named
 * dungeon and saves it, and the second marks an objective done in the live instance where the
 * admin stands, or else in the shared dungeon at that spot. Every handler passes its message to
 * reply, which turns the text's colour prefix into the command's result.
 */
package com.example.dungeonmod.command;

import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.instance.ActiveInstance;
import com.example.dungeonmod.instance.ActiveInstanceManager;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.region.Objective;
import com.example.dungeonmod.service.InstanceManager;
import com.example.dungeonmod.service.PartyManager;
import com.example.dungeonmod.service.RewardLock;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Commande /dungeon : groupe (invite, accept, leave), cooldown de reset d'un donjon et
 * validation d'un objectif (admin).
 */
public final class DungeonCommands {

    private DungeonCommands() {}

    /**
     * The "joueur" argument uses word(), so a name must be one token. The "donjon" argument uses
     * string(), so a dungeon name with spaces must be put in quotes. The party branch has no
     * permission check.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("dungeon")
                .then(Commands.literal("party")
                        .then(Commands.literal("invite")
                                .then(Commands.argument("joueur", StringArgumentType.word())
                                        .executes(ctx -> invite(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "joueur")))))
                        .then(Commands.literal("accept")
                                .executes(ctx -> party(ctx.getSource(), PartyManager::accept)))
                        .then(Commands.literal("leave")
                                .executes(ctx -> party(ctx.getSource(), PartyManager::leave))))
                .then(Commands.literal("resetcooldown")
                        .requires(src -> src.hasPermission(2))
                        // -1 = réglage du serveur ; même plafond que la config (un an).
                        .then(Commands.argument("donjon", StringArgumentType.string())
                                .then(Commands.argument("heures", IntegerArgumentType.integer(-1, 24 * 365))
                                        .executes(ctx -> resetCooldown(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "donjon"),
                                                IntegerArgumentType.getInteger(ctx, "heures"))))))
                .then(Commands.literal("objective")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("complete")
                                .then(Commands.argument("id", StringArgumentType.string())
                                        .executes(ctx -> completeObjective(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))));
    }

    /** Même résolution que le bouton d'invitation (DungeonNetwork). */
    private static int invite(CommandSourceStack src, String targetName) {
        // getPlayer gives null when the source is not a player, such as the console, so each
        // player-only handler stops here with a failure.
        ServerPlayer player = src.getPlayer();
        if (player == null) return reply(src, "§c[Groupe] Commande réservée aux joueurs.");
        // Only online players are found, by their exact name. An offline name gives the
        // "introuvable" failure.
        ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) return reply(src, "§c[Groupe] Joueur introuvable : " + targetName);
        // Self-invites are caught by comparing UUIDs, not names.
        if (target.getUUID().equals(player.getUUID())) {
            return reply(src, "§c[Groupe] Vous ne pouvez pas vous inviter.");
        }
        // PartyManager.invite returns its own coloured text, and that colour decides whether the
        // command succeeds or fails.
        return reply(src, PartyManager.invite(player, target));
    }

    /**
     * Accept and leave share this path. The method reference gets the player and returns the
     * message to send back.
     */
    private static int party(CommandSourceStack src, Function<ServerPlayer, String> action) {
        ServerPlayer player = src.getPlayer();
        if (player == null) return reply(src, "§c[Groupe] Commande réservée aux joueurs.");
        return reply(src, action.apply(player));
    }

    private static int resetCooldown(CommandSourceStack src, String name, int hours) {
        DungeonData data = DungeonData.get(src.getServer());
        Dungeon dungeon = data.byName(name);
        if (dungeon == null) return reply(src, "§c[Donjon] Donjon introuvable : " + name);
        dungeon.setResetCooldownHours(hours);
        // Without markDirty, the new cooldown would live only in memory until something else saved
        // the data.
        data.markDirty();
        // The reply shows the effective cooldown, not the raw argument. With -1, it prints the
        // server's hour count followed by the "réglage du serveur" note.
        return reply(src, "§a[Donjon] Cooldown de reset de « " + dungeon.name() + " » : "
                + InstanceManager.effectiveCooldownHours(dungeon) + " h"
                + (hours < 0 ? " (réglage du serveur)." : "."));
    }

    /** Objectif de l'instance où se tient l'admin, sinon du donjon à sa position. */
    private static int completeObjective(CommandSourceStack src, String id) {
        ServerPlayer player = src.getPlayer();
        if (player == null) return reply(src, "§c[Donjon] Commande réservée aux joueurs.");
        MinecraftServer server = src.getServer();
        BlockPos pos = player.blockPosition();

        // instanceAt gives null outside the instances dimension, so an admin in the template world
        // falls through to the shared dungeon below. Each instance keeps its own copy of the
        // objectives.
        ActiveInstance inst = ActiveInstanceManager.instanceAt(player.serverLevel(), pos);
        if (inst != null) {
            Objective objective = inst.objectiveById(id);
            if (objective == null) return reply(src, "§c[Donjon] Objectif introuvable : " + id);
            if (objective.done()) return reply(src, "§e[Donjon] Objectif « " + objective.id() + " » déjà accompli.");
            // This call saves the instance list itself, so no markDirty is needed on this path.
            ActiveInstanceManager.completeObjective(server, inst, objective);
            return reply(src, "§a[Donjon] Objectif « " + objective.id()
                    + " » accompli dans cette instance. Les coffres liés sont déverrouillés.");
        }

        DungeonData data = DungeonData.get(server);
        // The position is matched only inside the player's current dimension.
        Dungeon dungeon = data.at(player.level().dimension(), pos);
        if (dungeon == null) return reply(src, "§c[Donjon] Vous n'êtes dans aucun donjon.");
        Objective objective = dungeon.objectiveById(id);
        if (objective == null) return reply(src, "§c[Donjon] Objectif introuvable : " + id);
        if (objective.done()) return reply(src, "§e[Donjon] Objectif « " + objective.id() + " » déjà accompli.");
        // This path changes the shared dungeon data, so it needs the markDirty that follows.
        RewardLock.completeObjective(server, dungeon, objective);
        data.markDirty();
        return reply(src, "§a[Donjon] Objectif « " + objective.id() + " » de « " + dungeon.name()
                + " » accompli. Les coffres liés sont déverrouillés.");
    }

    /** Les textes du mod portent leur couleur : les erreurs (§c) passent par sendFailure. */
    private static int reply(CommandSourceStack src, String message) {
        // "§c…" goes to sendFailure and returns 0. Any other prefix, including the "§e… déjà
        // accompli" warning, counts as success, is not broadcast to operators, and returns 1.
        if (message.startsWith("§c")) {
            src.sendFailure(Component.literal(message));
            return 0;
        }
        src.sendSuccess(() -> Component.literal(message), false);
        return 1;
    }
}
