package art.quanse.yincai.util;

/**
 * Live-classroom settings.
 */
public class Constants {

    /** SDKAppID of the real-time classroom service (placeholder; the real one is issued with the account). */
    public static final int APPID = 0;
}
