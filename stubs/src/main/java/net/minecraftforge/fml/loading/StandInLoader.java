// Stand-in for Forge's mod loader (FML): finds the mod by its META-INF/mods.toml, scans its classes, constructs the
// @Mod class, registers its @Mod.EventBusSubscriber classes, and posts the registry, setup and client registration
// events on the mod bus.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import de.maxhenkel.voicechat.VoicechatHost;
import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;

import qouteall.imm_ptl.core.IPGlobal;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

public final class StandInLoader {
    private static final String MODS_TOML = "META-INF/mods.toml";
    private static final String MOD_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final String VOICE_PLUGIN_DESCRIPTOR = "Lde/maxhenkel/voicechat/api/ForgeVoicechatPlugin;";

    private static EventBus modBus;
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    private static final List<PreparableReloadListener> RELOAD_LISTENERS = new ArrayList<>();
    private static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERERS = new LinkedHashMap<>();
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYER_DEFINITIONS = new LinkedHashMap<>();
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemLike>> CREATIVE_TAB_CONTENTS = new LinkedHashMap<>();

    private StandInLoader() {
    }

    /**
     * Loads the mod on the class path, as Forge does on a client: finds it by its META-INF/mods.toml, scans the classes
     * beside that file, constructs the @Mod class, registers its subscribers, posts RegisterEvent for every registry,
     * EntityAttributeCreationEvent, RegisterKeyMappingsEvent, RegisterClientReloadListenersEvent, FMLClientSetupEvent,
     * RegisterColorHandlersEvent.Item, EntityRenderersEvent.RegisterLayerDefinitions / RegisterRenderers and
     * BuildCreativeModeTabContentsEvent; the client reads the results from the getters below and posts
     * EntityRenderersEvent.AddLayers with {@link #postModBus}. Returns the mod instance. Safe to call again (a fresh
     * boot: the buses start empty).
     */
    public static Object load() {
        reset();
        // The vanilla registries exist before any mod, so they get their RegisterEvent first.
        RegistryManager.registry(ForgeRegistries.Keys.ITEMS);
        RegistryManager.registry(ForgeRegistries.Keys.ENTITY_TYPES);
        Set<String> modIds = new TreeSet<>();
        List<Class<?>> candidates = scan(modIds);
        modIds.forEach(id -> net.minecraftforge.fml.ModList.setLoaded(id, true));
        Class<?> modClass = null;
        for (Class<?> type : candidates) {
            if (type.isAnnotationPresent(Mod.class) && modIds.contains(type.getAnnotation(Mod.class).value())) {
                if (modClass != null) {
                    throw new IllegalStateException("Two @Mod classes: " + modClass.getName() + ", " + type.getName());
                }
                modClass = type;
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No @Mod class for the mods " + modIds + " on the class path");
        }
        String modId = modClass.getAnnotation(Mod.class).value();

        Object modInstance;
        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modId, modBus));
        try {
            modInstance = modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing mod " + modId + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modClass.getName(), e);
        } finally {
            FMLJavaModLoadingContext.setCurrent(null);
        }

