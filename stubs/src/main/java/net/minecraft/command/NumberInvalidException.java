/* Stand-in for Minecraft 1.12.2's NumberInvalidException (host class). */
package net.minecraft.command;

public class NumberInvalidException extends CommandException {
    public NumberInvalidException(String message, Object... replacements) {
        super(message, replacements);
    }
}
