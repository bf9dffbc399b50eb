/*
 * Holds the latest live party, cooldown and status strings in static volatile fields that screens
 * read instead of their menu snapshot while hasData is true.
 */
package com.example.dungeonmod.client;

/** Client-side snapshot of live party/cooldown/status data shown on the Core screen. */
public final class LiveInfo {
    private LiveInfo() {}

    public static volatile String partyText = "";
    public static volatile String cooldownText = "";
    public static volatile String statusText = "";
    public static volatile boolean hasData = false;

    public static void update(String party, String cooldown, String status) {
        partyText = party;
        cooldownText = cooldown;
        statusText = status;
        // hasData is written last, so a reader that sees it true also sees the three new strings.
        hasData = true;
    }

    public static void clear() {
        hasData = false;
        partyText = "";
        cooldownText = "";
        statusText = "";
    }
}
