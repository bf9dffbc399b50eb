package com.example.dungeonmod.integration;

import com.example.dungeonmod.DungeonMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Intégration runtime avec « easy_npc », sans dépendance de compilation :
 * les presets sont lus sur le disque via NbtIo / TagParser puis l'entité est
 * créée par Entity.load.
 *
 * Si easy_npc est absent, aucune NPC n'est spawnée.
 */
public final class EasyNpcIntegration {

    public static final String MODID = "easy_npc";

    private EasyNpcIntegration() {}

    public static boolean isAvailable() {
        // ModList.get() is checked for null before it is used, so this reports false when the mod
        // list isn't available.
        return ModList.get() != null && ModList.get().isLoaded(MODID);
    }

    /**
     * Liste les presets world disponibles sur le disque : on scanne plusieurs racines
     * possibles, on s'arrête à la première qui en contient, et on déduplique.
     * Les noms sont nettoyés (extension .npc.snbt / .npc.nbt retirée).
     */
    public static List<String> listWorldPresets(MinecraftServer server) {
        List<String> out = new ArrayList<>();
        if (!isAvailable()) return out;

        Path root = server.getWorldPath(LevelResource.ROOT);
        List<Path> candidates = new ArrayList<>();
        candidates.add(root.resolve("easy_npc"));
        candidates.add(root.resolve("data").resolve("easy_npc"));
        // The world root is walked last, up to 8 levels deep, so presets anywhere in the world
        // folder can match.
        candidates.add(root);

        Set<String> seen = new LinkedHashSet<>();
        for (Path dir : candidates) {
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> walk = Files.walk(dir, 8)) {
                walk.filter(Files::isRegularFile).forEach(p -> {
                    // Suffixes are matched case-insensitively, but the listed name keeps its
                    // original case. Deduplication is case-sensitive, so "Garde" and "garde" are
                    // both listed.
                    String fn = p.getFileName().toString().toLowerCase(Locale.ROOT);
                    if (fn.endsWith(".npc.snbt") || fn.endsWith(".npc.nbt")) {
                        seen.add(stripExt(p.getFileName().toString()));
                    }
                });
            } catch (IOException ignored) {}
            // Stops at the first root that yields any preset, so names found only under later
            // roots are not listed.
            if (!seen.isEmpty()) break;
        }
        out.addAll(seen);
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    private static String stripExt(String f) {
        String lc = f.toLowerCase(Locale.ROOT);
        // "Garde.NPC.snbt" becomes "Garde", keeping the case of the part before the extension.
        if (lc.endsWith(".npc.snbt")) return f.substring(0, f.length() - ".npc.snbt".length());
        if (lc.endsWith(".npc.nbt"))  return f.substring(0, f.length() - ".npc.nbt".length());
        return f;
    }

