/*
 * Keeps player groups, pending invites and at most one kick vote per group in static maps, and
 * returns chat-formatted status strings for the caller to show. PARTIES and PLAYER_PARTY are
 * updated together in each mutation, so partyOf resolves a player to their current group. An
 * invite records the party id for the target, and accept later checks it against the existing
 * parties, the target's membership and the size limit. A kick vote is created by startKickVote,
 * changed by castKickVote and resolved in evaluate, which removes the target from both membership
 * maps once every other member has voted yes.
 */
package com.example.dungeonmod.service;

import com.example.dungeonmod.config.DungeonConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Manages player groups, invites and kick votes. */
public final class PartyManager {
    private PartyManager() {}

    /**
     * A party exists only while its id is a key here; removing the entry disbands it.
     */
    private static final Map<UUID, Party> PARTIES = new HashMap<>(); // partyId -> party
    /**
     * Reverse index read by partyOf; it must hold exactly the members of each party in PARTIES, or
     * partyOf would return a party the player is not in, or null for a member.
     */
    private static final Map<UUID, UUID> PLAYER_PARTY = new HashMap<>(); // player -> partyId
    // pending invites: invitedPlayer -> partyId
    private static final Map<UUID, UUID> INVITES = new HashMap<>();

    // -- queries --------------------------------------------------------------

    @Nullable
    public static Party partyOf(UUID player) {
        // A player with no entry, or whose id points to a removed party, yields null.
        UUID partyId = PLAYER_PARTY.get(player);
        return partyId == null ? null : PARTIES.get(partyId);
    }

    /** Reservation key shared by all members (party id, or the player id for solo). */
    public static UUID reservationIdFor(UUID player) {
        // Solo players use their own UUID as the key, and onlineMembersOf accepts either kind of
        // key.
        Party party = partyOf(player);
        return party != null ? party.id() : player;
    }

    /** Online members of the party with this id (or the player with this id if there is no such party). */
    public static List<ServerPlayer> onlineMembersOf(MinecraftServer server, UUID partyId) {
        List<ServerPlayer> result = new ArrayList<>();
        // An id that is not a party is treated as a player UUID, so a solo key from
        // reservationIdFor resolves to that one player; offline players are skipped in both
        // branches.
        Party party = PARTIES.get(partyId);
        if (party != null) {
            for (UUID member : party.members()) {
                ServerPlayer sp = server.getPlayerList().getPlayer(member);
                if (sp != null) result.add(sp);
            }
        } else {
            ServerPlayer sp = server.getPlayerList().getPlayer(partyId);
            if (sp != null) result.add(sp);
        }
        return result;
    }

    // -- mutations ------------------------------------------------------------

    public static String createParty(ServerPlayer leader) {
        // A player belongs to at most one party; without this check a second party would overwrite
        // their PLAYER_PARTY entry.
        if (partyOf(leader.getUUID()) != null) {
            return "§e[Groupe] Vous êtes déjà dans un groupe. Quittez-le d'abord (/dungeon party leave).";
        }
        UUID id = UUID.randomUUID();
        Party party = new Party(id, leader.getUUID());
        PARTIES.put(id, party);
        PLAYER_PARTY.put(leader.getUUID(), id);
        return "§a[Groupe] Groupe créé ! Invitez des joueurs avec /dungeon party invite <joueur>.";
    }

    /** The inviter creates the party (implicitly) if needed; only the leader can invite. */
    public static String invite(ServerPlayer inviter, ServerPlayer target) {
        Party party = partyOf(inviter.getUUID());
        if (party == null) {
            // The create message is discarded; after this the inviter is the leader, so the leader
            // check below passes.
            createParty(inviter);
            party = partyOf(inviter.getUUID());
        }
        if (party == null) return "§c[Groupe] Impossible de créer le groupe.";
        if (!party.leader().equals(inviter.getUUID())) {
            return "§c[Groupe] Seul le chef du groupe peut inviter.";
        }
        // Checked before the general membership test below so a member of the inviter's own party
        // gets the more specific message.
        if (party.isMember(target.getUUID())) {
            return "§e[Groupe] " + target.getGameProfile().getName() + " est déjà dans le groupe.";
        }
        if (partyOf(target.getUUID()) != null) {
            return "§e[Groupe] " + target.getGameProfile().getName() + " est déjà dans un autre groupe.";
        }
        // One pending invite per target: a later invite from any leader replaces the earlier one.
        // The size limit is not checked here but on accept.
        INVITES.put(target.getUUID(), party.id());
        target.sendSystemMessage(Component.literal("§a[Groupe] "
                + inviter.getGameProfile().getName()
                + " vous invite ! Tapez §f/dungeon party accept §apour rejoindre."));
        return "§a[Groupe] Invitation envoyée à " + target.getGameProfile().getName() + ".";
    }

