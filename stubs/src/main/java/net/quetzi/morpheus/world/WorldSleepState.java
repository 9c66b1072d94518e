/* Stand-in for the Morpheus mod's WorldSleepState (another mod): who in a dimension is asleep. */
package net.quetzi.morpheus.world;

import java.util.HashMap;
import java.util.Map;

public class WorldSleepState {
    private final int dimension;
    private final Map<String, Boolean> playerStatus = new HashMap<>();

    public WorldSleepState(int dimension) {
        this.dimension = dimension;
    }

    public boolean isPlayerSleeping(String username) {
        return playerStatus.getOrDefault(username, false);
    }

    public void setPlayerAsleep(String username) {
        playerStatus.put(username, true);
    }

    public void setPlayerAwake(String username) {
        playerStatus.put(username, false);
    }

    public void removePlayer(String username) {
        playerStatus.remove(username);
    }
}
