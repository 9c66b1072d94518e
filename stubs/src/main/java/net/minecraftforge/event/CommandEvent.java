/* Stand-in for Forge's CommandEvent (host class): posted before a command runs; cancelling stops it. */
package net.minecraftforge.event;

import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;
import net.minecraftforge.fml.common.eventhandler.Event;

public class CommandEvent extends Event {
    private final ICommand command;
    private final ICommandSender sender;
    private String[] parameters;

    public CommandEvent(ICommand command, ICommandSender sender, String[] parameters) {
        this.command = command;
        this.sender = sender;
        this.parameters = parameters;
    }

    public ICommand getCommand() {
        return command;
    }

    public ICommandSender getSender() {
        return sender;
    }

    /**
     * Forge also has setters for command, parameters and exception; this stub has none.
     */
    public String[] getParameters() {
        return parameters;
    }
}
