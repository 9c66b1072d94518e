/* Stand-in for Minecraft 1.12.2's NBTException (host class). */
package net.minecraft.nbt;

public class NBTException extends Exception {
    public NBTException(String message) {
        super(message);
    }
}
