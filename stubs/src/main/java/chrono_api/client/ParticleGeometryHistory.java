// Stand-in for chrono_api `chrono_api.client.ParticleGeometryHistory`: the particle history a mixin names; its captured meshes.
package chrono_api.client;

public class ParticleGeometryHistory {
    /** One captured mesh: the particle it came from and its render layer. */
    public record Mesh(long id, int layer) {
    }
}
