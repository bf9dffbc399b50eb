/*
 * Registers the mod's network payloads with NeoForge when the mod-bus payload registration event
 * fires. Each payload type is paired with its stream codec and a handler. The one client-bound
 * packet feeds LiveInfo. The server-bound packets edit reward chests, spawners, chest presets,
 * dungeon info, objectives and dungeon settings, or drive party invites, kick votes and run
 * resets. Every handler defers its work to the main thread with enqueueWork and drops the packet
 * unless the sender is a ServerPlayer; all of them except the invite and kick handlers also
 * require permission level 2. Dungeon edits find their target through resolveDungeon and mark
 * DungeonData dirty afterwards.
 */
package com.example.dungeonmod.network;

import com.example.dungeonmod.blockentity.DungeonCoreBlockEntity;
import com.example.dungeonmod.blockentity.DungeonSpawnerBlockEntity;
import com.example.dungeonmod.blockentity.RewardChestBlockEntity;
import com.example.dungeonmod.client.LiveInfo;
import com.example.dungeonmod.data.ChestPresetData;
import com.example.dungeonmod.data.DungeonData;
import com.example.dungeonmod.instance.ActiveInstanceManager;
import com.example.dungeonmod.region.Dungeon;
import com.example.dungeonmod.region.Objective;
import com.example.dungeonmod.service.DungeonService;
import com.example.dungeonmod.service.PartyManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.Nullable;

/** Enregistrement des paquets réseau. */
@EventBusSubscriber(modid = "dungeonmod", bus = EventBusSubscriber.Bus.MOD)
public final class DungeonNetwork {

    /**
     * Private constructor: the class only holds static registration code and is never
     * instantiated.
     */
    private DungeonNetwork() {}

    /**
     * Found through the class-level EventBusSubscriber on the mod bus and called during payload
     * registration; every channel below is declared inside this one call.
     */
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // The version string "1" is attached to every payload registered through this registrar,
        // and client and server must agree on it for these channels to work.
        PayloadRegistrar registrar = event.registrar("1");