    /**
     * Low-level: trouve le preset par nom, le parse en CompoundTag et spawn l'entité
     * dont le type est donné par l'« id » du tag.
     */
    public static boolean spawnWorldPreset(ServerLevel level, BlockPos pos, String name) {
        if (!isAvailable()) return false;
        MinecraftServer server = level.getServer();
        if (server == null) return false;

        Path file = findPresetFile(server, name);
        if (file == null) {
            DungeonMod.LOGGER.warn("[DungeonMod] EasyNPC preset introuvable sur le disque : {}", name);
            return false;
        }

        CompoundTag tag = readPresetTag(file);
        if (tag == null) {
            DungeonMod.LOGGER.warn("[DungeonMod] Impossible de lire le preset EasyNPC : {}", file);
            return false;
        }

        CompoundTag inner = tag;
        // The entity tag may be wrapped under "Entity" or "data".
        if (!tag.contains("id") && tag.contains("Entity")) {
            inner = tag.getCompound("Entity");
        } else if (!tag.contains("id") && tag.contains("data")) {
            inner = tag.getCompound("data");
        }
        // An absent key reads as an empty string, so the next check covers a missing id.
        String id = inner.getString("id");
        if (id.isEmpty()) {
            DungeonMod.LOGGER.warn("[DungeonMod] Preset EasyNPC sans 'id' d'entité (clés: {}) : {}",
                    tag.getAllKeys(), file);
            return false;
        }

        Optional<EntityType<?>> opt = EntityType.byString(id);
        if (opt.isEmpty()) {
            DungeonMod.LOGGER.warn("[DungeonMod] Type d'entité EasyNPC inconnu : {}", id);
            return false;
        }

        try {
            Entity ent = opt.get().create(level);
            if (ent == null) return false;
            // load runs first because it would otherwise overwrite the new UUID and position set
            // below.
            ent.load(inner);
            // Nouvel UUID pour ne pas réutiliser celui enregistré dans le preset.
            ent.setUUID(UUID.randomUUID());
            // The entity is centred on the block and one block above it. Pos (10, 64, -3) gives
            // (10.5, 65.0, -2.5), with random yaw and zero pitch.
            ent.moveTo(pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D, level.random.nextFloat() * 360f, 0f);
            if (ent instanceof Mob m) {
                m.finalizeSpawn(level, level.getCurrentDifficultyAt(pos),
                        MobSpawnType.SPAWNER, null);
            }
            level.addFreshEntity(ent);
            return true;
        } catch (Exception e) {
            DungeonMod.LOGGER.warn("[DungeonMod] Échec du spawn du NPC EasyNPC '{}': {}", name, e.toString());
            return false;
        }
    }

    /** Lit un fichier SNBT en texte brut ou un NBT compressé (gzip), sinon non compressé.
     *  Renvoie null si aucun format ne fonctionne. */
    @Nullable
    private static CompoundTag readPresetTag(Path file) {
        String lc = file.getFileName().toString().toLowerCase(Locale.ROOT);
        try {
            // The format is picked only from the file name. Anything not ending in ".snbt" is
            // tried as gzip NBT first.
            if (lc.endsWith(".snbt")) {
                // SNBT en clair
                return TagParser.parseTag(Files.readString(file));
            }
            // If the SNBT parse or the gzip read fails, the catch below retries as uncompressed
            // binary NBT.
            return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (Exception e) {
            // En cas d'échec, retente une lecture non compressée puis avale l'erreur.
            try {
                return NbtIo.read(file);
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    @Nullable
    private static Path findPresetFile(MinecraftServer server, String wantedName) {
        Path root = server.getWorldPath(LevelResource.ROOT);
        List<Path> candidates = new ArrayList<>();
        candidates.add(root.resolve("easy_npc"));
        candidates.add(root.resolve("data").resolve("easy_npc"));
        candidates.add(root);

        for (Path dir : candidates) {
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> walk = Files.walk(dir, 8)) {
                // The name is compared case-insensitively, and the first hit in walk order wins.
                // Unlike listWorldPresets, the search continues into later roots, so it can find
                // names the list does not show.
                Optional<Path> hit = walk.filter(Files::isRegularFile)
                        .filter(p -> {
                            String base = p.getFileName().toString();
                            return stripExt(base).equalsIgnoreCase(wantedName)
                                    && (base.toLowerCase(Locale.ROOT).endsWith(".npc.snbt")
                                        || base.toLowerCase(Locale.ROOT).endsWith(".npc.nbt"));
                        })
                        .findFirst();
                if (hit.isPresent()) return hit.get();
            } catch (IOException ignored) {}
        }
        return null;
    }

    /** Indique si l'entrée porte le préfixe « npc: » d'un preset easy_npc. */
    public static boolean isNpcEntry(String entry) {
        // The prefix check is case-sensitive.
        return entry != null && entry.startsWith("npc:");
    }

    /** Retourne le nom du preset sans préfixe (« npc:Garde » → « Garde »). */
    public static String presetNameOf(String entry) {
        // Entries without the prefix, including null, are returned unchanged.
        return isNpcEntry(entry) ? entry.substring("npc:".length()) : entry;
    }

    /** Renvoie l'entrée « npc:xxx » correspondant au preset. */
    public static String entryFor(String presetName) {
        // No existing prefix is stripped, so "npc:x" becomes "npc:npc:x".
        return "npc:" + presetName;
    }
}
