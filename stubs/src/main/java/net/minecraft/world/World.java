/* Stand-in for Minecraft 1.12.2's World (host class): its players, entities and time. */
package net.minecraft.world;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.storage.ISaveHandler;

public abstract class World {
    public final WorldProvider field_73011_w;
    public final List<EntityPlayer> field_73010_i = new CopyOnWriteArrayList<>();
    public final List<Entity> loadedEntities = new CopyOnWriteArrayList<>();
    /**
     * This is fixed false here, while vanilla sets it per world and makes it true for client
     * worlds.
     */
    public final boolean field_72995_K = false;
    protected long totalTime;
    private final ISaveHandler saveHandler;

    protected World(ISaveHandler saveHandler, int dimension) {
        this.saveHandler = saveHandler;
        this.field_73011_w = new WorldProvider(dimension);
    }

    /** getMinecraftServer */
    public abstract MinecraftServer func_73046_m();

    /** getTotalWorldTime */
    public long func_82737_E() {
        return totalTime;
    }

    /** getSaveHandler */
    public ISaveHandler func_72860_G() {
        return saveHandler;
    }

    /** getTileEntity (the stand-in world has no blocks with tile entities) */
    public TileEntity func_175625_s(BlockPos pos) {
        return null;
    }

    /** getPlayerEntityByUUID */
    public EntityPlayer func_152378_a(UUID uuid) {
        for (EntityPlayer p : field_73010_i) {
            if (p.func_110124_au().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    /** getEntityByID */
    public Entity func_73045_a(int id) {
        for (Entity e : loadedEntities) {
            if (e.func_145782_y() == id) {
                return e;
            }
        }
        return null;
    }

    /** getNearestAttackablePlayer */
    public EntityPlayer func_184150_a(double x, double y, double z, double maxXZ, double maxY,
            Function<EntityPlayer, Double> playerToDouble, Predicate<EntityPlayer> predicate) {
        // maxXZ, maxY and playerToDouble are ignored here, while vanilla bounds and scales the
        // range and skips spectators.
        EntityPlayer nearest = null;
        for (EntityPlayer p : field_73010_i) {
            if ((predicate == null || predicate.apply(p)) && (nearest == null
                    || p.func_70092_e(x, y, z) < nearest.func_70092_e(x, y, z))) {
                nearest = p;
            }
        }
        return nearest;
    }

    /** getDifficultyForLocation */
    public DifficultyInstance func_175649_E(BlockPos pos) {
        return new DifficultyInstance();
    }

    /** spawnEntity */
    public boolean func_72838_d(Entity entity) {
        entity.field_70170_p = this;
        entity.field_71093_bK = field_73011_w.getDimension();
        loadedEntities.add(entity);
        if (entity instanceof EntityPlayer) {
            field_73010_i.add((EntityPlayer) entity);
        }
        onEntityAdded(entity);
        // This always returns true, while vanilla returns false when the entity's chunk isn't
        // loaded.
        return true;
    }

    /** removeEntity */
    public void removeEntity(Entity entity) {
        // The entity is removed at once without setDead, while vanilla marks it dead and unloads
        // it later.
        loadedEntities.remove(entity);
        field_73010_i.remove(entity);
        onEntityRemoved(entity);
    }

    protected void onEntityAdded(Entity entity) {
    }

    protected void onEntityRemoved(Entity entity) {
    }

    /** addWeatherEffect */
    public abstract boolean func_72942_c(Entity entity);

    /** The entities the world holds now. */
    public List<Entity> entities() {
        return new ArrayList<>(loadedEntities);
    }
}
