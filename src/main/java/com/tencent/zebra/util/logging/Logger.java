/*
 * Thin static wrappers over android.util.Log. Every message passes through String.valueOf, so a
 * null message is logged as the text null. The long-named methods forward to the one-letter ones,
 * so the debug gate in d, v and debugError covers them too.
 */
package com.tencent.zebra.util.logging;

import android.util.Log;

import com.tencent.zebra.util.Util;

/**
 * The app's one logger. Debug-level output (d, v, debug, verbose, log and the debug* forms) is
 * written only while Util.LOG_DEBUG_MODE is on; info, warning and error always are.
 */
public final class Logger
{
  private Logger()
  {
  }

  public static void d(String tag, String msg)
  {
    if (Util.LOG_DEBUG_MODE) {
      Log.d(tag, String.valueOf(msg));
    }
  }

  public static void d(String tag, String msg, Throwable tr)
  {
    if (Util.LOG_DEBUG_MODE) {
      Log.d(tag, String.valueOf(msg), tr);
    }
  }

  /**
   * Uses the tag Logger when the caller gives none.
   */
  public static void d(String msg)
  {
    d("Logger", msg);
  }

  public static void v(String tag, String msg)
  {
    if (Util.LOG_DEBUG_MODE) {
      Log.v(tag, String.valueOf(msg));
    }
  }

  public static void i(String tag, String msg)
  {
    Log.i(tag, String.valueOf(msg));
  }

  public static void w(String tag, String msg)
  {
    Log.w(tag, String.valueOf(msg));
  }

  public static void w(String tag, Throwable tr)
  {
    Log.w(tag, tr);
  }

  public static void e(String tag, String msg)
  {
    Log.e(tag, String.valueOf(msg));
  }

  public static void e(String tag, String msg, Throwable tr)
  {
    Log.e(tag, String.valueOf(msg), tr);
  }

  public static void e(String msg)
  {
    e("Logger", msg);
  }

  /** The caller's class name is the tag. */
  public static void e(Object caller, String msg)
  {
    // A null caller falls back to the Logger tag; for an anonymous class the simple name is an
    // empty string.
    e(caller == null ? "Logger" : caller.getClass().getSimpleName(), msg);
  }

  public static void debug(String tag, String msg)
  {
    d(tag, msg);
  }

  public static void debug(String tag, String msg, Throwable tr)
  {
    d(tag, msg, tr);
  }

  public static void verbose(String tag, String msg)
  {
    v(tag, msg);
  }

  public static void info(String tag, String msg)
  {
    i(tag, msg);
  }

  public static void warning(String tag, String msg)
  {
    w(tag, msg);
  }

  public static void error(String tag, String msg)
  {
    e(tag, msg);
  }

  public static void error(String tag, String msg, Throwable tr)
  {
    e(tag, msg, tr);
  }

  /**
   * log is an alias of d, so it is silent outside debug mode.
   */
  public static void log(String tag, String msg)
  {
    d(tag, msg);
  }

  public static void log(String tag, String msg, Throwable tr)
  {
    d(tag, msg, tr);
  }

  /**
   * Unlike e, this error-level output is gated by the debug flag.
   */
  public static void debugError(String tag, String msg, Throwable tr)
  {
    if (Util.LOG_DEBUG_MODE) {
      Log.e(tag, String.valueOf(msg), tr);
    }
  }

  public static void debugException(String tag, String msg, Throwable tr)
  {
    debugError(tag, msg, tr);
  }

  /** Start of a timed section: the current time in ms, handed back to printProfile. */
  public static long updateTime()
  {
    return System.currentTimeMillis();
  }

  public static void printProfile(String what, long start)
  {
    // Example: with start 1000 and now 1250, this prints "decode time cost = 250ms" under tag
    // Profile, and only in debug mode, since it goes through d.
    d("Profile", what + " time cost = " + (System.currentTimeMillis() - start) + "ms");
  }
}
