// Stand-in for Palladium `net.threetag.palladium.power.PowerManager`: the loaded powers (class path data/*/palladium/powers + world datapacks) and the entities' power handlers.
package net.threetag.palladium.power;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PowerManager {
    public static final Logger LOGGER = LoggerFactory.getLogger("palladium");
    private static final PowerManager INSTANCE = new PowerManager();
    // One map per side: the client copy of an entity may equal the server one (same id).
    private static final Map<Entity, PowerHandler> HANDLERS = new WeakHashMap<>();
    private static final Map<Entity, PowerHandler> CLIENT_HANDLERS = new WeakHashMap<>();

    private final Map<ResourceLocation, Power> powers = new LinkedHashMap<>();

    public static PowerManager getInstance(Level level) {
        return INSTANCE;
    }

    public Power getPower(ResourceLocation id) {
        return id == null ? null : powers.get(id);
    }

    /** Every living entity has a handler; other entities have none. */
    public static Optional<PowerHandler> getPowerHandler(Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            return Optional.empty();
        }
        Level level = entity.m_9236_();
        boolean client = level != null && level.f_46443_;
        PowerHandler handler = (client ? CLIENT_HANDLERS : HANDLERS).computeIfAbsent(entity, e -> new PowerHandler(living, client));
        handler.refresh();
        return Optional.of(handler);
    }

    /** Forgets the powers and every handler (a fresh boot). */
    public static void reset() {
        INSTANCE.powers.clear();
        HANDLERS.clear();
        CLIENT_HANDLERS.clear();
    }

    /**
     * (Re)loads the powers: first data/<ns>/palladium/powers/**.json on the class path, then each
     * datapack folder in order (a later file replaces an earlier one with the same id). Each goes
     * through Power.fromJSON(id, json).
     */
    public static void reload(List<Path> datapacks) {
        Map<ResourceLocation, JsonObject> found = scan("powers", datapacks);
        ItemPowers.load(scan("item_powers", datapacks));
        INSTANCE.powers.clear();
        for (Map.Entry<ResourceLocation, JsonObject> e : found.entrySet()) {
            try {
                INSTANCE.powers.put(e.getKey(), Power.fromJSON(e.getKey(), e.getValue()));
            } catch (RuntimeException ex) {
                LOGGER.error("Power {} could not be loaded", e.getKey(), ex);
            }
        }
        LOGGER.info("Loaded {} powers", INSTANCE.powers.size());
        // Holders made from the old definitions are rebuilt from the new ones, keeping their saved state.
        for (PowerHandler handler : new ArrayList<>(HANDLERS.values())) {
            handler.rebuild();
        }
        CLIENT_HANDLERS.clear();
    }

    /** data/<ns>/palladium/<kind>/**.json from the class path, then from each datapack folder. */
    private static Map<ResourceLocation, JsonObject> scan(String kind, List<Path> datapacks) {
        Map<ResourceLocation, JsonObject> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = PowerManager.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                scanUrl(roots.nextElement(), kind, found);
            }
        } catch (IOException e) {
            LOGGER.error("Could not scan the class path for {}", kind, e);
        }
        for (Path pack : datapacks) {
            scanDataFolder(pack.resolve("data"), kind, found);
        }
        return found;
    }

    private static void scanUrl(URL url, String kind, Map<ResourceLocation, JsonObject> found) throws IOException {
        if ("file".equals(url.getProtocol())) {
            try {
                scanDataFolder(Paths.get(url.toURI()), kind, found);
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        } else if ("jar".equals(url.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) url.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    String[] parts = entry.getName().split("/", 5);
                    if (!entry.isDirectory() && parts.length == 5 && parts[0].equals("data")
                            && parts[2].equals("palladium") && parts[3].equals(kind) && parts[4].endsWith(".json")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            read(parts[1], parts[4], in, found);
                        }
                    }
                }
            }
        }
    }

    private static void scanDataFolder(Path data, String kind, Map<ResourceLocation, JsonObject> found) {
        if (!Files.isDirectory(data)) {
            return;
        }
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : namespaces.sorted().toList()) {
                Path powers = ns.resolve("palladium").resolve(kind);
                if (!Files.isDirectory(powers)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(powers)) {
                    for (Path file : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                        String rel = powers.relativize(file).toString().replace('\\', '/');
                        try (InputStream in = Files.newInputStream(file)) {
                            read(ns.getFileName().toString(), rel, in, found);
                        }
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.error("Could not read powers under {}", data, e);
        }
    }

    private static void read(String namespace, String relative, InputStream in, Map<ResourceLocation, JsonObject> found) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, relative.substring(0, relative.length() - 5));
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            found.put(id, JsonParser.parseReader(reader).getAsJsonObject());
        } catch (Exception e) {
            LOGGER.error("Power file {} is not valid JSON", id, e);
        }
    }
}
