package com.android.kstone.v2.logs;

/**
 * Factory for tagged loggers.
 */
public class LoggerFile {
	/**
	 * Always returns a new LogNotToFile, so output goes to logcat only and no instance is shared
	 * between callers.
	 */
	public static Log4jWrapper getLog4j( String tag ){
		return new LogNotToFile(tag );
	}
	/**
	 * Logging API with log4j-style levels TRACE, DEBUG, INFO, WARN, ERROR and FATAL; subclasses
	 * decide where the output goes.
	 */
	public static abstract class Log4jWrapper {
	    /** Log a message at the TRACE level. */
	    public abstract void trace(Object message);
	    /** Log an exception (throwable) at the TRACE level with a message. */
	    public abstract void trace(Object message, Throwable t); 
	    /** Log a message at the DEBUG level. */
	    public abstract void debug(Object message);
	    /** Log an exception (throwable) at the DEBUG level with a message. */
	    public abstract void debug(Object message, Throwable t);
	    /** Log a message at the INFO level. */
	    public abstract void info(Object message);
	    /** Log an exception (throwable) at the INFO level with a message. */
	    public abstract void info(Object message, Throwable t);
	    /** Log a message at the WARN level. */ 
	    public abstract void warn(Object message);
	    /** Log an exception (throwable) at the WARN level with a message. */
	    public abstract void warn(Object message, Throwable t);
	    /** Log an exception (throwable) at the WARN level. */
	    public abstract void warn(Throwable t);
	    /** Log a message at the ERROR level. */
	    public abstract void error(Object message);
	    /** Log an exception (throwable) at the ERROR level with a message. */
	    public abstract void error(Object message, Throwable t);
	    /** Log an exception (throwable) at the ERROR level. */
	    public abstract void error(Throwable t);
	    /** Log a message at the FATAL level. */
	    public abstract void fatal(Object message);
	    /** Log an exception (throwable) at the FATAL level with a message. */
	    public abstract void fatal(Object message, Throwable t);
	    /**
	     * Log an exception (throwable) at the FATAL level.
	     */
	    public abstract void fatal(Throwable t);
	}
}
