/* Stand-in for Minecraft 1.12.2's WorldProvider (host class): the dimension id. */
package net.minecraft.world;

public class WorldProvider {
    private final int dimension;

    public WorldProvider(int dimension) {
        this.dimension = dimension;
    }

    public int getDimension() {
        return dimension;
    }
}
