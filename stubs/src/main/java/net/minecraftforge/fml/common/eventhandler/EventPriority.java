/* Stand-in for Forge's EventPriority (host enum), highest first. */
package net.minecraftforge.fml.common.eventhandler;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
