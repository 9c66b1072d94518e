/* Stand-in for Minecraft 1.12.2's EntityNotFoundException (host class). */
package net.minecraft.command;

public class EntityNotFoundException extends CommandException {
    public EntityNotFoundException(String message, Object... args) {
        super(message, args);
    }
}