    public static String accept(ServerPlayer player) {
        // The invite is removed before any check, so a failed accept (party gone, already grouped,
        // party full) still consumes it and a new invite is needed.
        UUID partyId = INVITES.remove(player.getUUID());
        if (partyId == null) return "§e[Groupe] Aucune invitation en attente.";
        Party party = PARTIES.get(partyId);
        if (party == null) return "§c[Groupe] Ce groupe n'existe plus.";
        // Covers a player who created or joined another party after being invited.
        if (partyOf(player.getUUID()) != null) return "§e[Groupe] Vous êtes déjà dans un groupe.";
        int maxSize = DungeonConfig.MAX_GROUP_SIZE.get();
        // A maximum of zero or less means no limit. Example: with a maximum of 4, a party of 4
        // gives 4 >= 4 and refuses the join, while a party of 3 accepts it.
        if (maxSize > 0 && party.size() >= maxSize) {
            return "§c[Groupe] Le groupe a atteint la taille maximale (" + maxSize + ").";
        }
        party.add(player.getUUID());
        PLAYER_PARTY.put(player.getUUID(), partyId);
        broadcast(player.getServer(), party, "§a[Groupe] "
                + player.getGameProfile().getName() + " a rejoint le groupe !");
        return "§a[Groupe] Vous avez rejoint le groupe.";
    }

    public static String leave(ServerPlayer player) {
        Party party = partyOf(player.getUUID());
        if (party == null) return "§e[Groupe] Vous n'êtes dans aucun groupe.";
        MinecraftServer server = player.getServer();
        // A leaving leader disbands the party instead of passing leadership on.
        if (party.leader().equals(player.getUUID())) {
            // Leader leaves: disband the party.
            broadcast(server, party, "§e[Groupe] Le groupe a été dissous (le chef est parti).");
            // Runs after the broadcast so members still resolve to the party when it is sent;
            // every member's reverse entry is then dropped so none of them points at the removed
            // party.
            for (UUID member : new ArrayList<>(party.members())) {
                PLAYER_PARTY.remove(member);
            }
            PARTIES.remove(party.id());
            return "§a[Groupe] Groupe dissous.";
        }
        // Removed from both maps before the broadcast, so only the remaining members get the
        // notice.
        party.remove(player.getUUID());
        PLAYER_PARTY.remove(player.getUUID());
        broadcast(server, party, "§e[Groupe] " + player.getGameProfile().getName() + " a quitté le groupe.");
        return "§a[Groupe] Vous avez quitté le groupe.";
    }

    /** Names of members, for info display. */
    public static String describe(MinecraftServer server, UUID player) {
        Party party = partyOf(player);
        if (party == null) return "§7Solo";
        StringBuilder sb = new StringBuilder();
        // Joins names in members() order with commas; the leader is marked with a gold star and a
        // formatting reset, the others are shown in white.
        for (UUID member : party.members()) {
            ServerPlayer sp = server.getPlayerList().getPlayer(member);
            // Offline members are shown as the first 8 characters of their UUID string.
            String name = sp != null ? sp.getGameProfile().getName()
                    : member.toString().substring(0, 8);
            if (sb.length() > 0) sb.append(", ");
            if (member.equals(party.leader())) sb.append("§6★").append(name).append("§r");
            else sb.append("§f").append(name);
        }
        return sb.toString();
    }

    /**
     * Only online members receive the message; nothing is kept for offline ones.
     */
    public static void broadcast(MinecraftServer server, Party party, String message) {
        for (UUID member : party.members()) {
            ServerPlayer sp = server.getPlayerList().getPlayer(member);
            if (sp != null) sp.sendSystemMessage(Component.literal(message));
        }
    }

    /**
     * Membership and any running kick vote are left as they are, so a member who logs out still
     * counts as a voter whose yes is needed.
     */
    public static void onLogout(UUID player) {
        // Drop any pending invite; the party itself is kept.
        INVITES.remove(player);
    }

    // -- kick vote ------------------------------------------------------------

    private static final class KickVote {
        /**
         * Only the two vote sets change after creation; castKickVote keeps them disjoint.
         */
        final UUID partyId, target; final String reason; final UUID starter;
        final Set<UUID> yes = new HashSet<>(), no = new HashSet<>();
        /**
         * The starter counts as a yes from the moment the vote is created.
         */
        KickVote(UUID p, UUID t, String r, UUID s) { partyId = p; target = t; reason = r; starter = s; yes.add(s); }
    }
    /**
     * At most one vote per party, keyed by party id; an entry is removed only when evaluate
     * rejects or completes it.
     */
    private static final Map<UUID, KickVote> VOTES = new HashMap<>(); // partyId -> vote

