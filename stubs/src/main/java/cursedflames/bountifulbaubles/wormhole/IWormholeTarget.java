/* Stand-in for Bountiful Baubles' IWormholeTarget (another mod): a teleport target in the wormhole list. */
package cursedflames.bountifulbaubles.wormhole;

public interface IWormholeTarget {
    String getName();

    void setEnabled(boolean enabled);
}
