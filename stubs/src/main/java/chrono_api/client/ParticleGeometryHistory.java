// Stand-in for chrono_api `chrono_api.client.ParticleGeometryHistory`: recorded particle geometry frames (for rewinding), one list of meshes per tick.
package chrono_api.client;

import java.util.ArrayList;
import java.util.List;

public class ParticleGeometryHistory {
    /** One captured mesh: the particle it came from and its render layer. */
    public record Mesh(long id, int layer) {
    }

    public record Frame(double tick, Mesh[] meshes) {
    }

    private final List<Frame> frames = new ArrayList<>();

    public void add(double tick, Mesh[] meshes) {
        frames.add(new Frame(tick, meshes));
    }

    public List<Frame> frames() {
        return frames;
    }
}
