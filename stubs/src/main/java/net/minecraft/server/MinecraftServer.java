/* Stand-in for Minecraft 1.12.2's MinecraftServer (host class): a server in a folder with two worlds (0 and
 * -1), its player list, commands, profile cache and account services, a task queue and the tick. What the
 * console receives is printed as "[Server] text". */
package net.minecraft.server;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mojang.authlib.yggdrasil.AccountsFile;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.minecraft.command.CommandHandler;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.server.CommandEmote;
import net.minecraft.command.server.CommandListPlayers;
import net.minecraft.command.server.CommandMessage;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.management.PlayerList;
import net.minecraft.server.management.PlayerProfileCache;
import net.minecraft.util.datafix.DataFixer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.SaveHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MinecraftServer implements ICommandSender {
    public static final Logger LOGGER = LogManager.getLogger("Server");

    private final File dataDirectory;
    private final Consumer<String> out;
    private final SaveHandler saveHandler;
    private final WorldServer overworld;
    private final WorldServer nether;
    private final AccountsFile accounts;
    private final PlayerProfileCache profileCache;
    private final CommandHandler commandManager = new CommandHandler(this);
    private final DataFixer dataFixer = new DataFixer();
    private final Queue<ListenableFutureTask<?>> futureTaskQueue = new ConcurrentLinkedQueue<>();
    private final PlayerList playerList;
    private volatile Thread serverThread;
    private int tickCounter;

    public MinecraftServer(File dataDirectory, Consumer<String> out) {
        this.dataDirectory = dataDirectory;
        this.out = out;
        dataDirectory.mkdirs();
        this.saveHandler = new SaveHandler(new File(dataDirectory, "world"));
        this.overworld = new WorldServer(this, saveHandler, 0);
        this.nether = new WorldServer(this, saveHandler, -1);
        this.accounts = new AccountsFile(func_71209_f("accounts.json"));
        this.profileCache = new PlayerProfileCache(accounts, func_71209_f("usercache.json"));
        this.playerList = new PlayerList(this);
        commandManager.func_71560_a(new CommandMessage());
        commandManager.func_71560_a(new CommandEmote());
        commandManager.func_71560_a(new CommandListPlayers());
    }

    /** Prints one output line. */
    public synchronized void print(String line) {
        out.accept(line);
    }

    /** A component as the console shows it: its text and siblings, formatting codes stripped. */
    public static String render(ITextComponent component) {
        return TextFormatting.func_110646_a(component.func_150260_c());
    }

    /** The thread that ticks the server; lines and tasks run on it. */
    public void setServerThread(Thread thread) {
        this.serverThread = thread;
    }

    /** isCallingFromMinecraftThread */
    public boolean func_152345_ab() {
        return Thread.currentThread() == serverThread;
    }

    /** addScheduledTask: runs at once on the server thread, otherwise at the next tick. */
    public ListenableFuture<Object> func_152344_a(Runnable task) {
        ListenableFutureTask<Object> future = ListenableFutureTask.create(Executors.callable(task));
        if (func_152345_ab()) {
            future.run();
        } else {
            futureTaskQueue.add(future);
        }
        return future;
    }

    /** One server tick: queued tasks, then the worlds, between the server tick events. */
    public void tick() {
        ListenableFutureTask<?> task;
        // Queued tasks run here before the START tick event and the counter step; vanilla
        // Minecraft runs them after that event, at the start of its world updates.
        while ((task = futureTaskQueue.poll()) != null) {
            task.run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (WorldServer world : new WorldServer[] {overworld, nether}) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(TickEvent.Phase.START, world));
            world.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(TickEvent.Phase.END, world));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        tickCounter++;
    }

    public int getTickCounter() {
        return tickCounter;
    }

    /** Saves and disconnects everyone. */
    public void stopServer() {
        // Here stopping only disconnects players; vanilla Minecraft also saves the worlds and
        // shuts down networking.
        playerList.removeAllPlayers();
    }

    /** getPlayerList */
    public PlayerList func_184103_al() {
        return playerList;
    }

    /** getCommandManager */
    public CommandHandler func_71187_D() {
        return commandManager;
    }

    /** getPlayerProfileCache */
    public PlayerProfileCache func_152358_ax() {
        return profileCache;
    }

    /** getGameProfileRepository */
    public AccountsFile func_152359_aw() {
        return accounts;
    }

    /** getMinecraftSessionService */
    public AccountsFile func_147130_as() {
        // Returns the same accounts object as the profile repository getter; vanilla Minecraft
        // keeps a separate session service.
        return accounts;
    }

    public DataFixer getDataFixer() {
        return dataFixer;
    }

    public SaveHandler playerData() {
        return saveHandler;
    }

    /** getWorld */
    public WorldServer func_71218_a(int dimension) {
        // Only 0 and -1 map to worlds and any other id gives null; vanilla Minecraft also has
        // dimension 1.
        return dimension == 0 ? overworld : dimension == -1 ? nether : null;
    }

    /** getDataDirectory */
    public File func_71238_n() {
        return dataDirectory;
    }

    /** getFile */
    public File func_71209_f(String name) {
        return new File(dataDirectory, name);
    }

    /** getOnlinePlayerNames */
    public String[] func_71213_z() {
        return playerList.func_181057_v().stream().map(EntityPlayerMP::func_70005_c_).toArray(String[]::new);
    }

    /** getMaxPlayers */
    public int func_71275_y() {
        // Fixed at 20 here; vanilla Minecraft returns the player list's configured maximum.
        return 20;
    }

    /** getTabCompletions: command names get their "/" back, as the client shows them. */
    public List<String> func_184104_a(ICommandSender sender, String input) {
        boolean slash = input.startsWith("/");
        String line = slash ? input.substring(1) : input;
        List<String> completions = commandManager.func_180524_a(sender, line);
        if (slash && !line.contains(" ")) {
            completions.replaceAll(name -> "/" + name);
        }
        return completions;
    }

    @Override
    public String func_70005_c_() {
        return "Server";
    }

    @Override
    public void func_145747_a(ITextComponent component) {
        print("[Server] " + render(component));
    }

    @Override
    public boolean func_70003_b(int permLevel, String commandName) {
        return true;
    }

    @Override
    public MinecraftServer func_184102_h() {
        return this;
    }
}
