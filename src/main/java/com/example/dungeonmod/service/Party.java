package com.example.dungeonmod.service;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Un groupe de joueurs : son chef et ses membres, dans l'ordre d'arrivée (chef en premier). */
public class Party {
    private final UUID id;
    private final UUID leader;
    private final List<UUID> members = new ArrayList<>();

    public Party(UUID id, UUID leader) {
        this.id = id;
        this.leader = leader;
        this.members.add(leader);
    }

    public UUID id() { return id; }
    public UUID leader() { return leader; }
    public List<UUID> members() { return members; }
    public int size() { return members.size(); }
    public boolean isMember(UUID player) { return members.contains(player); }

    /** Adding a player who is already a member changes nothing. */
    public void add(UUID player) {
        if (!members.contains(player)) members.add(player);
    }

    public void remove(UUID player) { members.remove(player); }
}
