/* Stand-in for Minecraft 1.12.2's Entity (host class): identity, position, motion and the flags the mod reads. */
package net.minecraft.entity;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EnumFacing;
import net.minecraft.world.World;
import net.minecraftforge.common.capabilities.Capability;

public abstract class Entity implements ICommandSender {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int entityId = NEXT_ID.getAndIncrement();
    protected UUID entityUniqueID = UUID.randomUUID();
    public World field_70170_p;
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public double field_70159_w;
    public double field_70181_x;
    public double field_70179_y;
    public float field_70177_z;
    public float field_70125_A;
    public boolean field_70122_E;
    public float field_70143_R;
    public boolean field_70128_L;
    public boolean field_70133_I;
    public boolean field_70156_m;
    public int field_71093_bK;
    protected final Random rand = new Random();
    private boolean invisible;
    private boolean noGravity;

    protected Entity(World world) {
        this.field_70170_p = world;
        if (world != null) {
            this.field_71093_bK = world.field_73011_w.getDimension();
        }
    }

    /** getEntityId */
    public int func_145782_y() {
        return entityId;
    }

    /** getUniqueID */
    public UUID func_110124_au() {
        return entityUniqueID;
    }

    /** getDistanceSq */
    public double func_70092_e(double x, double y, double z) {
        double dx = field_70165_t - x;
        double dy = field_70163_u - y;
        double dz = field_70161_v - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** setDead */
    public void func_70106_y() {
        field_70128_L = true;
    }

    /** isEntityAlive */
    public boolean func_70089_S() {
        return !field_70128_L;
    }

    /** setLocationAndAngles */
    public void func_70012_b(double x, double y, double z, float yaw, float pitch) {
        func_70080_a(x, y, z, yaw, pitch);
    }

    /** setPositionAndRotation */
    public void func_70080_a(double x, double y, double z, float yaw, float pitch) {
        // Angles are stored as given; vanilla wraps yaw modulo 360, clamps pitch to -90..90, and
        // also sets the previous position and bounding box.
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
        field_70177_z = yaw;
        field_70125_A = pitch;
    }

    /** setRotationYawHead */
    public void func_70034_d(float rotation) {
    }

    /** setNoGravity */
    public void func_189654_d(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** setInvisible */
    public void func_82142_c(boolean invisible) {
        this.invisible = invisible;
    }

    /** What the console's "entities" line prints for this entity. */
    public String describe() {
        return "#" + entityId + " " + typeName() + " \"" + func_70005_c_() + "\" in " + field_71093_bK + " at "
                + field_70165_t + " " + field_70163_u + " " + field_70161_v + " facing " + field_70177_z + " "
                + field_70125_A + " | motion " + field_70159_w + " " + field_70181_x + " " + field_70179_y
                + (noGravity ? " | no gravity" : "") + (field_70128_L ? " | dead" : "");
    }

    /** The type name the stand-in prints for this entity. */
    public abstract String typeName();

    /** The entity's data capabilities (none on a plain stand-in entity). */
    public <T> T getCapability(Capability<T> capability, EnumFacing facing) {
        return null;
    }

    @Override
    public boolean func_70003_b(int permLevel, String commandName) {
        return false;
    }

    @Override
    public Entity func_174793_f() {
        return this;
    }

    @Override
    public MinecraftServer func_184102_h() {
        return field_70170_p.func_73046_m();
    }
}
