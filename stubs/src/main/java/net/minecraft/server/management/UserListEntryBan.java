/* Stand-in for Minecraft 1.12.2's UserListEntryBan (host class): created, source, expires and reason, written
 * in vanilla's date format. */
package net.minecraft.server.management;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class UserListEntryBan<T> extends UserListEntry<T> {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ROOT);

    protected final Date banStartDate;
    protected final String bannedBy;
    protected final Date banEndDate;
    protected final String reason;

    public UserListEntryBan(T value, Date start, String source, Date end, String reason) {
        super(value);
        this.banStartDate = start == null ? new Date() : start;
        this.bannedBy = source == null ? "(Unknown)" : source;
        this.banEndDate = end;
        this.reason = reason == null ? "Banned by an operator." : reason;
    }

    protected UserListEntryBan(T value, JsonObject json) {
        this(value, parse(json, "created"), json.has("source") ? json.get("source").getAsString() : null,
                parse(json, "expires"), json.has("reason") ? json.get("reason").getAsString() : null);
    }

    private static Date parse(JsonObject json, String key) {
        try {
            return json.has(key) ? format().parse(json.get(key).getAsString()) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Each call gets a clone because SimpleDateFormat keeps parse state and is not thread-safe,
     * while vanilla uses the shared DATE_FORMAT directly.
     */
    private static SimpleDateFormat format() {
        return (SimpleDateFormat) DATE_FORMAT.clone();
    }

    /** getBanEndDate */
    public Date func_73680_d() {
        return banEndDate;
    }

    /** getBanReason */
    public String func_73686_f() {
        return reason;
    }

    @Override
    boolean func_73682_e() {
        return banEndDate != null && banEndDate.before(new Date());
    }

    @Override
    protected void func_152641_a(JsonObject data) {
        data.addProperty("created", format().format(banStartDate));
        data.addProperty("source", bannedBy);
        data.addProperty("expires", banEndDate == null ? "forever" : format().format(banEndDate));
        data.addProperty("reason", reason);
    }
}