    public static String startKickVote(ServerPlayer caller, String targetName, String reason) {
        Party party = partyOf(caller.getUUID());
        if (party == null) return "§e[Groupe] Vous n'êtes dans aucun groupe.";
        if (VOTES.containsKey(party.id())) return "§e[Groupe] Un vote est déjà en cours.";
        // The reason is trimmed and lowercased, so " AFK " is accepted and stored as "afk"; a null
        // reason becomes empty and is rejected.
        String r = reason == null ? "" : reason.trim().toLowerCase();
        if (!r.equals("afk") && !r.equals("troll")) return "§c[Groupe] Raison invalide (afk ou troll).";
        MinecraftServer server = caller.getServer();
        ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);
        // The target is looked up by name among online players, so an offline member cannot be
        // named here.
        if (target == null || !party.isMember(target.getUUID())) return "§c[Groupe] Cible introuvable dans le groupe.";
        if (target.getUUID().equals(caller.getUUID())) return "§c[Groupe] Vous ne pouvez pas vous exclure.";

        // Stored before evaluation because evaluate may resolve and remove it at once.
        KickVote vote = new KickVote(party.id(), target.getUUID(), r, caller.getUUID());
        VOTES.put(party.id(), vote);
        broadcast(server, party, "§e[Groupe] §f" + caller.getGameProfile().getName()
                + " §epropose d'exclure §f" + target.getGameProfile().getName()
                + " §e(raison : " + r + "). Votez dans le Noyau (Exclure → Voter).");
        // Evaluated straight away since the starter's yes may already be unanimous: in a
        // two-member party the only voter besides the target is the starter, so the target is
        // excluded immediately.
        return evaluate(server, party, vote);
    }

    public static String castKickVote(ServerPlayer caller, boolean yes) {
        Party party = partyOf(caller.getUUID());
        if (party == null) return "§e[Groupe] Vous n'êtes dans aucun groupe.";
        KickVote vote = VOTES.get(party.id());
        if (vote == null) return "§e[Groupe] Aucun vote en cours.";
        if (caller.getUUID().equals(vote.target)) return "§c[Groupe] La cible ne peut pas voter.";
        // Changing a vote moves the caller from one set to the other; voting the same way twice
        // changes nothing.
        if (yes) { vote.yes.add(caller.getUUID()); vote.no.remove(caller.getUUID()); }
        else { vote.no.add(caller.getUUID()); vote.yes.remove(caller.getUUID()); }
        return evaluate(caller.getServer(), party, vote);
    }

    /** Exclude only on unanimous YES from all non-target members; any NO rejects. */
    private static String evaluate(MinecraftServer server, Party party, KickVote vote) {
        // Voters are recomputed on each call as the current members minus the target, so a member
        // who left no longer has to vote.
        Set<UUID> voters = new HashSet<>(party.members());
        voters.remove(vote.target);
        // A single no rejects and removes the whole vote, however many yes votes there are.
        if (!vote.no.isEmpty()) {
            VOTES.remove(party.id());
            broadcast(server, party, "§a[Groupe] Vote d'exclusion rejeté.");
            return "§a[Groupe] Vote rejeté.";
        }
        // Example: members A (starter), B and target C give voters {A, B}; at start yes is {A} so
        // the vote waits, and B's yes makes it {A, B}, which excludes C.
        if (vote.yes.containsAll(voters)) {
            VOTES.remove(party.id());
            // Looked up before removal only for the name; if the target is offline a generic name
            // is broadcast and no direct message is sent.
            ServerPlayer t = server.getPlayerList().getPlayer(vote.target);
            // Removed from both maps before the broadcast, so the target gets only the separate
            // message below.
            party.remove(vote.target);
            PLAYER_PARTY.remove(vote.target);
            broadcast(server, party, "§c[Groupe] §f" + (t != null ? t.getGameProfile().getName() : "Un joueur")
                    + " §ca été exclu du groupe (raison : " + vote.reason + ").");
            if (t != null) {
                t.sendSystemMessage(Component.literal(
                        "§c[Groupe] Vous avez été exclu du groupe (raison : " + vote.reason + ")."));
            }
            return "§a[Groupe] Joueur exclu.";
        }
        // Counts only current voters, so with voters {A, B} and only A for, the reply shows 1/2.
        int yesCount = 0;
        for (UUID v : voters) if (vote.yes.contains(v)) yesCount++;
        return "§e[Groupe] Vote enregistré (" + yesCount + "/" + voters.size() + " pour).";
    }

    /** Current vote info for the Noyau: "name|reason" or null if none. */
    @Nullable
    public static String voteInfo(MinecraftServer server, UUID caller) {
        Party party = partyOf(caller);
        if (party == null) return null;
        KickVote vote = VOTES.get(party.id());
        if (vote == null) return null;
        ServerPlayer t = server.getPlayerList().getPlayer(vote.target);
        // Encoded as name, a pipe, then the reason; a target named Bob with reason troll gives
        // "Bob|troll", and an offline target shows "?" as the name.
        return (t != null ? t.getGameProfile().getName() : "?") + "|" + vote.reason;
    }
}
