package br.com.calrarex.strange.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

/**
 * The procedural sling-ring portal face, drawn when the authored {@code strange_portal_rim} mesh is
 * absent: a spinning ring of sparking orange fire traced around the unit circle, plus the ember
 * streaks of {@link PortalSparkVfx}. {@link #drawInk} is the dark ink disc laid behind a dark
 * portal. Both emit position-colour quads in the portal plane (x, y), radius 1 being the edge.
 */
public final class SlingRingModel {
    /** Ring segments in full and in simple (portal view or far away) mode. */
    private static final int SEGMENTS = 96;
    private static final int SIMPLE_SEGMENTS = 32;
    private static final float[] FIRE = {1.0F, 0.46F, 0.05F};
    private static final float[] HOT = {1.0F, 0.78F, 0.32F};
    private static final float[] CORE = {1.0F, 0.95F, 0.78F};
    private static final float[] INK = {0.035F, 0.0F, 0.025F};

    private SlingRingModel() {
    }

    /**
     * The rim is traced in angle order as formation goes from 0 to 1, like the embers, and the
     * ring turns at the same 0.035 rad per tick as the authored rim. The trace head is always
     * drawn, so a portal that has only just opened shows its point of ignition.
     */
    public static void draw(VertexConsumer out, Matrix4f pose, float time, float formation, boolean simple) {
        // Non-finite input would spread NaN into every vertex, so nothing is drawn.
        if (!Float.isFinite(time) || !Float.isFinite(formation)) return;
        // Clamping keeps sweep within one turn. For example, formation 0.5 gives a sweep of pi,
        // which is the first 48 of the 96 segments.
        formation = Math.max(0.0F, Math.min(1.0F, formation));
        Matrix4f spin = new Matrix4f(pose).rotateZ(time * 0.035F);
        int segments = simple ? SIMPLE_SEGMENTS : SEGMENTS;
        double sweep = formation * Math.PI * 2.0;
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2.0 * i / segments;
            // Segments that start at or past the sweep end the loop. At formation 0 no band is
            // drawn, only the trace head.
            if (a0 >= sweep) break;
            // The last segment is cut at the sweep so the arc ends exactly at the head. For
            // example, a sweep of 0.51 pi cuts segment 24 (0.5 pi to 0.5208 pi) short.
            double a1 = Math.min(sweep, Math.PI * 2.0 * (i + 1) / segments);
            // Flicker runs along the ring and with time, so the fire looks like it crawls.
            float flicker = 0.5F + 0.5F * (float) SpellTrig.sin(a0 * 9.0 + time * 0.42);
            // Each end takes its own flicker, so this segment's a1 width matches the next
            // segment's a0 width and the band shows no steps.
            float flicker1 = 0.5F + 0.5F * (float) SpellTrig.sin(a1 * 9.0 + time * 0.42);
            // Outer halo, body of the band and the white-hot core, widest and faintest first.
            band(out, spin, a0, a1, 0.965F, 0.055F + flicker * 0.02F, 0.055F + flicker1 * 0.02F, FIRE, 0.22F, 0.000F);
            band(out, spin, a0, a1, 0.965F, 0.026F + flicker * 0.008F, 0.026F + flicker1 * 0.008F, HOT, 0.85F, -0.001F);
            band(out, spin, a0, a1, 0.965F, 0.008F, 0.008F, CORE, 0.95F, -0.002F);
            if (!simple) {
                // A thinner inner ring, turning with the outer one.
                band(out, spin, a0, a1, 0.895F, 0.006F, 0.006F, FIRE, 0.55F + flicker * 0.25F, -0.001F);
            }
        }
        if (!simple) {
            // Short spark ticks across the band, one every 15 degrees of traced rim.
            for (int i = 0; i < 24; i++) {
                double angle = Math.PI * 2.0 * i / 24.0;
                // The test is > rather than >=, so the tick at angle 0 shows even at formation 0.
                if (angle > sweep) break;
                // Length runs from 0.035 to 0.065. The phase step of 2.1 keeps neighbouring ticks
                // out of step.
                float length = 0.035F + 0.03F * (0.5F + 0.5F * (float) SpellTrig.sin(time * 0.31 + i * 2.1));
                line(out, spin, angle, 0.93F - length, 0.99F + length, 0.006F, HOT, 0.8F);
            }
        }
        // The bright trace head, where the ring is still being drawn (or where it ignites).
        if (formation < 1.0F) {
            line(out, spin, sweep, 0.90F, 1.03F, 0.02F, CORE, 1.0F);
            line(out, spin, sweep, 0.86F, 1.07F, 0.045F, FIRE, 0.45F);
        }
        // The sparks take the unspun pose, so they do not turn with the ring.
        PortalSparkVfx.draw(out, pose, time, formation, simple, 0);
    }

    /**
     * The dark ink disc: a ragged-edged, nearly black wedge fan filling the ring, its alpha and
     * radius rising with formation. The edge raggedness is fixed per wedge, not animated.
     */
    public static void drawInk(VertexConsumer out, Matrix4f pose, float formation, boolean simple) {
        if (!Float.isFinite(formation)) return;
        formation = Math.max(0.0F, Math.min(1.0F, formation));
        // At formation 0.002 or below the disc would be all but transparent, so nothing is drawn.
        if (formation <= 0.002F) return;
        int segments = simple ? 16 : 48;
        float alpha = 0.88F * formation;
        // The radius runs from 0.372 at formation 0 to 0.93 at formation 1.
        float radius = 0.93F * (0.4F + 0.6F * formation);
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2.0 * i / segments;
            double a1 = Math.PI * 2.0 * (i + 1) / segments;
            float r0 = radius * ragged(i);
            // The last wedge wraps to ragged(0), so its rim meets the first wedge without a gap.
            float r1 = radius * ragged((i + 1) % segments);
            // Centre, rim, rim, centre: the doubled centre folds the quad into a wedge; the rim
            // is fainter than the centre so the ink bleeds out at its edge.
            vertex(out, pose, 0.0F, 0.0F, 0.004F, INK, alpha);
            vertex(out, pose, (float) SpellTrig.cos(a0) * r0, (float) SpellTrig.sin(a0) * r0, 0.004F, INK, alpha * 0.55F);
            vertex(out, pose, (float) SpellTrig.cos(a1) * r1, (float) SpellTrig.sin(a1) * r1, 0.004F, INK, alpha * 0.55F);
            vertex(out, pose, 0.0F, 0.0F, 0.004F, INK, alpha);
        }
    }

    /** 0.9 to 1.06 of the radius, from a fixed hash of the wedge index. */
    private static float ragged(int index) {
        // The int product overflows and wraps, and that wrap is part of the mix.
        int mixed = index * 73244475;
        mixed = (mixed ^ (mixed >>> 16)) * 73244475;
        // Dropping the sign bit gives 0 to 2^31-1. Dividing by 2^31 gives [0, 1), so the result
        // lies in [0.9, 1.06).
        return 0.9F + ((mixed & 0x7fffffff) / 2147483648.0F) * 0.16F;
    }

    /** One ring quad between two angles, half-width w0 at a0 and w1 at a1, around radius. */
    private static void band(VertexConsumer out, Matrix4f pose, double a0, double a1, float radius, float w0, float w1,
                             float[] color, float alpha, float z) {
        float c0 = (float) SpellTrig.cos(a0), s0 = (float) SpellTrig.sin(a0);
        float c1 = (float) SpellTrig.cos(a1), s1 = (float) SpellTrig.sin(a1);
        vertex(out, pose, c0 * (radius - w0), s0 * (radius - w0), z, color, alpha);
        vertex(out, pose, c0 * (radius + w0), s0 * (radius + w0), z, color, alpha);
        vertex(out, pose, c1 * (radius + w1), s1 * (radius + w1), z, color, alpha);
        vertex(out, pose, c1 * (radius - w1), s1 * (radius - w1), z, color, alpha);
    }

    /** A radial stroke at angle from radius inner to outer, half-width across. */
    private static void line(VertexConsumer out, Matrix4f pose, double angle, float inner, float outer, float width,
                             float[] color, float alpha) {
        float c = (float) SpellTrig.cos(angle), s = (float) SpellTrig.sin(angle);
        // (tx, ty) is perpendicular to the radius, scaled to the half-width.
        float tx = -s * width, ty = c * width;
        // The inner end has 30% of the alpha, so the stroke brightens outward. Its z of -0.003
        // puts it in front of every band layer.
        vertex(out, pose, c * inner - tx, s * inner - ty, -0.003F, color, alpha * 0.3F);
        vertex(out, pose, c * inner + tx, s * inner + ty, -0.003F, color, alpha * 0.3F);
        vertex(out, pose, c * outer + tx, s * outer + ty, -0.003F, color, alpha);
        vertex(out, pose, c * outer - tx, s * outer - ty, -0.003F, color, alpha);
    }

    private static void vertex(VertexConsumer out, Matrix4f pose, float x, float y, float z, float[] color, float alpha) {
        // Alpha above 1 is capped at 1.
        out.m_252986_(pose, x, y, z).m_85950_(color[0], color[1], color[2], Math.min(1.0F, alpha)).m_5752_();
    }
}
