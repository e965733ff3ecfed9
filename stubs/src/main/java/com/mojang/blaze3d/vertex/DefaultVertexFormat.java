// Stand-in for Minecraft (Mojang libraries) `com.mojang.blaze3d.vertex.DefaultVertexFormat`: the vertex layouts the mod names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** NEW_ENTITY: position, colour, uv, overlay, light, normal */
    public static final VertexFormat f_85815_ = new VertexFormat("new_entity");
}
