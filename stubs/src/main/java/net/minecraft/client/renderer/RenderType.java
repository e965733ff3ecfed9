// Stand-in for Minecraft `net.minecraft.client.renderer.RenderType`: a named render state (format, mode, state shards) that buffers are keyed by.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/**
 * In this stub render types and state shards are only names and records: types made by m_173215_
 * get empty setup and clear hooks, and shards carry no setup or clear code, whereas the game's
 * shards switch the render state around each draw.
 */
public class RenderType {
    // State shards (RenderStateShard constants in the game), reached by subclasses.
    /** shader: RENDERTYPE_ENERGY_SWIRL-like shader used for constructs */
    protected static final StateShard f_173091_ = new StateShard("shader_energy_swirl");
    /** shader: RENDERTYPE_LIGHTNING shader */
    protected static final StateShard f_173104_ = new StateShard("shader_lightning");
    /** transparency: LIGHTNING (additive) */
    protected static final StateShard f_110136_ = new StateShard("lightning_transparency");
    /** transparency: TRANSLUCENT */
    protected static final StateShard f_110139_ = new StateShard("translucent_transparency");
    /** cull: NO_CULL */
    protected static final StateShard f_110110_ = new StateShard("no_cull");
    /** write mask: COLOR_DEPTH_WRITE */
    protected static final StateShard f_110114_ = new StateShard("color_depth_write");
    /** write mask: COLOR_WRITE */
    protected static final StateShard f_110115_ = new StateShard("color_write");
    /** output: WEATHER_TARGET */
    protected static final StateShard f_110127_ = new StateShard("weather_target");

    private static final Map<String, RenderType> CACHE = new HashMap<>();

    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;
    private final Runnable setupState;
    private final Runnable clearState;
    private CompositeState state;

    /**
     * bufferSize is dropped in this stub, where the game's RenderType keeps it as the size of that
     * type's buffer.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.format = format;
        this.mode = mode;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    /** create: a render type from a composite state */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        RenderType type = new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
        type.state = state;
        return type;
    }

    private static RenderType cached(String name, ResourceLocation texture, boolean sorted) {
        String key = texture == null ? name : name + "[" + texture + "]";
        // Every cached type here gets the same vertex format, affectsCrumbling true and a state
        // holding only the texture and outline true; in the game, eyes and lightning do not affect
        // crumbling, lightning uses a position-colour format, eyes and lightning have no outline,
        // and each type sets its shader, transparency and other shards.
        return CACHE.computeIfAbsent(key, k -> m_173215_(k, DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256,
                true, sorted, new CompositeState(texture == null ? null : texture.toString(), null, null, null, null, null, true)));
    }

    /** entityCutoutNoCull */
    public static RenderType m_110458_(ResourceLocation texture) {
        return cached("entity_cutout_no_cull", texture, false);
    }

    /** entityTranslucent */
    public static RenderType m_110473_(ResourceLocation texture) {
        return cached("entity_translucent", texture, true);
    }

    /** eyes */
    public static RenderType m_110488_(ResourceLocation texture) {
        return cached("eyes", texture, true);
    }

    /** lightning */
    public static RenderType m_110502_() {
        return cached("lightning", null, true);
    }

    /** entityTranslucentEmissive */
    public static RenderType m_234338_(ResourceLocation texture) {
        return cached("entity_translucent_emissive", texture, true);
    }

    public String name() {
        return name;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    /** Runs the state setup and clear hooks around a draw (the stand-in draws nothing). */
    public void draw() {
        setupState.run();
        clearState.run();
    }

    @Override
    public String toString() {
        return "RenderType[" + name + ", " + format + ", " + mode
                + ", crumbling=" + affectsCrumbling + ", sorted=" + sortOnUpload + "]";
    }

    /** One render state setting, known by its name. */
    protected static final class StateShard {
        final String name;

        StateShard(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** The set of state shards a render type draws with. */
    public static final class CompositeState {
        final String texture;
        final StateShard shader;
        final StateShard transparency;
        final StateShard cull;
        final StateShard writeMask;
        final StateShard output;
        final boolean outline;

        CompositeState(String texture, StateShard shader, StateShard transparency, StateShard cull,
                StateShard writeMask, StateShard output, boolean outline) {
            this.texture = texture;
            this.shader = shader;
            this.transparency = transparency;
            this.cull = cull;
            this.writeMask = writeMask;
            this.output = output;
            this.outline = outline;
        }

        /** builder */
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        @Override
        public String toString() {
            return "texture=" + texture + " shader=" + shader + " transparency=" + transparency + " cull=" + cull
                    + " write=" + writeMask + " output=" + output + " outline=" + outline;
        }

        public static final class CompositeStateBuilder {
            private StateShard shader;
            private StateShard transparency;
            private StateShard cull;
            private StateShard writeMask;
            private StateShard output;

            /** setShaderState */
            public CompositeStateBuilder m_173292_(StateShard shard) {
                shader = shard;
                return this;
            }

            /** setTransparencyState */
            public CompositeStateBuilder m_110685_(StateShard shard) {
                transparency = shard;
                return this;
            }

            /** setCullState */
            public CompositeStateBuilder m_110661_(StateShard shard) {
                cull = shard;
                return this;
            }

            /** setWriteMaskState */
            public CompositeStateBuilder m_110687_(StateShard shard) {
                writeMask = shard;
                return this;
            }

            /** setOutputState */
            public CompositeStateBuilder m_110675_(StateShard shard) {
                output = shard;
                return this;
            }

            /** createCompositeState(outline) */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(null, shader, transparency, cull, writeMask, output, outline);
            }
        }
    }
}
