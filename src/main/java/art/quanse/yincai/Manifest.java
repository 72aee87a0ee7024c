/*
 * Declares the app's custom permission names as string constants inside a nested permission class,
 * so code can refer to each one by field instead of repeating the full prefixed string.
 */
package art.quanse.yincai;

public final class Manifest {

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "art.quanse.yincai.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "art.quanse.yincai.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "art.quanse.yincai.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "art.quanse.yincai.permission.PUSH_WRITE_PROVIDER";
        public static final String XGPUSH_RECEIVE = "art.quanse.yincai.permission.XGPUSH_RECEIVE";
    }
}
