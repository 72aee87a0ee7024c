package art.quanse.yincai.util;

/**
 * Click guard. isFastClick() returns true when the click may go on, that is when at least
 * MIN_DELAY_TIME ms have passed since the last allowed click; a quicker repeat returns false.
 */
public class Check {

    private static final long MIN_DELAY_TIME = 500;
    private static long lastClickTime;

    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
