// Stand-in for Minecraft `net.minecraft.locale.Language`: the current translation table (key -> text), by default
// read from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Unlike the real abstract class, this is a concrete, fixed map of translations, which has and
 * getOrDefault read.
 */
public class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");

    private static Language instance;

    private final Map<String, String> translations;

    public Language(Map<String, String> translations) {
        this.translations = Map.copyOf(translations);
    }

    /** The language in use (read from the class path on first use unless one was injected). */
    public static synchronized Language m_128107_() {
        // Built on the first call from the class-path files; the real class loads its default when
        // the class initializes.
        if (instance == null) instance = new Language(loadClassPath());
        return instance;
    }

    /** The text for {@code key}, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return translations.containsKey(key);
    }

    private static Map<String, String> loadClassPath() {
        Map<String, String> out = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Language.class.getClassLoader();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                for (URL file : langFiles(root)) {
                    try (InputStream in = file.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                            // Values are kept verbatim; the real loader also rewrites %d and %f
                            // style placeholders to %s.
                            if (entry.getValue().isJsonPrimitive()) out.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    } catch (RuntimeException | IOException e) {
                        System.err.println("[Language] skipping unreadable " + file + ": " + e);
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("[Language] cannot list class-path assets: " + e);
        }
        return out;
    }

    private static List<URL> langFiles(URL assetsRoot) throws IOException {
        List<URL> files = new ArrayList<>();
        if ("file".equals(assetsRoot.getProtocol())) {
            Path dir;
            try {
                dir = Path.of(assetsRoot.toURI());
            } catch (URISyntaxException e) {
                return files;
            }
            try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(dir)) {
                for (Path namespace : namespaces) {
                    Path lang = namespace.resolve("lang").resolve("en_us.json");
                    if (Files.isRegularFile(lang)) files.add(lang.toUri().toURL());
                }
            }
        } else if ("jar".equals(assetsRoot.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) assetsRoot.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                String base = assetsRoot.toString();
                base = base.substring(0, base.length() - "assets".length());
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (LANG_FILE.matcher(name).matches()) files.add(new URL(base + name));
                }
            }
        }
        return files;
    }
}
