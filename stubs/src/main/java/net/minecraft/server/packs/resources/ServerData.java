// Stand-in for the server's data resources (the resource manager a server reloads its data from): the data/ folders of
// the mods on the class path, then the world's datapack folders; the loaders of the stand-in mods read their JSON here.
package net.minecraft.server.packs.resources;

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
import java.util.Enumeration;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ServerData {
    private static final Logger LOGGER = LoggerFactory.getLogger("minecraft");

    private ServerData() {
    }

    /**
     * Each data/<ns>/<dir>/**.json (dir e.g. "palladium/powers"), first from the class path, then from each datapack
     * folder in order, as (ns:relative path without .json, its JSON object); a file that is not a JSON object is logged
     * and skipped. Whether a later file with the same id replaces or adds to an earlier one is the reader's choice.
     */
    public static void forEachJson(String dir, List<Path> datapacks, BiConsumer<ResourceLocation, JsonObject> sink) {
        try {
            Enumeration<URL> roots = ServerData.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                scanUrl(roots.nextElement(), dir, sink);
            }
        } catch (IOException e) {
            LOGGER.error("Could not scan the class path for {}", dir, e);
        }
        for (Path pack : datapacks) {
            scanDataFolder(pack.resolve("data"), dir, sink);
        }
    }

    private static void scanUrl(URL url, String dir, BiConsumer<ResourceLocation, JsonObject> sink) throws IOException {
        if ("file".equals(url.getProtocol())) {
            try {
                scanDataFolder(Paths.get(url.toURI()), dir, sink);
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
                    String[] parts = entry.getName().split("/", 3);
                    if (!entry.isDirectory() && parts.length == 3 && parts[0].equals("data")
                            && parts[2].startsWith(dir + "/") && parts[2].endsWith(".json")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            read(parts[1], parts[2].substring(dir.length() + 1), in, sink);
                        }
                    }
                }
            }
        }
    }

    private static void scanDataFolder(Path data, String dir, BiConsumer<ResourceLocation, JsonObject> sink) {
        if (!Files.isDirectory(data)) {
            return;
        }
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : namespaces.sorted().toList()) {
                Path folder = ns.resolve(dir);
                if (!Files.isDirectory(folder)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(folder)) {
                    for (Path file : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                        String rel = folder.relativize(file).toString().replace('\\', '/');
                        try (InputStream in = Files.newInputStream(file)) {
                            read(ns.getFileName().toString(), rel, in, sink);
                        }
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.error("Could not read {} under {}", dir, data, e);
        }
    }

    private static void read(String namespace, String relative, InputStream in, BiConsumer<ResourceLocation, JsonObject> sink) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, relative.substring(0, relative.length() - 5));
        JsonObject json;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            LOGGER.error("Data file {} is not valid JSON", id, e);
            return;
        }
        sink.accept(id, json);
    }
}
