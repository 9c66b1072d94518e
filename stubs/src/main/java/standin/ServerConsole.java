/* The stand-in host's console runner (not part of the mod): starts a stand-in server in a folder, loads the
 * mod as FML would (pre-init once per JVM with config/evtarel.cfg as the suggested config file, post-init,
 * server starting), ticks 20 times a second and runs each input line on the server thread. */
package standin;

import com.mojang.authlib.GameProfile;

import net.mcft.copy.backpacks.WearableBackpacks;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;

public final class ServerConsole {
    private static final String MOD_CLASS = "evtarel.EvtaRel";
    private static final String[] OTHER_MODS = {"morpheus", "baubles", "wearablebackpacks", "bountifulbaubles"};
    /** The stand-in mods' own event handlers (capabilities they attach), registered as those mods load. */
    private static final String[] MOD_HANDLERS = {"baubles.common.Baubles", "net.mcft.copy.backpacks.WearableBackpacks"};
    private static Object mod;
    private static File configFile;

    private final MinecraftServer server;
    private final LinkedBlockingQueue<Runnable> lines = new LinkedBlockingQueue<>();
    private final Thread thread;
    private volatile boolean running = true;

    public ServerConsole(File folder, Consumer<String> out) throws Exception {
        for (String id : OTHER_MODS) {
            Loader.markLoaded(id, true);
        }
        server = new MinecraftServer(folder, out);
        FMLCommonHandler.instance().setMinecraftServerInstance(server);
        if (mod == null) {
            configFile = new File(folder, "config/evtarel.cfg");
            for (String handler : MOD_HANDLERS) {
                MinecraftForge.EVENT_BUS.register(Class.forName(handler));
            }
            mod = Class.forName(MOD_CLASS).getDeclaredConstructor().newInstance();
            fire(new FMLPreInitializationEvent(configFile));
            // FML posts FMLInitializationEvent between pre-init and post-init, but none is fired
            // here, so a mod's @Mod.EventHandler method for that event never runs.
            fire(new FMLPostInitializationEvent());
        }
        thread = new Thread(this::loop, "Server thread");
        server.setServerThread(thread);
        thread.start();
        // FML posts FMLServerAboutToStartEvent before this event and FMLServerStartedEvent after
        // it. Only FMLServerStartingEvent reaches the mod here.
        call(() -> fire(new FMLServerStartingEvent(server)));
    }

    /** The config file the mod was handed at pre-init (the first server folder of this JVM). */
    public static File configFile() {
        return configFile;
    }

    public MinecraftServer server() {
        return server;
    }

