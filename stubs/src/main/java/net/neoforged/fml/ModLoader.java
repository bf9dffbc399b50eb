// Stand-in for the host (Minecraft 1.21.1 / NeoForge 21.1): not the real class.
package net.neoforged.fml;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;

/**
 * The loader's part: finds each mod by its META-INF/neoforge.mods.toml, builds its mod bus, constructs
 * its @Mod class, registers its @EventBusSubscriber classes on the bus they name, then fires
 * registration in the game's order and, with a client, the client's registration events.
 */
public final class ModLoader {
    /**
     * Works in one synchronous pass on the first load call and posts no construction or setup
     * lifecycle events, which the game's loader dispatches to mods in parallel stages.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    private static Dist dist;

    private ModLoader() {}

    public static synchronized void load(Dist side) {
        if (dist != null) return;
        dist = side;
        Bootstrap.bootStrap();
        if (Boolean.getBoolean("standin.easy_npc")) {
            // Stand-in of the easy_npc mod: loaded, with one NPC entity type for its presets.
            ModList.get().add(new ModContainer("easy_npc", null));
            EntityType.register(ResourceLocation.fromNamespaceAndPath("easy_npc", "humanoid"), Mob::new, MobCategory.CREATURE, 20);
        }
        try {
            Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) loadModFile(tomls.nextElement());
        } catch (Exception e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        // Only these five registries get a RegisterEvent; the game posts one for every registry,
        // so registrations into any other registry are never run here.
        postToMods(new RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK));
        postToMods(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        postToMods(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE));
        postToMods(new RegisterEvent(Registries.MENU, BuiltInRegistries.MENU));
        postToMods(new RegisterEvent(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB));
        postToMods(new RegisterPayloadHandlersEvent());
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        for (ModContainer m : ModList.get().getMods()) namespaces.add(m.getModId());
        Language.inject(Language.loadFrom(namespaces));
        if (side == Dist.CLIENT) Minecraft.init();
    }

    /** Posts an event to every mod's own bus. */
    public static void postToMods(Event event) {
        for (ModContainer m : ModList.get().getMods()) {
            if (m.getEventBus() != null) m.getEventBus().post(event);
        }
    }

    private static void loadModFile(URL toml) throws Exception {
        Config config;
        try (InputStream in = toml.openStream()) {
            config = TomlFormat.instance().createParser().parse(in);
        }
        String url = toml.toString();
        URL root = new URL(url.substring(0, url.length() - "META-INF/neoforge.mods.toml".length()));
        List<Class<?>> classes = scanClasses(root);
        List<Config> mods = config.get("mods");
        for (Config modInfo : mods) {
            String modId = modInfo.get("modId");
            IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            ModContainer container = new ModContainer(modId, modBus);
            ModList.get().add(container);
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    // Needs a public constructor taking exactly an IEventBus then a ModContainer,
                    // or getConstructor throws; the game's loader also accepts constructors with a
                    // subset of these or a Dist, in any order.
                    Constructor<?> ctor = c.getConstructor(IEventBus.class, ModContainer.class);
                    ctor.newInstance(modBus, container);
                }
            }
            for (Class<?> c : classes) {
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                if (sub == null || !sub.modid().equals(modId) || !Arrays.asList(sub.value()).contains(dist)) continue;
                (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            }
            LOGGER.info("Loaded mod {}", modId);
        }
    }

    /** The classes under a classpath root, loaded without running their static initialisers. */
    private static List<Class<?>> scanClasses(URL root) throws Exception {
        Map<String, Class<?>> classes = new LinkedHashMap<>();
        ClassLoader loader = ModLoader.class.getClassLoader();
        for (String n : listFiles(root, ".class")) {
            if (n.endsWith("module-info.class") || n.endsWith("package-info.class")) continue;
            String className = n.substring(0, n.length() - ".class".length()).replace('/', '.');
            // Loads each class to read its annotations, so a class whose superclass or interfaces
            // cannot be found fails loading; the game reads annotations from bytecode instead.
            classes.put(className, Class.forName(className, false, loader));
        }
        return new ArrayList<>(classes.values());
    }

    /** The paths, relative to a classpath folder in a jar or on disk, of the files under it with the suffix. */
    public static List<String> listFiles(URL dir, String suffix) throws Exception {
        List<String> names = new ArrayList<>();
        if (dir.getProtocol().equals("jar")) {
            JarURLConnection jar = (JarURLConnection) dir.openConnection();
            String prefix = jar.getEntryName() == null ? "" : jar.getEntryName();
            jar.getJarFile().stream().map(JarEntry::getName).filter(n -> n.startsWith(prefix) && n.endsWith(suffix))
                    .forEach(n -> names.add(n.substring(prefix.length())));
        } else {
            Path base = Paths.get(dir.toURI());
            try (Stream<Path> files = Files.walk(base)) {
                files.filter(f -> f.toString().endsWith(suffix))
                        .forEach(f -> names.add(base.relativize(f).toString().replace('\\', '/')));
            }
        }
        return names;
    }
}
