// Stand-in for Minecraft `net.minecraft.world.phys.shapes.VoxelShape`: a block's shape as a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** The boxes making up the shape. */
    public List<AABB> boxes() {
        return boxes;
    }

    /** True when the shape has no volume. */
    public boolean m_83281_() {
        return boxes.isEmpty();
    }
}
