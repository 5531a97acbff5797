/*
 * Holds the process-wide context set by AnalyticsLogger.init, which stays null before that call,
 * and a Handler bound to the main looper for posting work.
 */
package device;

public class AppContext {

  private static android.content.Context context;
  private static final android.os.Handler HANDLER = new android.os.Handler(android.os.Looper.getMainLooper());

  public static android.content.Context getContext() {
    return context;
  }

  public static android.os.Handler getHandler() {
    return HANDLER;
  }

  public static void init(android.content.Context applicationContext) {
    context = applicationContext;
  }
}
