package evtarel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ServerConsole;

/** Test helper: a stand-in server console in a fresh folder, fed lines, keeping what it printed. */
final class Console implements AutoCloseable {
    final File folder;
    private final List<String> printed = new ArrayList<>();
    private ServerConsole console;

    Console() throws Exception {
        this(Files.createTempDirectory("evtarel").toFile());
    }

    Console(File folder) throws Exception {
        this.folder = folder;
        start();
    }

    /** A console in a fresh folder whose accounts stand-in lists these accounts (accounts.json). */
    static Console withAccounts(String json) throws Exception {
        File folder = Files.createTempDirectory("evtarel").toFile();
        Files.write(new File(folder, "accounts.json").toPath(), json.getBytes("UTF-8"));
        return new Console(folder);
    }

    void start() throws Exception {
        console = new ServerConsole(folder, line -> {
            synchronized (printed) {
                printed.add(line);
            }
        });
    }

    /** Runs the lines; returns what was printed while they ran. */
    List<String> run(String... lines) throws Exception {
        int from;
        synchronized (printed) {
            from = printed.size();
        }
        for (String line : lines) {
            console.line(line);
        }
        synchronized (printed) {
            return new ArrayList<>(printed.subList(from, printed.size()));
        }
    }

    /** Stops and starts the server again in the same folder. */
    void restart() throws Exception {
        console.stop();
        start();
    }

    /** Runs a task on the server thread, as the host runs its events. */
    void call(Runnable task) throws Exception {
        console.call(task);
    }

    net.minecraft.server.MinecraftServer server() {
        return console.server();
    }

    String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(folder, path).toPath()), "UTF-8");
    }

    static boolean has(List<String> out, String... lines) {
        return out.containsAll(Arrays.asList(lines));
    }

    @Override
    public void close() throws Exception {
        console.stop();
    }
}
