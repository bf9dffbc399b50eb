/*
 * Declares the mod's server-tunable dungeon settings as a NeoForge config spec, built once in a
 * static initializer. All six values sit under one "dungeon" section. Each numeric value is
 * clamped to a declared range, so code that reads it through its typed handle, such as
 * MAX_RUN_SECONDS.get(), never sees a value outside that range.
 */
package com.example.dungeonmod.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class DungeonConfig {

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.IntValue MAX_RUN_SECONDS;
    public static final ModConfigSpec.IntValue RESERVE_TIMEOUT_SECONDS;
    public static final ModConfigSpec.BooleanValue ANNOUNCE_OBJECTIVE_COMPLETE;
    public static final ModConfigSpec.BooleanValue RELOCK_ON_RESET;
    public static final ModConfigSpec.IntValue AUTO_RESET_COOLDOWN_HOURS;
    public static final ModConfigSpec.IntValue MAX_GROUP_SIZE;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // push opens the "dungeon" section, and every key defined until pop is nested under it,
        // for example dungeon.maxRunSeconds.
        b.comment("DungeonMod — instanced dungeon settings").push("dungeon");

        MAX_RUN_SECONDS = b
                .comment("Maximum duration of a dungeon run before it auto-resets (0 = no limit).")
                .defineInRange("maxRunSeconds", 3600, 0, Integer.MAX_VALUE);

        // The range starts at 10, so this timeout can never be set to zero or below.
        RESERVE_TIMEOUT_SECONDS = b
                .comment("If no player from the group is inside the dungeon for this long, the run is released.")
                .defineInRange("reserveTimeoutSeconds", 300, 10, Integer.MAX_VALUE);

        ANNOUNCE_OBJECTIVE_COMPLETE = b
                .comment("Broadcast a message to the group when the objective is completed.")
                .define("announceObjectiveComplete", true);

        RELOCK_ON_RESET = b
                .comment("Re-lock the reward chests when a dungeon run resets.")
                .define("relockOnReset", true);

        // The upper bound is 24 * 365 = 8760 hours, one year.
        AUTO_RESET_COOLDOWN_HOURS = b
                .comment("Default auto-reset cooldown (hours) after a dungeon was last reset.",
                        "When this much time has elapsed since the last reset, the dungeon",
                        "auto-resets again (relocks chests, clears per-player loot). 0 = disabled.",
                        "Admins can override per-dungeon with /dungeon resetcooldown.")
                .defineInRange("autoResetCooldownHours", 24, 0, 24 * 365);

        MAX_GROUP_SIZE = b
                .comment("Default maximum players per party allowed to enter a dungeon together.",
                        "0 = unlimited. Admins can override per-dungeon in the Core config GUI.")
                .defineInRange("maxGroupSize", 4, 0, 100);

        b.pop();
        // The spec is built only after every value is defined and the section popped, so it holds
        // all six entries.
        SPEC = b.build();
    }

    private DungeonConfig() {
    }
}
