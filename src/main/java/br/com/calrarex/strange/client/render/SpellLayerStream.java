package br.com.calrarex.strange.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

/**
 * A reusable recording of position-colour vertices for one render layer: filled, then flushed
 * into the real buffer as often as needed until {@link #reset()}.
 */
public final class SpellLayerStream extends SpellMesh {
    /** Replays the vertices as recorded. */
    public void flush(VertexConsumer out) {
        // Positions go out untransformed, and alpha goes out as recorded.
        replay(out);
    }

    /** Replays the vertices through the pose; used for geometry baked under the identity matrix. */
    public void flush(VertexConsumer out, Matrix4f pose) {
        // An alpha of 1 leaves the recorded alpha unchanged.
        draw(out, pose, 1.0F, 0);
    }
}
