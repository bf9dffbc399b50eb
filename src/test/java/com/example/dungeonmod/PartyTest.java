/*
 * Tests parties on one shared server with a dungeon core placed at CORE. A client player creates
 * the party, invites and starts kicks through the core screen; votes and acceptances go through
 * PartyManager or the server menu; invites are also sent as network payloads. press drives the
 * core menu for players without a client, and in these tests button 22 accepts an invite and 21
 * leaves the party.
 */
package com.example.dungeonmod;

import static com.example.dungeonmod.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.dungeonmod.network.PartyInvitePayload;
import com.example.dungeonmod.registry.ModRegistries;
import com.example.dungeonmod.service.PartyManager;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PartyTest {
    @TempDir static Path world;
    static MinecraftServer server;
    /**
     * Every press and screen opening uses this one core; it is placed once in up.
     */
    static final BlockPos CORE = new BlockPos(3, 64, 3);

    @BeforeAll
    static void up() {
        server = start(world);
        place(server.overworld(), CORE, ModRegistries.DUNGEON_CORE.get());
    }

    @AfterAll
    static void down() { server.stop(); }

    /** A core button pressed by a player without a client: the server menu gets the click. */
    private static String press(ServerPlayer p, int id) {
        // Using the core opens its menu on the server, so the button click that follows goes to
        // that menu.
        use(p, CORE, false);
        p.containerMenu.clickMenuButton(p, id);
        return lastChat(p);
    }

    /** Filters the open invite (h 200) or kick (h 220) screen's list by the name and clicks the first row. */
    private static void pick(String name, int h, int rowTop) {
        // Typing into the first text box filters the list down to the matching name.
        type(box(0), name);
        // Clicks the horizontal center of the first row: panel top (height - h) / 2 plus rowTop
        // plus 5. For the invite screen that is the top plus 55.
        screen().mouseClicked(screen().width / 2.0, (screen().height - h) / 2 + rowTop + 5, 0);
    }

    @Test
    void j15_parties() {
        ServerPlayer lea = joinClient(server, "Lea", 0), ben = join(server, "Ben", 0), cid = join(server, "Cid", 0);
        use(lea, CORE, false);
        click("Créer groupe");
        assertTrue(lastChat(lea).startsWith("§a[Groupe] Groupe créé !"), lastChat(lea));
        // Each invite is made from a fresh invite screen and accepted by the invited player before
        // the next one.
        for (ServerPlayer p : new ServerPlayer[] {ben, cid}) {
            click("Inviter");
            // The invite list leaves out the leader's own name.
            assertFalse(texts().toString().contains("Lea"), texts().toString());
            pick(p.getGameProfile().getName(), 200, 50);
            assertEquals("§a[Groupe] Invitation envoyée à " + p.getGameProfile().getName() + ".", lastChat(lea));
            assertEquals("§a[Groupe] Vous avez rejoint le groupe.", press(p, 22));
        }
        use(lea, CORE, false);
        // The party line lists the leader first with a star, then the members in join order.
        assertTrue(texts().contains("§dGroupe : §r§6★Lea§r, §fBen, §fCid"), texts().toString());

        click("Exclure");
        // The kick filter is matched with lower-case "cid" against the member's name.
        pick("cid", 220, 48);
        click("Raison : Troll");
        click("Lancer le vote");
        // The starter's vote counts as one of the 2 voters, the members other than the target.
        assertEquals("§e[Groupe] Vote enregistré (1/2 pour).", lastChat(lea));
        // The second yes reaches 2/2, so the target is removed and told the reason in lower case.
        assertEquals("§a[Groupe] Joueur exclu.", PartyManager.castKickVote(ben, true));
        assertEquals("§c[Groupe] Vous avez été exclu du groupe (raison : troll).", lastChat(cid));
        assertNull(PartyManager.partyOf(cid.getUUID()));

        // When the leader leaves, the whole party is dissolved and the remaining member is told
        // why.
        click("Quitter");
        assertEquals("§a[Groupe] Groupe dissous.", lastChat(lea));
        assertEquals("§e[Groupe] Le groupe a été dissous (le chef est parti).", lastChat(ben));
        assertNull(PartyManager.partyOf(ben.getUUID()));
    }

    @Test
    void kickVoteNeedsAValidReasonAndNonTargetVotersAndFailsOnAnyNo() {
        ServerPlayer a = join(server, "Ann", 0), b = join(server, "Bert", 0), c = join(server, "Carl", 0);
        PartyManager.invite(a, b);
        PartyManager.invite(a, c);
        PartyManager.accept(b);
        PartyManager.accept(c);
        // Only afk or troll are accepted as reasons; "spam" is refused before any vote starts.
        assertEquals("§c[Groupe] Raison invalide (afk ou troll).", PartyManager.startKickVote(a, "Carl", "spam"));
        // " AFK " is accepted, so the reason is trimmed and matched regardless of case.
        assertEquals("§e[Groupe] Vote enregistré (1/2 pour).", PartyManager.startKickVote(a, "Carl", " AFK "));
        // The target is refused a vote.
        assertEquals("§c[Groupe] La cible ne peut pas voter.", PartyManager.castKickVote(c, true));
        // A single no ends the vote as rejected, and the target stays in the party.
        assertEquals("§a[Groupe] Vote rejeté.", PartyManager.castKickVote(b, false));
        assertTrue(PartyManager.partyOf(a.getUUID()).isMember(c.getUUID()));
        // Once rejected, no vote is pending.
        assertEquals("§e[Groupe] Aucun vote en cours.", PartyManager.castKickVote(b, true));
    }

    @Test
    void inviteRefusesSelfAndUnknownAndAMemberLeavingKeepsTheParty() {
        ServerPlayer me = joinClient(server, "Mia", 0), nia = join(server, "Nia", 0);
        // The payload goes from the client player, who is refused inviting themselves.
        PacketDistributor.sendToServer(new PartyInvitePayload("Mia"));
        assertEquals("§c[Groupe] Vous ne pouvez pas vous inviter.", lastChat(me));
        PacketDistributor.sendToServer(new PartyInvitePayload("Nobody"));
        assertEquals("§c[Groupe] Joueur introuvable : Nobody", lastChat(me));
        assertNull(PartyManager.partyOf(me.getUUID()));
        // After the refusals, a valid invite is accepted through menu button 22.
        PacketDistributor.sendToServer(new PartyInvitePayload("Nia"));
        assertEquals("§a[Groupe] Vous avez rejoint le groupe.", press(nia, 22));
        // A member leaving through button 21 leaves the leader's party in place with one member.
        assertEquals("§a[Groupe] Vous avez quitté le groupe.", press(nia, 21));
        assertEquals("§e[Groupe] Nia a quitté le groupe.", lastChat(me));
        assertEquals(1, PartyManager.partyOf(me.getUUID()).size());
    }
}
