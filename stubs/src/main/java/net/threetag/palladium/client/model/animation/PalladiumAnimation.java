// Stand-in for Palladium `net.threetag.palladium.client.model.animation.PalladiumAnimation`: a code-driven player pose layer, registered by id and applied by priority.
package net.threetag.palladium.client.model.animation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.threetag.palladium.util.Easing;

public abstract class PalladiumAnimation {
    private static final Map<ResourceLocation, PalladiumAnimation> REGISTRY = new LinkedHashMap<>();

    private final int priority;

    public PalladiumAnimation(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public abstract void animate(Builder builder, AbstractClientPlayer player, HumanoidModel<?> model, FirstPersonContext context, float partialTicks);

    public static void register(ResourceLocation id, PalladiumAnimation animation) {
        REGISTRY.put(id, animation);
    }

    /**
     * Runs every registered animation for this player (lowest priority first, so higher ones win)
     * and returns the resulting offsets/rotations per part (only parts something animated).
     */
    public static Map<PlayerModelPart, Pose> applyAll(AbstractClientPlayer player, HumanoidModel<?> model, boolean firstPerson, float partialTicks) {
        Builder builder = new Builder();
        List<PalladiumAnimation> animations = new ArrayList<>(REGISTRY.values());
        animations.sort(Comparator.comparingInt(PalladiumAnimation::getPriority));
        for (PalladiumAnimation animation : animations) {
            animation.animate(builder, player, model, new FirstPersonContext(firstPerson), partialTicks);
        }
        return builder.poses;
    }

    public enum PlayerModelPart {
        HEAD, CHEST, RIGHT_ARM, LEFT_ARM, RIGHT_LEG, LEFT_LEG
    }

    public record FirstPersonContext(boolean firstPerson) {
    }

    /** The blended result for one part: offsets and rotations (radians). */
    public static final class Pose {
        public float x, y, z, xRot, yRot, zRot;

        @Override
        public String toString() {
            return String.format("pos(%.2f, %.2f, %.2f) rot(%.1f, %.1f, %.1f)deg", x, y, z,
                    Math.toDegrees(xRot), Math.toDegrees(yRot), Math.toDegrees(zRot));
        }
    }

    public static final class Builder {
        private final Map<PlayerModelPart, Pose> poses = new EnumMap<>(PlayerModelPart.class);

        public PartAnimationData get(PlayerModelPart part) {
            return new PartAnimationData(poses.computeIfAbsent(part, p -> new Pose()));
        }
    }

    /** Targets for one part, blended into its pose by animate(easing, progress). */
    public static final class PartAnimationData {
        private final Pose pose;
        private Float x, y, z, xRot, yRot, zRot;

        PartAnimationData(Pose pose) {
            this.pose = pose;
        }

        public PartAnimationData setX(float x) {
            this.x = x;
            return this;
        }

        public PartAnimationData setY(float y) {
            this.y = y;
            return this;
        }

        public PartAnimationData setZ(float z) {
            this.z = z;
            return this;
        }

        public PartAnimationData setXRotShortest(float radians) {
            this.xRot = radians;
            return this;
        }

        public PartAnimationData setYRotShortest(float radians) {
            this.yRot = radians;
            return this;
        }

        public PartAnimationData setXRotShortestDegrees(float degrees) {
            return setXRotShortest((float) Math.toRadians(degrees));
        }

        public PartAnimationData setYRotShortestDegrees(float degrees) {
            return setYRotShortest((float) Math.toRadians(degrees));
        }

        public PartAnimationData setZRotShortestDegrees(float degrees) {
            this.zRot = (float) Math.toRadians(degrees);
            return this;
        }

        /** Blends the part toward the targets by the eased progress (rotations along the shortest way). */
        public PartAnimationData animate(Easing easing, float progress) {
            float t = easing.apply(progress);
            if (x != null) pose.x += (x - pose.x) * t;
            if (y != null) pose.y += (y - pose.y) * t;
            if (z != null) pose.z += (z - pose.z) * t;
            if (xRot != null) pose.xRot = shortest(pose.xRot, xRot, t);
            if (yRot != null) pose.yRot = shortest(pose.yRot, yRot, t);
            if (zRot != null) pose.zRot = shortest(pose.zRot, zRot, t);
            return this;
        }

        private static float shortest(float from, float to, float t) {
            double diff = (to - from) % (Math.PI * 2.0D);
            if (diff > Math.PI) diff -= Math.PI * 2.0D;
            if (diff < -Math.PI) diff += Math.PI * 2.0D;
            return (float) (from + diff * t);
        }
    }
}
