// Stand-in for Minecraft `net.minecraft.client.renderer.MultiBufferSource`: hands out one vertex buffer per render type.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * In this stub BufferSource keeps no vertex data and only counts finished vertices, per render
 * type and in total, whereas the game's buffer source fills vertex buffers and uploads them to the
 * GPU when a batch ends.
 */
public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /**
     * The frame's buffer source: every render type gets a vertex buffer that checks and counts the vertices
     * written to it (the stand-in has no GPU; the counts are what a frame shows).
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, CountingBuffer> open = new LinkedHashMap<>();
        private long vertices;

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            if (type == null) throw new NullPointerException("render type");
            return open.computeIfAbsent(type, t -> new CountingBuffer(this, t));
        }

        /** endBatch(type): draws and empties that type's buffer */
        public void m_109912_(RenderType type) {
            CountingBuffer buffer = open.remove(type);
            if (buffer != null) buffer.flush();
        }

        /** Ends every open batch (endBatch()). */
        public void endAll() {
            for (CountingBuffer buffer : open.values()) buffer.flush();
            open.clear();
        }

        /** Vertices completed through this source so far. */
        public long vertexCount() {
            return vertices;
        }

        private static final class CountingBuffer implements VertexConsumer {
            private final BufferSource owner;
            private final RenderType type;
            private long pending;
            private boolean hasPosition;

            CountingBuffer(BufferSource owner, RenderType type) {
                this.owner = owner;
                this.type = type;
            }

            void flush() {
                if (pending % type.mode().primitiveLength != 0) {
                    System.err.println("[client] render type " + type.name() + ": " + pending
                            + " vertices is not a whole number of " + type.mode() + " primitives");
                }
                type.draw();
                pending = 0;
            }

            @Override
            public VertexConsumer m_5483_(double x, double y, double z) {
                if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
                    throw new IllegalArgumentException("vertex position is not finite: " + x + ", " + y + ", " + z);
                }
                hasPosition = true;
                return this;
            }

            /**
             * Colour, texture, overlay, light and normal values are dropped in this stub, where
             * the game's BufferBuilder writes each of them into the vertex.
             */
            @Override
            public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
                return this;
            }

            @Override
            public VertexConsumer m_7421_(float u, float v) {
                return this;
            }

            @Override
            public VertexConsumer m_7122_(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer m_7120_(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer m_5601_(float x, float y, float z) {
                return this;
            }

            @Override
            public void m_5752_() {
                if (!hasPosition) throw new IllegalStateException("endVertex without a position");
                hasPosition = false;
                pending++;
                owner.vertices++;
            }

            @Override
            public void m_7404_(int red, int green, int blue, int alpha) {
            }

            @Override
            public void m_141991_() {
            }
        }
    }
}
