/*
 * Wires the mod into the Forge lifecycle, and the "*" remote-version setting lets clients connect
 * whatever mod version they have, or none. Pre-initialization puts the event handlers on the Forge
 * event bus and hands WarnPunishments its config file. Post-initialization only raises
 * completedLoading. Server start registers every command, then resets the vanish and disguise
 * managers before the stores reload persisted state. Reloads that need the world are made here
 * rather than in pre-initialization because they take the running server.
 */
package evtarel;

import evtarel.command.DisguiseCommand;
import evtarel.command.KickCommand;
import evtarel.command.MobDisguiseCommand;
import evtarel.command.SkinCommand;
import evtarel.command.SudoCommand;
import evtarel.command.VanishCommand;
import evtarel.command.WarnCommand;
import evtarel.command.WarnListCommand;
import evtarel.command.containersee.BackseeCommand;
import evtarel.command.containersee.InvseeCommand;
import evtarel.command.fake.FakeJoinCommand;
import evtarel.command.fake.FakeLeaveCommand;
import evtarel.command.fake.FakeOpCommand;
import evtarel.command.fake.SmiteCommand;
import evtarel.command.moderation.BanCommand;
import evtarel.command.moderation.BanIpCommand;
import evtarel.command.moderation.BanListCommand;
import evtarel.command.moderation.BypassChatCommand;
import evtarel.command.moderation.ChatSpyCommand;
import evtarel.command.moderation.MuteChatCommand;
import evtarel.command.moderation.MuteCommand;
import evtarel.command.moderation.MyWarningsCommand;
import evtarel.command.moderation.PublicChatCommand;
import evtarel.command.moderation.UnbanCommand;
import evtarel.command.moderation.UnbanIpCommand;
import evtarel.command.moderation.UnbypassChatCommand;
import evtarel.command.moderation.UnmuteCommand;
import evtarel.command.moderation.UnwarnCommand;
import evtarel.disguise.DisguiseEventHandler;
import evtarel.disguise.DisguiseManager;
import evtarel.disguise.MobDisguiseEventHandler;
import evtarel.disguise.MobDisguiseManager;
import evtarel.inventory.BackpackCompat;
import evtarel.inventory.OfflineEdits;
import evtarel.inventory.OfflineEditsHandler;
import evtarel.moderation.MuteManager;
import evtarel.storage.StateStore;
import evtarel.vanish.VanishEventHandler;
import evtarel.vanish.VanishManager;
import evtarel.warn.WarnEventHandler;
import evtarel.warn.WarnPunishments;
import evtarel.warn.WarningManager;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * EvtaRel entry point. Registers the vanish core, staff commands, chat mutes,
 * chat spy, fake messages, container inventories and their events.
 */
@Mod(modid = EvtaRel.MODID, version = EvtaRel.VERSION, name = EvtaRel.NAME, acceptableRemoteVersions = "*")
public class EvtaRel {

    public static final String MODID = "evtarel";
    public static final String VERSION = "1.2.0";
    public static final String NAME = "Vanish";
    /**
     * The logger is named after NAME, so its lines appear under that name rather than under the
     * mod id.
     */
    public static final Logger LOGGER = LogManager.getLogger(NAME);

    /** True once post-initialization has run. */
    public static boolean completedLoading = false;

    /** Build tag printed on startup. */
    public static final String BUILD = "2026-12-04-a";

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        MinecraftForge.EVENT_BUS.register(new VanishEventHandler());
        MinecraftForge.EVENT_BUS.register(new DisguiseEventHandler());
        MinecraftForge.EVENT_BUS.register(new MobDisguiseEventHandler());
        MinecraftForge.EVENT_BUS.register(new WarnEventHandler());
        MinecraftForge.EVENT_BUS.register(new OfflineEditsHandler());
        MinecraftForge.EVENT_BUS.register(new UnbypassChatCommand.MuteEventHandler());
        // The class itself is registered rather than an instance, so Forge subscribes its static
        // handler methods.
        MinecraftForge.EVENT_BUS.register(SkinCommand.KnownIps.class);
        // This must run before WarnPunishments.load() in serverStarting, which comes later in the
        // lifecycle and reads the file set here.
        WarnPunishments.setConfigFile(event.getSuggestedConfigurationFile());
    }

    @Mod.EventHandler
    public void postInit(FMLPostInitializationEvent event) {
        // Nothing else in this class reads this flag; it only turns true after every
        // pre-initialization step above has run.
        completedLoading = true;
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        LOGGER.info("EvtaRel build " + BUILD);
        // One command class is registered twice, and the two differ only by the boolean passed in.
        event.registerServerCommand(new VanishCommand(true));
        event.registerServerCommand(new VanishCommand(false));
        event.registerServerCommand(new SudoCommand());
        event.registerServerCommand(new DisguiseCommand());
        event.registerServerCommand(new SkinCommand());
        event.registerServerCommand(new MobDisguiseCommand());
        // staff warning system.
        event.registerServerCommand(new WarnCommand());
        event.registerServerCommand(new WarnListCommand());
        event.registerServerCommand(new UnwarnCommand());
        event.registerServerCommand(new MyWarningsCommand());
        // staff moderation: kick, ban, and IP ban.
        event.registerServerCommand(new KickCommand());
        event.registerServerCommand(new BanCommand());
        event.registerServerCommand(new UnbanCommand());
        // The constructor argument is the command's name, so each ban and unban class serves two
        // spellings.
        event.registerServerCommand(new BanIpCommand("banip"));
        event.registerServerCommand(new BanIpCommand("ban-ip"));
        event.registerServerCommand(new UnbanIpCommand("unbanip"));
        event.registerServerCommand(new UnbanIpCommand("pardon-ip"));
        event.registerServerCommand(new BanListCommand());
        event.registerServerCommand(new PublicChatCommand());
        // chat moderation: mutes, the chat lockdown, and the chat spy.
        event.registerServerCommand(new MuteCommand());
        event.registerServerCommand(new UnmuteCommand());
        event.registerServerCommand(new MuteChatCommand());
        event.registerServerCommand(new BypassChatCommand());
        event.registerServerCommand(new UnbypassChatCommand());
        event.registerServerCommand(new ChatSpyCommand());
        // container inventories; the backpack view only when its mod is present.
        event.registerServerCommand(new InvseeCommand(false));
        event.registerServerCommand(new InvseeCommand(true));
        // If this check returns false, the backpack view command is never registered and so does
        // not exist in game.
        if (BackpackCompat.isAvailable()) {
            event.registerServerCommand(new BackseeCommand());
        }
        // fake join/leave/op messages and smite.
        event.registerServerCommand(new FakeJoinCommand());
        event.registerServerCommand(new FakeLeaveCommand());
        event.registerServerCommand(new FakeOpCommand());
        event.registerServerCommand(new SmiteCommand());
        // start clean, then restore the persisted state.
        VanishManager.reset();
        DisguiseManager.reset();
        MobDisguiseManager.reset();
        // The load comes after the three resets, so restored state is the only state the managers
        // hold.
        StateStore.load(event.getServer());
        // staff warnings and their punishments.
        WarningManager.load(event.getServer());
        WarnPunishments.load();
        OfflineEdits.load(event.getServer());
        SkinCommand.KnownIps.load(event.getServer());
        // mutes and the chat spy outlive restarts; restore who has what.
        MuteManager.load(event.getServer());
        // The chat spy store is a class nested inside UnbypassChatCommand, and it is loaded after
        // the mutes.
        UnbypassChatCommand.ChatSpyManager.load(event.getServer());
    }
}
