package br.com.calrarex.strange.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Passes every vertex on to the delegate with its alpha multiplied by the fade, so a whole effect
 * fades in or out without each drawing helper knowing about it; a tint, when given, multiplies the
 * colour too. A flat fade replaces the colour by the tint and drops every attribute but position and
 * colour, so a whole model draws as a glowing silhouette.
 */
public final class SpellFade implements VertexConsumer {
    /**
     * The tint array is kept as given, not copied, so a caller's later changes show in later
     * vertices.
     */
    private final VertexConsumer delegate;
    private final float[] tint;
    private final float fade;
    private final boolean flat;

    public SpellFade(VertexConsumer delegate, float fade) {
        // A white tint leaves the colours unchanged.
        this(delegate, new float[] {1.0F, 1.0F, 1.0F}, fade);
    }

    SpellFade(VertexConsumer delegate, float[] tint, float fade) {
        this(delegate, tint, fade, false);
    }

    SpellFade(VertexConsumer delegate, float[] tint, float fade, boolean flat) {
        this.delegate = delegate;
        this.tint = tint;
        this.fade = fade;
        this.flat = flat;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        delegate.m_5483_(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        // Flat mode sets white before the tint, so the output colour is exactly the tint.
        if (flat) red = green = blue = 255;
        // Each channel is rounded. For example, alpha 200 at fade 0.3 gives 60.
        delegate.m_6122_(Math.round(red * tint[0]), Math.round(green * tint[1]), Math.round(blue * tint[2]), Math.round(alpha * fade));
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        // In flat mode the UV, overlay, light and normal calls stop here. The delegate then
        // receives only position and colour.
        if (!flat) delegate.m_7421_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        if (!flat) delegate.m_7122_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        if (!flat) delegate.m_7120_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        if (!flat) delegate.m_5601_(x, y, z);
        return this;
    }

    @Override
    public void m_5752_() {
        delegate.m_5752_();
    }

    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
        if (flat) red = green = blue = 255;
        // The colour set here for later vertices gets the same tint, flat and fade handling as a
        // per-vertex colour.
        delegate.m_7404_(Math.round(red * tint[0]), Math.round(green * tint[1]), Math.round(blue * tint[2]), Math.round(alpha * fade));
    }

    @Override
    public void m_141991_() {
        delegate.m_141991_();
    }
}
