// Stand-in for Forge's Mixin service (FML's `MixinServiceModLauncher` role): tells the real Mixin library how this
// host finds classes and bytecode (the app class loader), which side runs (CLIENT: one client+server process), and
// hands over the Mixin transformer that the agent runs on every class the app class loader defines.
package net.minecraftforge.fml.loading.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformer;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * Serves the real Mixin library from the system class loader and returns itself for the class,
 * bytecode, transformer and tracker roles. When Mixin offers internals, only the first transformer
 * factory is used, and the transformer it builds is what the agent later fetches through
 * transformer(). getClassNode parses the class file found as a resource, whatever runTransformers
 * says, and throws ClassNotFoundException if the file is missing. The agent calls markLoaded for
 * each class it sees defined, so isClassLoaded can answer. Both markLoaded and
 * registerInvalidClass store dotted names, so slash and dot forms match. There are no other
 * transformers, the class path is empty and there is no audit trail.
 */
public class StandInMixinService extends MixinServiceAbstract
        implements IClassProvider, IClassBytecodeProvider, ITransformerProvider, IClassTracker {
    public static final String NAME = "StandInLoader";

    /** The transformer made from the factory Mixin offers during its start-up (one per process). */
    private static volatile IMixinTransformer transformer;
    /** Names (dotted) of the classes the agent has seen defined, for Mixin's "loaded too early" check. */
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    private static final Set<String> INVALID = ConcurrentHashMap.newKeySet();

    private final ContainerHandleVirtual primary = new ContainerHandleVirtual(NAME);

    static IMixinTransformer transformer() {
        return transformer;
    }

    static void markLoaded(String dottedName) {
        LOADED.add(dottedName);
    }

    static boolean isInvalid(String dottedName) {
        return INVALID.contains(dottedName);
    }

    private static ClassLoader loader() {
        return ClassLoader.getSystemClassLoader();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory && transformer == null) {
            transformer = factory.createTransformer();
        }
        super.offer(internal);
    }

    @Override
    public CompatibilityLevel getMinCompatibilityLevel() {
        return CompatibilityLevel.JAVA_8;
    }

    @Override
    public CompatibilityLevel getMaxCompatibilityLevel() {
        return CompatibilityLevel.JAVA_17;
    }

    @Override
    protected ILogger createLogger(String name) {
        return new StandInMixinLogger(name);
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return this;
    }

    @Override
    public IClassTracker getClassTracker() {
        return this;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    /** The one service agent: it names the side. */
    @Override
    public Collection<String> getPlatformAgents() {
        return List.of(StandInPlatformAgent.class.getName());
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return primary;
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return loader().getResourceAsStream(name);
    }

    // ---- IClassProvider ----

    @Override
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader());
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, StandInMixinService.class.getClassLoader());
    }

    // ---- IClassBytecodeProvider: the untransformed class file from the class path ----

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        String resource = name.replace('.', '/') + ".class";
        try (InputStream in = loader().getResourceAsStream(resource)) {
            if (in == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, readerFlags);
            return node;
        }
    }

    // ---- ITransformerProvider: no other transformers in this host ----

    @Override
    public Collection<ITransformer> getTransformers() {
        return Collections.emptyList();
    }

    @Override
    public Collection<ITransformer> getDelegatedTransformers() {
        return Collections.emptyList();
    }

    @Override
    public void addTransformerExclusion(String name) {
    }

    // ---- IClassTracker ----

    @Override
    public void registerInvalidClass(String className) {
        INVALID.add(className.replace('/', '.'));
    }

    @Override
    public boolean isClassLoaded(String className) {
        return LOADED.contains(className.replace('/', '.'));
    }

    @Override
    public String getClassRestrictions(String className) {
        return "";
    }
}