        // Serveur → client : mise à jour de l'affichage d'info live du noyau.
        registrar.playToClient(CoreInfoSyncPayload.TYPE, CoreInfoSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> LiveInfo.update(payload.party(), payload.cooldown(), payload.status())));

        // Client → serveur : modification du taux d'un slot de loot du coffre.
        registrar.playToServer(SetDropChancePayload.TYPE, SetDropChancePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // Packets whose sender is not a server-side player are ignored; the pattern
                    // also binds player for the rest of the handler.
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    // Only players with permission level 2 may change chest settings; anyone else
                    // gets no reply at all.
                    if (!player.hasPermissions(2)) return;
                    // If the block at pos is not a reward chest, nothing is changed and no message
                    // is sent.
                    if (player.level().getBlockEntity(payload.pos()) instanceof RewardChestBlockEntity be) {
                        be.setDropChance(payload.slot(), payload.chance());
                        // Echoes the values as received: slot 3 with chance 25 gives "Slot 3 :
                        // 25%".
                        player.sendSystemMessage(Component.literal("§a[Donjon] Slot "
                                + payload.slot() + " : " + payload.chance() + "%"));
                    }
                }));

        // Client → serveur : verrouiller/déverrouiller le coffre par l'objectif.
        registrar.playToServer(ToggleChestLockPayload.TYPE, ToggleChestLockPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    if (!player.hasPermissions(2)) return;
                    if (player.level().getBlockEntity(payload.pos()) instanceof RewardChestBlockEntity be) {
                        // The flag is stored as sent, and the reply text follows the same boolean,
                        // so the message always matches the requested state.
                        be.setLockedByObjective(payload.locked());
                        player.sendSystemMessage(Component.literal(payload.locked()
                                ? "§a[Donjon] Coffre VERROUILLÉ par l'objectif." : "§a[Donjon] Coffre LIBRE (non lié à l'objectif)."));
                    }
                }));

        // Client → serveur : l'objectif (identifiant) qui débloque le coffre.
        registrar.playToServer(SetChestObjectivePayload.TYPE, SetChestObjectivePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    if (!player.hasPermissions(2)) return;
                    if (player.level().getBlockEntity(payload.pos()) instanceof RewardChestBlockEntity be) {
                        be.setObjectiveId(payload.objectiveId());
                        // A blank id (empty or whitespace only) is reported as "any objective";
                        // otherwise the id text is echoed back unchanged.
                        player.sendSystemMessage(Component.literal(payload.objectiveId().isBlank()
                                ? "§a[Donjon] Coffre : aucun objectif spécifique (n'importe lequel)."
                                : "§a[Donjon] Coffre lié à l'objectif/aux objectifs « "
                                + payload.objectiveId() + " »."));
                    }
                }));

        // Client → serveur : type d'aura du coffre.
        registrar.playToServer(SetChestAuraPayload.TYPE, SetChestAuraPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    if (!player.hasPermissions(2)) return;
                    if (player.level().getBlockEntity(payload.pos()) instanceof RewardChestBlockEntity be) {
                        be.setAuraType(payload.aura());
                        // The label exists only for the message: 1 is silver, 2 is gold, and any
                        // other code, including 0, shows as none. The raw value was already passed
                        // unchanged to setAuraType.
                        String auraName = switch (payload.aura()) {
                            case 1 -> "§7argentée (normal)";
                            case 2 -> "§6dorée (boss)";
                            default -> "§8aucune";
                        };
                        player.sendSystemMessage(Component.literal("§a[Donjon] Aura du coffre : " + auraName + "§r."));
                    }
                }));

        // Client → serveur : préréglages de configuration du coffre (0 = sauver, 1 = appliquer, 2 = supprimer).
        registrar.playToServer(ChestPresetPayload.TYPE, ChestPresetPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    if (!player.hasPermissions(2)) return;
                    // Presets live in a server-wide store rather than in the chest, so a preset
                    // saved from one chest can be applied to another.
                    ChestPresetData data = ChestPresetData.get(player.getServer());
                    RegistryAccess regs = player.level().registryAccess();
                    // The name is trimmed first, so " boss " and "boss" address the same preset
                    // for save, apply and delete.
                    String name = payload.presetName().trim();
                    switch (payload.action()) {
                        case 0 -> {
                            // Only saving rejects an empty name; apply and delete simply look the
                            // trimmed name up.
                            if (name.isEmpty()) {
                                player.sendSystemMessage(Component.literal("§cNom de preset vide."));
                                return;
                            }
                            if (player.level().getBlockEntity(payload.pos()) instanceof RewardChestBlockEntity be) {
                                // snapshotConfig uses the level's registry access to turn the
                                // chest's configuration into a tag, which is stored under the
                                // name.
                                data.put(name, be.snapshotConfig(regs));
                                player.sendSystemMessage(Component.literal(
                                        "§a[Donjon] Coffre sauvegardé sous « " + name + " »."));
                            }
                        }
                        case 1 -> {
                            // A null result means no preset by that name; this is reported before
                            // the block at pos is even checked.
                            CompoundTag tag = data.get(name);
                            if (tag == null) {
                                player.sendSystemMessage(Component.literal("§cPreset introuvable : " + name));
                                return;
                            }
                            if (player.level().getBlockEntity(payload.pos()) instanceof RewardChestBlockEntity be) {
                                // The chest gets a copy, so whatever applyConfig does with the tag
                                // cannot alter the preset kept in the store.
                                be.applyConfig(tag.copy(), regs);
                                player.sendSystemMessage(Component.literal(
                                        "§a[Donjon] Preset « " + name + " » appliqué au coffre."));
                            }
                        }
                        case 2 -> {
                            // Deleting needs no chest, because pos is not read here; the boolean
                            // from delete alone decides which reply is sent.
                            boolean removed = data.delete(name);
                            player.sendSystemMessage(Component.literal(removed
                                    ? "§a[Donjon] Preset supprimé : " + name : "§cPreset introuvable : " + name));
                        }
                        // Unknown action codes are ignored without a reply.
                        default -> { }
                    }
                }));

        // Client → serveur : inviter un joueur dans le groupe.
        registrar.playToServer(PartyInvitePayload.TYPE, PartyInvitePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    // Looks the target up among online players by name; an offline or misspelt
                    // name yields null.
                    ServerPlayer target = player.getServer().getPlayerList().getPlayerByName(payload.targetName());
                    if (target == null) {
                        player.sendSystemMessage(Component.literal("§c[Groupe] Joueur introuvable : " + payload.targetName()));
                        return;
                    }
                    // The self-invite check compares UUIDs rather than names.
                    if (target.getUUID().equals(player.getUUID())) {
                        player.sendSystemMessage(Component.literal("§c[Groupe] Vous ne pouvez pas vous inviter."));
                        return;
                    }
                    // PartyManager.invite returns the text shown to the inviter, whether the
                    // invite succeeded or not.
                    player.sendSystemMessage(Component.literal(PartyManager.invite(player, target)));
                }));

        // Client → serveur : réinitialiser l'instance en cours d'un joueur (son groupe).
        registrar.playToServer(ResetPlayerRunPayload.TYPE, ResetPlayerRunPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    if (!player.hasPermissions(2)) return;
                    MinecraftServer server = player.getServer();
                    ServerPlayer target = server.getPlayerList().getPlayerByName(payload.targetName());
                    if (target == null) {
                        player.sendSystemMessage(Component.literal(
                                "§c[Donjon] Joueur introuvable : " + payload.targetName()));
                        return;
                    }
                    // Noyau visé → reset borné à CE donjon uniquement. Sinon reset global.
                    UUID dungeonId = null;
                    // The reset is scoped only when the payload carries a non-null, non-zero
                    // position whose block is a core bound to a dungeon. BlockPos.ZERO therefore
                    // means "no core", and any failed check falls through to the global reset
                    // below.
                    if (payload.corePos() != null && !payload.corePos().equals(BlockPos.ZERO)
                            && player.level().getBlockEntity(payload.corePos())
                            instanceof DungeonCoreBlockEntity core && core.getDungeonId() != null) {
                        dungeonId = core.getDungeonId();
                    }
                    if (dungeonId != null) {
                        // Limits the reset to the target's instance of this one dungeon; false
                        // means the target has no active instance there.
                        boolean done = ActiveInstanceManager.resetPlayerInstanceForDungeon(
                                server, target.getUUID(), dungeonId);
                        player.sendSystemMessage(Component.literal(done
                                ? "§a[Donjon] Run de " + payload.targetName()
                                        + " réinitialisé pour le donjon lié à ce noyau (son groupe uniquement)."
                                : "§e[Donjon] " + payload.targetName() + " n'a aucune instance active pour ce donjon."));
                    } else {
                        // Without a bound core, the reset is not tied to any dungeon, and the
                        // returned flag picks the reply.
                        boolean done = ActiveInstanceManager.resetPlayerInstance(server, target.getUUID());
                        player.sendSystemMessage(Component.literal(done
                                ? "§a[Donjon] Run de " + payload.targetName() + " réinitialisé."
                                : "§e[Donjon] " + payload.targetName() + " n'a aucune instance active."));
                    }
                }));

        // Client → serveur : actions de groupe / vote d'exclusion (0 = lancer, 1 = oui, 2 = non).
        registrar.playToServer(PartyKickPayload.TYPE, PartyKickPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    // START opens a vote against the named player with the given reason. YES and
                    // NO cast the sender's ballot, so targetName and reason are not read for them.
                    String result = switch (payload.action()) {
                        case PartyKickPayload.START ->
                                PartyManager.startKickVote(player, payload.targetName(), payload.reason());
                        case PartyKickPayload.YES -> PartyManager.castKickVote(player, true);
                        case PartyKickPayload.NO -> PartyManager.castKickVote(player, false);
                        // An unknown action code still produces a reply, unlike the chest and
                        // objective handlers.
                        default -> "§cAction inconnue.";
                    };
                    player.sendSystemMessage(Component.literal(result));
                }));

        // Client → serveur : configuration des vagues du spawner.
        registrar.playToServer(SetSpawnerConfigPayload.TYPE, SetSpawnerConfigPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    if (!player.hasPermissions(2)) return;
                    if (player.level().getBlockEntity(payload.pos()) instanceof DungeonSpawnerBlockEntity be) {
                        // The four wave settings are written straight from the packet, in this
                        // order, before a single confirmation is sent.
                        be.setMobsPerWave(payload.mobsPerWave());
                        be.setWaveCount(payload.waveCount());
                        be.setWaveIntervalTicks(payload.waveIntervalTicks());
                        be.setSpawnRange(payload.spawnRange());
                        player.sendSystemMessage(Component.literal("§a[Donjon] Config du spawner mise à jour."));
                    }
                }));

        // Client → serveur : ajouter/retirer un mob de la liste du spawner.
        registrar.playToServer(SpawnerMobPayload.TYPE, SpawnerMobPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    if (!player.hasPermissions(2)) return;
                    if (player.level().getBlockEntity(payload.pos()) instanceof DungeonSpawnerBlockEntity be) {
                        if (payload.add()) {
                            // Only additions are checked with isValidMob; an unknown entity id is
                            // rejected before addMob is reached.
                            if (!DungeonSpawnerBlockEntity.isValidMob(payload.mobId())) {
                                player.sendSystemMessage(Component.literal(
                                        "§c[Donjon] Entité inconnue : « " + payload.mobId() + " »."));
                                return;
                            }
                            be.addMob(payload.mobId());
                            player.sendSystemMessage(Component.literal("§a[Donjon] Mob ajouté : " + payload.mobId()));
                        } else {
                            // Removal passes the id to removeMob as given and always sends the
                            // confirmation.
                            be.removeMob(payload.mobId());
                            player.sendSystemMessage(Component.literal("§a[Donjon] Mob retiré : " + payload.mobId()));
                        }
                    }
                }));

        // Client → serveur : modifier le nom / la description du donjon.
        registrar.playToServer(EditDungeonInfoPayload.TYPE, EditDungeonInfoPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    if (!player.hasPermissions(2)) return;
                    // Null when pos holds no dungeon core or the core is bound to no dungeon.
                    Dungeon dungeon = resolveDungeon(player, payload.corePos());
                    if (dungeon == null) {
                        player.sendSystemMessage(Component.literal("§c[Donjon] Aucun donjon lié à ce noyau."));
                        return;
                    }
                    // A blank name keeps the current one, but the description is always replaced,
                    // so sending an empty description clears it.
                    if (!payload.name().isBlank()) dungeon.setName(payload.name().trim());
                    dungeon.setDescription(payload.desc());
                    // The Dungeon came from DungeonData and was edited in place, so the store is
                    // marked dirty afterwards.
                    DungeonData.get(player.getServer()).markDirty();
                    player.sendSystemMessage(Component.literal("§a[Donjon] Informations mises à jour."));
                }));

        // Client → serveur : CRUD des objectifs du donjon.
        registrar.playToServer(EditObjectivePayload.TYPE, EditObjectivePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    if (!player.hasPermissions(2)) return;
                    Dungeon dungeon = resolveDungeon(player, payload.corePos());
                    if (dungeon == null) {
                        player.sendSystemMessage(Component.literal("§c[Donjon] Aucun donjon lié à ce noyau."));
                        return;
                    }
                    // The type is parsed before the switch but is only used by ADD and UPDATE.
                    Objective.Type type;
                    try {
                        // valueOf needs the exact constant name; "kill_boss" in lower case would
                        // throw.
                        type = Objective.Type.valueOf(payload.objType());
                    } catch (IllegalArgumentException ex) {
                        // Any unrecognised type name falls back to KILL_BOSS instead of rejecting
                        // the packet.
                        type = Objective.Type.KILL_BOSS;
                    }
                    switch (payload.action()) {
                        case EditObjectivePayload.ADD -> {
                            // addObjective takes only id and description; type, target and count
                            // are set on the returned objective just after.
                            Objective obj = dungeon.addObjective(payload.id(), payload.desc());
                            obj.setType(type);
                            obj.setTarget(payload.target());
                            obj.setCount(payload.count());
                            player.sendSystemMessage(Component.literal("§a[Donjon] Objectif ajouté : " + obj.id()));
                        }
                        case EditObjectivePayload.UPDATE -> {
                            // A null result means no objective has this id, and nothing is
                            // changed.
                            Objective obj = dungeon.objectiveById(payload.id());
                            if (obj == null) {
                                player.sendSystemMessage(Component.literal("§c[Donjon] Objectif introuvable."));
                                return;
                            }
                            obj.setDescription(payload.desc());
                            obj.setType(type);
                            obj.setTarget(payload.target());
                            obj.setCount(payload.count());
                            player.sendSystemMessage(Component.literal("§a[Donjon] Objectif modifié : " + obj.id()));
                        }
                        case EditObjectivePayload.DELETE -> {
                            // removed reports whether an objective with this id existed.
                            boolean removed = dungeon.removeObjective(payload.id());
                            player.sendSystemMessage(Component.literal(removed
                                    ? "§a[Donjon] Objectif supprimé : " + payload.id()
                                    : "§c[Donjon] Objectif introuvable."));
                        }
                        // Unknown actions return here, skipping both markDirty and the editor
                        // reopen below.
                        default -> { return; }
                    }
                    // Reached after ADD, UPDATE and DELETE, including a delete that found nothing;
                    // the early returns above skip it.
                    DungeonData.get(player.getServer()).markDirty();
                    // Reopens the objective editor so the player sees the list after this change.
                    DungeonService.openObjectiveEditor(player, payload.corePos()); // réouvre avec la liste à jour
                }));

        // Client → serveur : configuration du donjon (cooldown, re-verrouillage, durée, groupe, instance).
        registrar.playToServer(SetDungeonConfigPayload.TYPE, SetDungeonConfigPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) return;
                    if (!player.hasPermissions(2)) return;
                    Dungeon dungeon = resolveDungeon(player, payload.corePos());
                    if (dungeon == null) {
                        player.sendSystemMessage(Component.literal("§c[Donjon] Aucun donjon lié à ce noyau."));
                        return;
                    }
                    // Values below -1 are clamped to -1: -5 becomes -1, while 0 and 3 pass
                    // through.
                    dungeon.setResetCooldownHours(Math.max(-1, payload.cooldownHours()));
                    // -1 = global · 0 = off · 1 = on
                    int relock = payload.relock();
                    // Folds any relock code into three values: -7 becomes -1, 0 stays 0, and 5
                    // becomes 1.
                    dungeon.setRelockOnResetOverride(relock < 0 ? -1 : (relock == 0 ? 0 : 1));
                    // Same -1 floor as the cooldown: 0 and positive values pass unchanged.
                    dungeon.setMaxRunSecondsOverride(Math.max(-1, payload.maxRunSeconds()));
                    dungeon.setMaxGroupSizeOverride(Math.max(-1, payload.maxGroupSize()));
                    // Stored as sent, with no clamping, since it is a boolean.
                    dungeon.setInstanced(payload.instanced());
                    DungeonData.get(player.getServer()).markDirty();
                    player.sendSystemMessage(Component.literal("§a[Donjon] Configuration du donjon enregistrée."));
                    // Reopens the config screen so the player sees the clamped values that were
                    // actually stored.
                    DungeonService.openDungeonConfig(player, payload.corePos()); // réouvre avec l'état à jour
                }));
    }

    /** Le {@link Dungeon} lié au noyau à {@code pos}, ou {@code null}. */
    private static @Nullable Dungeon resolveDungeon(ServerPlayer player, BlockPos pos) {
        // The block must be a dungeon core bound to a dungeon id; otherwise the method returns
        // null without touching DungeonData.
        if (player.level().getBlockEntity(pos) instanceof DungeonCoreBlockEntity core
                && core.getDungeonId() != null) {
            // The bound id is looked up in the server-wide DungeonData, and whatever byId returns
            // is handed back to the caller.
            return DungeonData.get(player.getServer()).byId(core.getDungeonId());
        }
        return null;
    }
}
