package evtarel.storage;

import evtarel.EvtaRel;

import java.io.File;

import net.minecraft.server.MinecraftServer;

/** Locates EvtaRel's own data files. Everything lives in one folder,
 *  {@code <server base directory>/evtarel/}, which is created on demand. */
public final class DataFolder {

    private DataFolder() {
    }

    /** {@code evtarel/<fileName>} under the server's base directory (created if missing). */
    public static File file(MinecraftServer server, String fileName) {
        // Only created when not already a directory; a failed create is just logged, so the
        // returned path can point into a missing folder and the later read or write fails there.
        File folder = new File(server.func_71238_n(), "evtarel");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            EvtaRel.LOGGER.warn("Could not create the data folder " + folder.getAbsolutePath());
        }
        return new File(folder, fileName);
    }

    /** The file as kept inside the overworld save folder (migration path). */
    public static File legacy(MinecraftServer server, String fileName) {
        return new File(server.func_71218_a(0).func_72860_G().func_75765_b(), fileName);
    }

    /** The file to read at startup: the new location wins, the leftover legacy copy
     *  is the migration source, and neither existing means a fresh start (null). */
    public static File toRead(File current, File legacy) {
        // isFile, not exists: a directory at either path counts as no file, so the result is
        // either a regular file or null.
        if (current.isFile()) {
            return current;
        }
        return legacy.isFile() ? legacy : null;
    }

    /** Renames a legacy copy to {@code <name>.moved} so it is not read again. */
    public static void retireLegacy(File legacy) {
        File moved = new File(legacy.getParentFile(), legacy.getName() + ".moved");
        // A failed rename is silent and leaves the legacy copy in place, but the new file is
        // preferred whenever it exists.
        if (legacy.renameTo(moved)) {
            EvtaRel.LOGGER.info("Moved " + legacy.getName()
                    + " out of the world folder into the evtarel folder"
                    + " (the old copy was renamed to " + moved.getName() + ").");
        }
    }
}
