/* Stand-in for Minecraft 1.12.2's SyntaxErrorException (host class). */
package net.minecraft.command;

public class SyntaxErrorException extends CommandException {
    public SyntaxErrorException(String message, Object... replacements) {
        super(message, replacements);
    }
}