    private static void fire(Object event) {
        for (Method m : mod.getClass().getMethods()) {
            if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterTypes()[0] == event.getClass()) {
                try {
                    m.invoke(mod, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private void loop() {
        while (running) {
            long start = System.nanoTime();
            Runnable line;
            while ((line = lines.poll()) != null) {
                line.run();
            }
            server.tick();
            // A vanilla server that falls behind runs extra ticks to catch up. Here an overlong
            // tick only skips the sleep, so the tick counter falls behind real time and is never
            // made up.
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Runs a task on the server thread and waits for it. */
    public void call(Runnable task) throws Exception {
        FutureTask<Object> future = new FutureTask<>(task, null);
        lines.add(future);
        future.get();
    }

    /** Runs one input line; false once the server has stopped. */
    public boolean line(String text) throws Exception {
        text = text.trim();
        if (text.isEmpty()) {
            return true;
        }
        if (text.equals("stop")) {
            stop();
            return false;
        }
        String[] words = text.split(" ");
        if (words[0].equals("wait") && words.length == 2) {
            int until = server.getTickCounter() + Integer.parseInt(words[1]);
            while (server.getTickCounter() < until) {
                Thread.sleep(5);
            }
            return true;
        }
        final String input = text;
        call(() -> {
            try {
                run(input, words);
            } catch (RuntimeException e) {
                MinecraftServer.LOGGER.error("Line failed: " + input, e);
            }
        });
        return true;
    }

    private void run(String text, String[] words) {
        if (text.startsWith("/")) {
            server.func_71187_D().func_71556_a(server, text);
        } else if (words[0].equals("join") && words.length >= 2) {
            GameProfile profile = server.func_147130_as().findByName(words[1]);
            if (profile == null) {
                profile = new GameProfile(EntityPlayer.func_175147_b(words[1]), words[1]);
            }
            server.func_184103_al().login(profile, words.length > 2 ? words[2] : "127.0.0.1");
        } else if (words[0].equals("leave") && words.length == 2) {
            EntityPlayerMP player = player(words[1]);
            server.func_184103_al().playerLoggedOut(player);
        } else if (words[0].equals("op") && words.length >= 2) {
            EntityPlayerMP online = server.func_184103_al().func_152612_a(words[1]);
            GameProfile profile = online != null ? online.func_146103_bH() : server.func_152358_ax().func_152655_a(words[1]);
            if (profile == null) {
                profile = new GameProfile(EntityPlayer.func_175147_b(words[1]), words[1]);
            }
            // Vanilla's PlayerList.addOp takes only the profile and uses the server's configured
            // op permission level. Here the level is read from the line, and it is 4 when the line
            // gives none.
            server.func_184103_al().addOp(profile, words.length > 2 ? Integer.parseInt(words[2]) : 4);
            server.print("[Server] Opped " + profile.getName());
        } else if (words[0].equals("tab") && words.length >= 3) {
            ICommandSender sender = words[1].equals("console") ? server : player(words[1]);
            List<String> completions = server.func_184104_a(sender, text.substring(text.indexOf(' ', 4) + 1));
            server.print("[" + sender.func_70005_c_() + "] tab: " + String.join(", ", completions));
        } else if (words[0].endsWith(":") && words.length >= 2) {
            player(words[0].substring(0, words[0].length() - 1)).field_71135_a
                    .processChatMessage(text.substring(words[0].length() + 1));
        } else if (words[0].equals("tp") && (words.length == 5 || words.length == 6)) {
            EntityPlayerMP player = player(words[1]);
            player.func_70080_a(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                    player.field_70177_z, player.field_70125_A);
            if (words.length == 6 && Integer.parseInt(words[5]) != player.field_71093_bK) {
                server.func_184103_al().transferPlayerToDimension(player, Integer.parseInt(words[5]));
            }
        } else if (words[0].equals("hold") && words.length == 3) {
            player(words[1]).func_184201_a(EntityEquipmentSlot.MAINHAND, stack(words[2], 1));
        } else if (words[0].equals("attack") && words.length == 3) {
            // Vanilla attacks deal the attacker's attack damage, including its weapon and
            // enchantments. Below, every hit deals a fixed 1.0, whatever the attacker is or holds.
            Entity attacker = entity(words[1]);
            Entity target = entity(words[2]);
            // a player's attack posts AttackEntityEvent first, as Forge does; a cancelled one does nothing
            if (attacker instanceof EntityPlayer
                    && MinecraftForge.EVENT_BUS.post(new AttackEntityEvent((EntityPlayer) attacker, target))) {
                return;
            }
            ((EntityLivingBase) target).func_70097_a(DamageSource.causeEntityDamage(attacker), 1.0F);
        } else if (words[0].equals("fall") && words.length == 3) {
            player(words[1]).func_180430_e(Float.parseFloat(words[2]), 1.0F);
        } else if (words[0].equals("kill") && words.length == 2) {
            ((EntityLivingBase) entity(words[1])).func_70097_a(DamageSource.field_76380_i, Float.MAX_VALUE);
        } else if (words[0].equals("give") && (words.length == 3 || words.length == 4)) {
            if (!player(words[1]).field_71071_by.add(stack(words[2], words.length == 4 ? Integer.parseInt(words[3]) : 1))) {
                throw new IllegalArgumentException(words[1] + "'s inventory is full");
            }
        } else if (words[0].equals("wear") && words.length == 3 && words[2].matches("\\d+x\\d+")) {
            String[] size = words[2].split("x");
            WearableBackpacks.wear(player(words[1]), Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        } else if ((words[0].equals("shift") || words[0].equals("click")) && words.length == 3) {
            EntityPlayerMP player = player(words[1]);
            Container window = player.field_71070_bA;
            if (words[0].equals("shift")) {
                window.func_82846_b(player, Integer.parseInt(words[2]));
            } else {
                window.click(Integer.parseInt(words[2]), player);
            }
            window.func_75142_b();
            server.print("[" + player.func_70005_c_() + "] >> WindowItems " + window.field_75152_c + " " + window.describe(player));
        } else if (words[0].equals("close") && words.length == 2) {
            player(words[1]).closeContainer();
        } else if (text.equals("entities")) {
            // A vanilla server also has The End, dimension 1. Only the overworld and the Nether
            // are listed here, and entity() searches only those two.
            for (int dimension : new int[] {0, -1}) {
                for (Entity entity : server.func_71218_a(dimension).entities()) {
                    server.print("[Server] entity " + entity.describe());
                }
            }
        } else {
            throw new IllegalArgumentException("Unknown input line: " + text);
        }
    }

    /** A stack of the named item; "air" is the empty stack. */
    private static ItemStack stack(String item, int count) {
        if (item.equals("air")) {
            return ItemStack.field_190927_a;
        }
        Item found = Item.byName(item);
        if (found == null) {
            throw new IllegalArgumentException("Unknown item: " + item);
        }
        return new ItemStack(found, count);
    }

    /** An entity by its id (#id or id) in either world, or an online player by name. */
    private Entity entity(String word) {
        if (word.replace("#", "").matches("\\d+")) {
            int id = Integer.parseInt(word.replace("#", ""));
            for (int dimension : new int[] {0, -1}) {
                Entity found = server.func_71218_a(dimension).func_73045_a(id);
                if (found != null) {
                    return found;
                }
            }
            throw new IllegalArgumentException("No entity #" + id);
        }
        return player(word);
    }

    private EntityPlayerMP player(String name) {
        EntityPlayerMP player = server.func_184103_al().func_152612_a(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** Saves, disconnects everyone and stops ticking. */
    public void stop() throws Exception {
        if (!running) {
            return;
        }
        call(server::stopServer);
        running = false;
        thread.join();
        FMLCommonHandler.instance().setMinecraftServerInstance(null);
    }

    public static void main(String[] args) throws Exception {
        ServerConsole console = new ServerConsole(new File(args.length > 0 ? args[0] : "run"), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!console.line(line)) {
                return;
            }
        }
        console.stop();
    }
}
