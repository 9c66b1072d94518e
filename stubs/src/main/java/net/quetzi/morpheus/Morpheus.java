/* Stand-in for the Morpheus mod's main class (another mod): its per-dimension sleep states. */
package net.quetzi.morpheus;

import java.util.HashMap;

import net.quetzi.morpheus.world.WorldSleepState;

public class Morpheus {
    public static HashMap<Integer, WorldSleepState> playerSleepStatus = new HashMap<>();
}
