package br.com.calrarex.strange.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Passes every vertex on to the delegate with its alpha multiplied by the fade, so a whole effect
 * fades in or out without each drawing helper knowing about it.
 */
public final class SpellFade implements VertexConsumer {
    private final VertexConsumer delegate;
    private final float fade;

    public SpellFade(VertexConsumer delegate, float fade) {
        this.delegate = delegate;
        this.fade = fade;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        delegate.m_5483_(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        delegate.m_6122_(red, green, blue, Math.round(alpha * fade));
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        delegate.m_7421_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        delegate.m_7122_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        delegate.m_7120_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        delegate.m_5601_(x, y, z);
        return this;
    }

    @Override
    public void m_5752_() {
        delegate.m_5752_();
    }

    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
        delegate.m_7404_(red, green, blue, Math.round(alpha * fade));
    }

    @Override
    public void m_141991_() {
        delegate.m_141991_();
    }
}
