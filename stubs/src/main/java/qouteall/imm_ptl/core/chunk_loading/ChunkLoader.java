// Stand-in for Immersive Portals `qouteall.imm_ptl.core.chunk_loading.ChunkLoader`: keeps a square of chunks (centre and radius) loaded for a player.
package qouteall.imm_ptl.core.chunk_loading;

public record ChunkLoader(DimensionalChunkPos center, int radius) {
}
