// Stand-in for the launcher's log as Mixin sees it: warnings and errors go to standard error, the rest only with
// -Dmixin.debug=true. A @Pseudo mixin's target of a mod that is not installed (its class is not on the class path)
// is skipped quietly, as in a game without that mod.
package net.minecraftforge.fml.loading.mixin;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

public class StandInMixinLogger extends LoggerAdapterAbstract {
    private static final boolean DEBUG = Boolean.getBoolean("mixin.debug");

    public StandInMixinLogger(String name) {
        super(name == null ? "mixin" : name);
    }

    @Override
    public String getType() {
        return "Stand-in console logger";
    }

    private static boolean shown(Level level) {
        return DEBUG || level == Level.WARN || level == Level.ERROR || level == Level.FATAL;
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        if (!shown(level)) return;
        if (!DEBUG && message.startsWith("Error loading class: ") && params.length > 1
                && "java.lang.ClassNotFoundException".equals(String.valueOf(params[1]))) {
            return;
        }
        FormattedMessage formatted = new FormattedMessage(message, params);
        System.err.println("[" + getId() + "/" + level + "] " + formatted.getMessage());
        if (formatted.hasThrowable()) formatted.getThrowable().printStackTrace();
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        if (!shown(level)) return;
        System.err.println("[" + getId() + "/" + level + "] " + message);
        if (t != null) t.printStackTrace();
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        log(Level.WARN, "Throwing " + t, t);
        return t;
    }
}
