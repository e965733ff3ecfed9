// Stand-in for Forge's Mixin launch (FML's ModLauncher transformation service): a java agent
// (`-javaagent:strangearts-stubs-1.0.0.jar`) that starts the real Mixin library with the host's service, adds the
// mods' mixin configs (the agent argument, as a development run's --mixin.config, else the `MixinConfigs` manifest
// entry of each jar on the class path), goes to the DEFAULT phase as launchers do, starts MixinExtras, and runs the
// Mixin transformer on every class the app class loader defines.
package net.minecraftforge.fml.loading.mixin;

import java.io.InputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Manifest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class StandInMixinAgent {
    /** Packages never woven: the JDK, the Mixin and ASM libraries, the host's own Mixin plumbing, test tooling. */
    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/objectweb/asm/", "org/spongepowered/",
        "com/llamalad7/mixinextras/", "com/google/", "org/slf4j/", "org/junit/", "org/opentest4j/",
        "org/apiguardian/", "org/apache/maven/", "net/minecraftforge/fml/loading/mixin/"
    };

    private static final List<String> CONFIGS = new ArrayList<>();
    private static volatile boolean started;

    private StandInMixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) {
        start(args, instrumentation);
    }

    public static void agentmain(String args, Instrumentation instrumentation) {
        start(args, instrumentation);
    }

    /** Whether the agent started Mixin in this process. */
    public static boolean started() {
        return started;
    }

    /** The mixin configs added at start-up. */
    public static List<String> configs() {
        return List.copyOf(CONFIGS);
    }

    private static synchronized void start(String args, Instrumentation instrumentation) {
        if (started) return;
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        System.setProperty("mixin.bootstrapService", StandInMixinBootstrap.class.getName());

        MixinBootstrap.init();
        MixinExtrasBootstrap.init();

        ClassLoader loader = ClassLoader.getSystemClassLoader();
        for (String config : findConfigs(args, loader)) {
            if (loader.getResource(config) == null) {
                System.err.println("[mixin] config " + config + " is not on the class path; skipped");
                continue;
            }
            Mixins.addConfiguration(config);
            CONFIGS.add(config);
        }

        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);

        IMixinTransformer transformer = StandInMixinService.transformer();
        if (transformer == null) throw new IllegalStateException("Mixin offered no transformer factory");
        // Classes already defined are never woven, since retransformation is off. When started
        // through agentmain, classes loaded before it stay as they were, whereas Forge's class
        // loader passes every game class through the transformer.
        instrumentation.addTransformer(new Weaver(transformer, loader), false);
        started = true;

        String side = MixinEnvironment.getCurrentEnvironment().getSide().name();
        for (String config : CONFIGS) {
            System.out.println("[mixin] applied config " + config + " (" + countMixins(config, side, loader)
                + " mixins, side " + side + ")");
        }
    }

    /** The agent argument (comma-separated) if given, else the MixinConfigs manifest entries. */
    private static Set<String> findConfigs(String args, ClassLoader loader) {
        Set<String> configs = new LinkedHashSet<>();
        if (args != null && !args.isBlank()) {
            for (String name : args.split(",")) if (!name.isBlank()) configs.add(name.trim());
            return configs;
        }
        try {
            Enumeration<URL> manifests = loader.getResources("META-INF/MANIFEST.MF");
            while (manifests.hasMoreElements()) {
                try (InputStream in = manifests.nextElement().openStream()) {
                    String value = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                    if (value == null) continue;
                    for (String name : value.split(",")) if (!name.isBlank()) configs.add(name.trim());
                }
            }
        } catch (java.io.IOException e) {
            System.err.println("[mixin] could not read the class path's manifests: " + e);
        }
        return configs;
    }

    /** How many mixins the config lists for this side (`mixins`, plus `client` or `server`). */
    private static int countMixins(String config, String side, ClassLoader loader) {
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream(config), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            int count = size(json.get("mixins"));
            if ("CLIENT".equals(side)) count += size(json.get("client"));
            if ("SERVER".equals(side)) count += size(json.get("server"));
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    private static int size(JsonElement list) {
        return list != null && list.isJsonArray() ? list.getAsJsonArray().size() : 0;
    }

    /** MixinEnvironment.gotoPhase is package-private; launchers reach it by reflection. */
    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method method = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            method.setAccessible(true);
            method.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("could not move Mixin to phase " + phase, e);
        }
    }

    /** Runs the Mixin transformer on each class the app class loader defines (first definition only). */
    private static final class Weaver implements ClassFileTransformer {
        private final IMixinTransformer transformer;
        private final ClassLoader appLoader;

        Weaver(IMixinTransformer transformer, ClassLoader appLoader) {
            this.transformer = transformer;
            this.appLoader = appLoader;
        }

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                                ProtectionDomain protectionDomain, byte[] classfileBuffer) {
            if (className == null || classBeingRedefined != null || loader != appLoader) return null;
            for (String prefix : SKIPPED) if (className.startsWith(prefix)) return null;
            String name = className.replace('/', '.');
            StandInMixinService.markLoaded(name);
            // Here a weaving error only drops the class's mixins. Under Forge's launcher, a failed
            // mixin from a required config fails the class load.
            try {
                byte[] woven = transformer.transformClassBytes(name, name, classfileBuffer);
                return woven == classfileBuffer ? null : woven;
            } catch (Throwable t) {
                // A JVM agent's exception is dropped silently; say it, so a failed mixin is not missed (Mixin has
                // logged the cause above). The class then loads as it is, without any of its mixins.
                Throwable cause = t;
                while (cause.getCause() != null) cause = cause.getCause();
                System.err.println("[mixin] could not weave " + name + ", loaded without its mixins: " + cause.getMessage());
                return null;
            }
        }
    }
}
