package art.quanse.yincai.util;

import com.tencent.teduboard.TEduBoardController;

/**
 * What joining a classroom needs: the classroom id, and the whiteboard's callback and start
 * parameters.
 */
public class TICClassroomOption {

    public int classId;
    public TEduBoardController.TEduBoardCallback boardCallback;
    public TEduBoardController.TEduBoardInitParam boardInitPara;
}
