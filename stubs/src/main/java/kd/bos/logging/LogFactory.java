// Stand-in for the platform: makes loggers that write to java.util.logging; "{}" takes the next arg
// and a trailing Throwable is logged with its stack.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        return new Log() {
            @Override
            public void debug(String message, Object... args) {
                log(Level.FINE, message, args);
            }

            @Override
            public void info(String message, Object... args) {
                log(Level.INFO, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                log(Level.WARNING, message, args);
            }

            @Override
            public void error(String message, Object... args) {
                log(Level.SEVERE, message, args);
            }

            @Override
            public void error(Throwable error) {
                logger.log(Level.SEVERE, error.getMessage(), error);
            }

            @Override
            public void warn(Throwable error) {
                logger.log(Level.WARNING, error.getMessage(), error);
            }

            @Override
            public boolean isWarnEnabled() {
                return logger.isLoggable(Level.WARNING);
            }

            @Override
            public boolean isDebugEnabled() {
                return logger.isLoggable(Level.FINE);
            }

            @Override
            public boolean isInfoEnabled() {
                return logger.isLoggable(Level.INFO);
            }

            private void log(Level level, String message, Object[] args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                int arg = 0;
                String text = String.valueOf(message);
                for (int i = 0; i < text.length(); i++) {
                    if (text.startsWith("{}", i) && args != null && arg < args.length) {
                        sb.append(args[arg++]);
                        i++;
                    } else {
                        sb.append(text.charAt(i));
                    }
                }
                Throwable thrown = args != null && args.length > arg && args[args.length - 1] instanceof Throwable
                        ? (Throwable) args[args.length - 1] : null;
                logger.log(level, sb.toString(), thrown);
            }
        };
    }
}
