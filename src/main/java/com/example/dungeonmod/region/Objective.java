package com.example.dungeonmod.region;

import net.minecraft.nbt.CompoundTag;

/**
 * Un objectif de donjon. Une region peut compter PLUSIEURS objectifs
 * (liste {@link Dungeon#objectives()}), chacun avec sa description, son type de
 * validation et l'etat de progression. L'identifiant ({@link #id()}) sert
 * a referencer l'objectif.
 *
 * Types : {@link Type#KILL_BOSS} (mob precis), {@link Type#KILL_COUNT}
 * (quantite d'un mob), {@link Type#MANUAL} (declenche par l'admin).
 */
public class Objective {

    /** Mode de validation de l'objectif. */
    public enum Type { KILL_BOSS, KILL_COUNT, MANUAL }

    private String id;             // "principal" par defaut, sinon genere
    private String description;

    private Type type = Type.KILL_BOSS;
    private String target = "minecraft:wither"; // entity id (boss ou mob a tuer)
    private int count = 1;            // KILL_COUNT : nombre requis
    private boolean done = false;
    private int progress = 0;         // KILL_COUNT : morts comptees

    public Objective(String id, String description) {
        this.id = id == null ? "" : id;
        this.description = description == null ? "" : description;
    }

    /** Constructeur vide, reserve a la deserialisation. */
    private Objective() {}

    public String id() { return id; }
    public void setId(String id) { this.id = id == null ? "" : id; }
    public String description() { return description; }
    public void setDescription(String d) { this.description = d == null ? "" : d; }
    public Type type() { return type; }
    public void setType(Type type) { this.type = type; }
    public String target() { return target; }
    public void setTarget(String t) { this.target = t == null ? "" : t; }
    public int count() { return count; }
    /**
     * Count stays at least 1 and progress at least 0. load() clamps count the same way.
     */
    public void setCount(int c) { this.count = Math.max(1, c); }
    public boolean done() { return done; }
    public void setDone(boolean done) { this.done = done; }
    public int progress() { return progress; }
    public void setProgress(int p) { this.progress = Math.max(0, p); }

    /** Rearme l'objectif pour une nouvelle run : non accompli, progression remise a zero. */
    public void resetRun() { this.done = false; this.progress = 0; }

    /** Description lisible de l'objectif. */
    public String summary() {
        // The switch expression must cover every Type, so adding a Type requires a new case here.
        return switch (type) {
            case KILL_BOSS -> "Tuer le boss (" + shortId(target) + ")";
            case KILL_COUNT -> "Tuer " + count + "x " + shortId(target);
            case MANUAL -> "Manuel (déclenché par l'admin)";
        };
    }

    private static String shortId(String full) {
        int i = full.indexOf(':');
        // Drops the namespace, so "minecraft:wither" gives "wither". Text without a colon is
        // returned whole.
        return i >= 0 ? full.substring(i + 1) : full;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putString("id", id);
        t.putString("desc", description);
        t.putString("type", type.name());
        t.putString("target", target);
        t.putInt("count", count);
        t.putBoolean("done", done);
        t.putInt("progress", progress);
        return t;
    }

    public static Objective load(CompoundTag t) {
        // Missing keys come back as the NBT getter defaults. An unknown type name falls back to
        // KILL_BOSS.
        Objective o = new Objective();
        o.id = t.getString("id");
        o.description = t.getString("desc");
        try { o.type = Type.valueOf(t.getString("type")); } catch (IllegalArgumentException ignored) { o.type = Type.KILL_BOSS; }
        o.target = t.getString("target");
        o.count = Math.max(1, t.getInt("count"));
        o.done = t.getBoolean("done");
        o.progress = t.getInt("progress");
        return o;
    }
}
