package com.hypixel.hytale.logger;

import java.util.logging.Level;

/** Stand-in for the Hytale server: a logger that writes to standard error. */
public final class HytaleLogger {
    private final String name;

    public HytaleLogger(String name) {
        this.name = name;
    }

    public Api at(Level level) {
        return new Api(level);
    }

    public final class Api {
        private final Level level;
        private Throwable cause;

        private Api(Level level) {
            this.level = level;
        }

        public Api withCause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        public void log(String format, Object... args) {
            System.err.println("[" + level + "] [" + name + "] " + String.format(format, args)
                    + (cause == null ? "" : ": " + cause));
        }
    }
}