        for (Class<?> type : candidates) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)
                    || !(subscriber.modid().isEmpty() || subscriber.modid().equals(modId))) {
                continue;
            }
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }

        // Simple Voice Chat finds its plugins in the same scan data.
        for (Class<?> type : candidates) {
            if (type.isAnnotationPresent(ForgeVoicechatPlugin.class)) {
                try {
                    VoicechatHost.registerPlugin((VoicechatPlugin) type.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create voice chat plugin " + type.getName(), e);
                }
            }
        }

        postRegistries();
        modBus.post(new EntityAttributeCreationEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
            modBus.post(new RegisterClientReloadListenersEvent(RELOAD_LISTENERS));
            // Forge posts FMLCommonSetupEvent before the client setup event, and more lifecycle
            // events after it, but this loader posts none of those: only FMLClientSetupEvent, and
            // only on the client side.
            modBus.post(new FMLClientSetupEvent());
            // Forge also posts RegisterColorHandlersEvent.Block, but here only the item variant
            // goes out, and its handlers go into a fresh map that nothing keeps.
            modBus.post(new RegisterColorHandlersEvent.Item(new LinkedHashMap<>()));
            modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(LAYER_DEFINITIONS));
            modBus.post(new EntityRenderersEvent.RegisterRenderers(RENDERERS));
        }
        postCreativeTabs();
        return modInstance;
    }

    private static void reset() {
        if (MinecraftForge.EVENT_BUS instanceof EventBus bus) {
            bus.clear();
        } else {
            MinecraftForge.EVENT_BUS = new EventBus("forge");
        }
        modBus = new EventBus("mod");
        KEY_MAPPINGS.clear();
        RELOAD_LISTENERS.clear();
        RENDERERS.clear();
        LAYER_DEFINITIONS.clear();
        CREATIVE_TAB_CONTENTS.clear();
        DefaultAttributes.reset();
        // The other stand-in mods' state starts fresh too.
        IPGlobal.reset();
        CuriosApi.reset();
        CuriosRendererRegistry.reset();
        VoicechatHost.reset();
        net.threetag.palladium.PalladiumHost.reset();
        RegistryManager.resetMissing();
    }

    /** One RegisterEvent per registry; a registry first named while handling one (e.g. Palladium's abilities) gets its own next. */
    private static void postRegistries() {
        // Forge creates mod registries in NewRegistryEvent before any RegisterEvent, but this
        // loader posts no NewRegistryEvent and instead repeats passes until one pass posts nothing
        // new.
        Set<ResourceLocation> posted = new HashSet<>();
        boolean more = true;
        while (more) {
            more = false;
            for (ForgeRegistry<?> registry : RegistryManager.registries()) {
                if (posted.add(registry.getRegistryKey().m_135782_())) {
                    modBus.post(new RegisterEvent(registry.getRegistryKey()));
                    more = true;
                }
            }
        }
    }

    private static void postCreativeTabs() {
        // Forge posts BuildCreativeModeTabContentsEvent for every creative tab, vanilla ones
        // included, but here it goes only to one fixed vanilla tab and to the tabs in the creative
        // tab registry, once during load.
        List<ResourceKey<CreativeModeTab>> tabs = new ArrayList<>();
        tabs.add(CreativeModeTabs.f_256797_);
        for (ResourceLocation id : RegistryManager.registry(Registries.f_279569_).getKeys()) {
            tabs.add(ResourceKey.m_135785_(Registries.f_279569_, id));
        }
        for (ResourceKey<CreativeModeTab> tab : tabs) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
            modBus.post(event);
            CREATIVE_TAB_CONTENTS.put(tab, event.getEntries());
        }
    }

    /**
     * Each META-INF/mods.toml on the class path adds its [[mods]] modIds, and the classes of the root or jar holding it
     * whose bytes name @Mod, @Mod.EventBusSubscriber or @ForgeVoicechatPlugin are returned (read without loading the
     * others, as Forge's scan does).
     */
    private static List<Class<?>> scan(Set<String> modIds) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = StandInLoader.class.getClassLoader();
        }
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> tomls = loader.getResources(MODS_TOML);
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                try (InputStream in = toml.openStream()) {
                    readModIds(new String(in.readAllBytes(), StandardCharsets.UTF_8), modIds);
                }
                if ("file".equals(toml.getProtocol())) {
                    scanDirectory(Paths.get(toml.toURI()).getParent().getParent(), names);
                } else if ("jar".equals(toml.getProtocol())) {
                    scanJar(Paths.get(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI()), names);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                System.err.println("[loader] skipped " + name + ": " + e);
            }
        }
        return classes;
    }

    /** The modId of each [[mods]] table (a dependency's modId sits under [[dependencies.ID]] instead). */
    private static void readModIds(String toml, Set<String> modIds) {
        boolean mods = false;
        for (String line : toml.split("\\R")) {
            line = line.trim();
            if (line.startsWith("[")) {
                mods = line.equals("[[mods]]");
            } else if (mods && line.matches("modId\\s*=.*")) {
                // Forge reads mods.toml with a TOML parser, but here a modId line under [[mods]]
                // is taken as the text between its first and last double quote.
                modIds.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
            }
        }
    }

    private static void scanDirectory(Path root, Set<String> names) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                if (namesModAnnotation(Files.readAllBytes(file))) {
                    addClass(root.relativize(file).toString().replace(java.io.File.separatorChar, '/'), names);
                }
            }
        }
    }

    private static void scanJar(Path jarPath, Set<String> names) throws IOException {
        try (JarFile jar = new JarFile(jarPath.toFile())) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                if (entry.getName().endsWith(".class")) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        if (namesModAnnotation(in.readAllBytes())) {
                            addClass(entry.getName(), names);
                        }
                    }
                }
            }
        }
    }

    private static void addClass(String path, Set<String> names) {
        names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
    }

    /**
     * Forge reads class annotations from parsed scan data, but this check only searches the raw
     * bytes for the descriptor strings, so any class whose bytes hold one of them, even for a
     * reason other than carrying that annotation, is returned.
     */
    private static boolean namesModAnnotation(byte[] classBytes) {
        String text = new String(classBytes, StandardCharsets.ISO_8859_1);
        return text.contains(MOD_DESCRIPTOR) || text.contains(SUBSCRIBER_DESCRIPTOR) || text.contains(VOICE_PLUGIN_DESCRIPTOR);
    }

    /** Posts an event on the mod bus (the client posts EntityRenderersEvent.AddLayers here); true when canceled. */
    public static boolean postModBus(Event event) {
        return modBus.post(event);
    }

    public static List<KeyMapping> keyMappings() {
        return Collections.unmodifiableList(KEY_MAPPINGS);
    }

    public static List<PreparableReloadListener> clientReloadListeners() {
        return Collections.unmodifiableList(RELOAD_LISTENERS);
    }

    public static Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers() {
        return Collections.unmodifiableMap(RENDERERS);
    }

    public static Map<ModelLayerLocation, Supplier<LayerDefinition>> layerDefinitions() {
        return Collections.unmodifiableMap(LAYER_DEFINITIONS);
    }

    public static Map<ResourceKey<CreativeModeTab>, List<ItemLike>> creativeTabContents() {
        return Collections.unmodifiableMap(CREATIVE_TAB_CONTENTS);
    }
}
