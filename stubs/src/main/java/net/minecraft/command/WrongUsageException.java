/* Stand-in for Minecraft 1.12.2's WrongUsageException (host class); shown as "Usage: ...". */
package net.minecraft.command;

public class WrongUsageException extends SyntaxErrorException {
    public WrongUsageException(String message, Object... replacements) {
        super(message, replacements);
    }
}
