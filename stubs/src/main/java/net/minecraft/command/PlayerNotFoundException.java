/* Stand-in for Minecraft 1.12.2's PlayerNotFoundException (host class). */
package net.minecraft.command;

public class PlayerNotFoundException extends CommandException {
    public PlayerNotFoundException(String message, Object... replacements) {
        super(message, replacements);
    }
}
