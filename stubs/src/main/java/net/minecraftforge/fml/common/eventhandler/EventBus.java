/* Stand-in for Forge's EventBus (host class): @SubscribeEvent methods of an instance (or the static ones
 * of a registered class) receive posted events by priority; cancelled events skip handlers that do not
 * ask for them. */
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final class Listener {
        final Object target;
        final Method method;
        final SubscribeEvent info;

        Listener(Object target, Method method, SubscribeEvent info) {
            this.target = target;
            this.method = method;
            this.info = info;
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Registering the same target twice adds its handlers again, so each then runs twice per post;
     * Forge's bus ignores a repeat registration.
     */
    public void register(Object target) {
        boolean statics = target instanceof Class;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method m : type.getMethods()) {
            SubscribeEvent info = m.getAnnotation(SubscribeEvent.class);
            if (info == null || Modifier.isStatic(m.getModifiers()) != statics || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                // A misdeclared handler is skipped silently; Forge throws IllegalArgumentException
                // for a wrong parameter count or type.
                continue;
            }
            listeners.add(new Listener(statics ? null : target, m, info));
        }
    }

    /** @return true if the event was cancelled */
    public boolean post(Event event) {
        List<Listener> matching = new ArrayList<>();
        for (Listener l : listeners) {
            if (l.method.getParameterTypes()[0].isInstance(event)) {
                matching.add(l);
            }
        }
        matching.sort(Comparator.comparing(l -> l.info.priority()));
        for (Listener l : matching) {
            if (event.isCanceled() && !l.info.receiveCanceled()) {
                continue;
            }
            try {
                l.method.invoke(l.target, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.isCanceled();
    }
}
