// Stand-in for Minecraft `net.minecraft.network.syncher.EntityDataSerializers`: the serializer kinds the mod's synced data uses.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/**
 * Only these kinds exist here, and none writes or reads bytes as Minecraft's do.
 */
public class EntityDataSerializers {
    /** Integer values. */
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {};
    /** Float values. */
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() {};
    /** String values. */
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() {};
    /** Block states. */
    public static final EntityDataSerializer<BlockState> f_135034_ = new EntityDataSerializer<>() {};
    /** Boolean values. */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {};
    /** Optional UUIDs. */
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>() {};
    /** Compound tags (copied, tags are mutable). */
    public static final EntityDataSerializer<CompoundTag> f_135042_ = new EntityDataSerializer<>() {
        @Override
        public CompoundTag copy(CompoundTag value) {
            return value == null ? null : value.m_6426_();
        }
    };
    /** Long values. */
    public static final EntityDataSerializer<Long> f_244073_ = new EntityDataSerializer<>() {};
    /** Vectors (copied, vectors are mutable). */
    public static final EntityDataSerializer<Vector3f> f_268676_ = new EntityDataSerializer<>() {
        @Override
        public Vector3f copy(Vector3f value) {
            return value == null ? null : new Vector3f(value);
        }
    };
}
