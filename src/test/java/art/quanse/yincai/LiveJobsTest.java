/*
 * Each test sets up its timetables, accounts and balances straight in the backend store, signs in,
 * and goes through the home screen's course lists into a classroom activity. It then drives
 * buttons and polls the backend's timetable and seat objects with waitFor until the app's calls
 * have landed. The app's side of a classroom uses the TICManager singleton. The other participant
 * is a separate TICManagerImpl from otherSide, which writes the group messages it receives into a
 * list the test checks. Test order inside a method matters: the other side must log in and join
 * before its messages can be heard, and each assertion on a backend field waits for the
 * asynchronous request that sets it.
 */
package art.quanse.yincai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import art.quanse.yincai.activity.BigTimetableActivity;
import art.quanse.yincai.activity.HomeActivity;
import art.quanse.yincai.activity.HomeTeacherActivity;
import art.quanse.yincai.activity.OverClassActivity;
import art.quanse.yincai.activity.TICClassMainActivity;
import art.quanse.yincai.backend.LessonStore;
import art.quanse.yincai.backend.Store;
import art.quanse.yincai.fragment.CurriculumFragment;
import art.quanse.yincai.fragment.TeacherCurriculumFragment;
import art.quanse.yincai.fragment.TodayFragment;
import art.quanse.yincai.fragment.WholeFragment;
import art.quanse.yincai.util.Constants;
import art.quanse.yincai.util.TICClassroomOption;
import art.quanse.yincai.util.TICManager;
import art.quanse.yincai.util.TICManagerImpl;

import com.tencent.imsdk.TIMMessage;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Live lessons: a teacher starts a due class from the course lists and teaches it (one to
 * one, or a big class with whiteboard, speech modes, seats, invitations and chat) and is charged at
 * the end; a student joins an acting class, raises a hand, rushes to answer and leaves; the quick
 * classroom. The other side of a classroom is a second TICManagerImpl in this process.
 */
public class LiveJobsTest extends AppTest {

    // ---- the quick classroom ----------------------------------------------------------

    @Test
    public void teacherOpensAQuickClassroom() {
        Store.User teacher = account(Store.TEACHER, "王老师");
        // The balance goes in before sign-in, so the home screen loads with it already there.
        backend.store.addBalance(teacher, 120, "充值", null);
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);

        // The quick-classroom link sits on the teacher's curriculum page; tapping it should create
        // a timetable and open the one-to-one room.
        click(curriculum(home).getView().findViewById(R.id.tvFastClassRoom));
        TICClassMainActivity room = next(home, TICClassMainActivity.class);

        // only() fails unless the tap made exactly one timetable for this teacher, so a duplicate
        // booking would be caught here.
        LessonStore.Timetable t = only(teacher);
        // The name is the teacher's display name with a fixed suffix, for example 王老师 becomes
        // 王老师的快速课堂, and the length is fixed at 60.
        assertEquals("王老师的快速课堂", t.name);
        assertEquals(60, t.duration);
        assertEquals("王老师的快速课堂", text(room, R.id.tv_class_name));
        // The status turns ACTING only after the room has told the backend that the teacher
        // started.
        waitFor("teacherStart", () -> LessonStore.ACTING.equals(lessons().status(t)));
    }

    // ---- a teacher teaches a class ----------------------------------------------------------

    @Test
    public void teacherTeachesADueOneToOneClassAndIsCharged() {
        Store.User teacher = account(Store.TEACHER, "赵老师");
        Store.User student = account(Store.STUDENT, "小刚");
        backend.store.addBalance(teacher, 100, "充值", null);
        // Booking with the current time makes the class due now, so the whole-course list offers
        // its enter button.
        LessonStore.Timetable t = lessons().book(teacher, 0, "视唱练耳", new Date(), 45, Collections.singletonList(student.id));
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);

        // The whole-course list is a child fragment of the curriculum page, not a page of the home
        // pager.
        WholeFragment whole = child(curriculum(home), WholeFragment.class);
        enter(whole.getView(), R.id.whileRecyclerView, "视唱练耳");
        TICClassMainActivity room = next(home, TICClassMainActivity.class);
        waitFor("teacherStart", () -> LessonStore.ACTING.equals(lessons().status(t)));
        assertEquals("视唱练耳", text(room, R.id.tv_class_name));

        // Quitting asks for confirmation first; only the yes button ends the class and opens the
        // summary screen.
        click(room, R.id.tv_quit);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_yes));
        next(room, OverClassActivity.class);

        assertEquals(LessonStore.CLOSED, lessons().status(t));
        // The backend writes the minutes it charged into the timetable's consumption map under the
        // key "consumption".
        long charged = (Long) t.consumption.get("consumption");
        // Even a lesson that lasts moments is charged at least one minute.
        assertTrue(charged >= 1);
        // The balance drops by exactly the charge; with a charge of 1 the 100 becomes 99.
        assertEquals(100 - charged, teacher.timeBalance);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_class_content);
        // The summary dialog quotes both numbers; with a charge of 1 it reads 计费1分钟 and 余额还剩99分钟.
        assertEquals("本次课程已计费" + charged + "分钟，已在您的余额中扣除，余额还剩" + (100 - charged) + "分钟",
                content.getText().toString());
        // The classroom closes itself once the summary screen is opened.
        assertTrue(room.isFinishing());
    }

    @Test
    public void teacherUsesTheBigClassWhiteboard() throws Exception {
        Store.User teacher = account(Store.TEACHER, "钱老师");
        backend.store.addBalance(teacher, 100, "充值", null);
        // A big class with no students booked; the 2 is passed through as bookBig takes it.
        LessonStore.Timetable t = lessons().bookBig(teacher, 0, "乐理大课", new Date(), 60, 2, new ArrayList<Long>());
        BigTimetableActivity room = teacherEntersBigClass(teacher, t);
        // The board is the one held by the app's TICManager singleton, so its state is what the
        // room's buttons change.
        TEduBoardController board = TICManager.getInstance().getBoardController();
        // The listener is added after entry, so only callbacks from the actions below are
        // recorded.
        List<String> boardEvents = listen(board);

        click(room, R.id.ll_tool);
        click(room, R.id.tv_rubber);
        // The rubber leaves the board reporting tool type 2.
        assertEquals(2, board.getToolType());
        click(room, R.id.tool_color);
        assertTrue(room.findViewById(R.id.ll_color).isShown());
        click(room, R.id.redcolor);
        // Choosing red sets the brush to full red and no green, and the colour panel hides once a
        // colour is picked.
        assertEquals(255, board.getBrushColor().red);
        assertEquals(0, board.getBrushColor().green);
        assertFalse(room.findViewById(R.id.ll_color).isShown());

        // Adding a board moves straight to the new page, so the counter shows the second page out
        // of two.
        click(room, R.id.tv_add_board);
        assertEquals("2/2", text(room, R.id.tv_page));
        click(room, R.id.previousPage);
        assertEquals("1/2", text(room, R.id.tv_page));
        click(room, R.id.tv_add);
        // tv_add changes the number shown in tv_number to "150".
        assertEquals("150", text(room, R.id.tv_number));

        // A file with a picture's name but only a few bytes; the board is only expected to receive
        // its path.
        File picture = file("score.png", "png".getBytes(StandardCharsets.UTF_8));
        click(room, R.id.tv_upload_picture);
        // pickFile answers the GET_CONTENT chooser the upload button started with this file.
        pickFile(room, Intent.ACTION_GET_CONTENT, picture);
        // The recorded events are printed on failure, so a missing onTEBAddImageElement shows what
        // the board got instead.
        assertTrue(boardEvents.toString(), boardEvents.contains("onTEBAddImageElement " + picture.getPath()));

        // A minimal PDF with two page objects, uploaded as courseware.
        File slides = file("lesson.pdf", "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n2 0 obj << /Type /Page >> endobj\n"
                .getBytes(StandardCharsets.UTF_8));
        click(room, R.id.tv_upload_board);
        pickFile(room, Intent.ACTION_GET_CONTENT, slides);
        // Uploading stores the file as the timetable's one courseware, under its own file name.
        waitFor("the courseware to be stored", () -> t.coursewares.size() == 1);
        assertEquals("lesson.pdf", t.coursewares.get(0).name);
        // Transcoding is asynchronous; the test waits until the page counter reads "1/2".
        waitFor("the transcoded pages", () -> "1/2".equals(text(room, R.id.tv_page)));
    }

    @Test
    public void teacherRunsTheBigClassStudentsAndEndsIt() {
        Store.User teacher = account(Store.TEACHER, "孙老师");
        Store.User student = account(Store.STUDENT, "小明");
        // 小红 is not booked into the class and is added later by mobile number.
        Store.User invited = account(Store.STUDENT, "小红");
        backend.store.addBalance(teacher, 200, "充值", null);
        LessonStore.Timetable t = lessons().bookBig(teacher, 0, "合唱大课", new Date(), 60, 2, Collections.singletonList(student.id));
        BigTimetableActivity room = teacherEntersBigClass(teacher, t);
        List<String> heard = new ArrayList<>();
        // The student's side logs in and joins before the backend records the entry, so it hears
        // every group message after that.
        TICManagerImpl studentSide = otherSide(student, t, heard);
        lessons().enter(t, student);
        // Advancing the main looper by the handshake time lets the join complete before the room's
        // notice bubble is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRTCCloud.HANDSHAKE_MS));
        // The entry notice bubble carries the student's name.
        assertTrue(texts(waitForRow((RecyclerView) room.findViewById(R.id.rl_bubble), "已进入课堂")).contains("小明"));

        // group chat
        type(room, R.id.et_message, "大家好");
        click(room, R.id.btn_send);
        // The other side records group text as "text " plus the message, so this shows the chat
        // reached the student.
        waitFor("the student to hear the teacher", () -> heard.contains("text 大家好"));
        studentSide.sendGroupTextMessage("老师好", null);
        RecyclerView chat = room.findViewById(R.id.tv_message);
        // Messages from others are shown as name, full-width colon, text; the teacher's own appear
        // under 我.
        waitForRow(chat, "小明：老师好");
        assertTrue(texts(chat).contains("我：大家好"));

        // the teacher's own microphone, and the speech mode
        click(room, R.id.rl_no_mute);
        // Muting the teacher's own microphone is saved on the timetable, so teacherMicrophone
        // turns false.
        waitFor("updateBigVm", () -> !t.teacherMicrophone);
        click(room, R.id.rl_forbidden_speech);
        // Each speech-mode button stores its own pattern value on the timetable: 1 for
        // rl_forbidden_speech, 3 for rl_finger.
        waitFor("updateBigPattern", () -> t.pattern == 1);
        click(room, R.id.rl_finger);
        waitFor("updateBigPattern", () -> t.pattern == 3);
        // Switching to rush answers is also broadcast as a speak-type custom message, which the
        // student side recorded.
        assertTrue(heard.contains("{\"data\":\"rush-answer\",\"desc\":\"speak-type\",\"ext\":\"yincai\"}"));

        // a student's seat: speech, podium, removal
        click(room, R.id.iv_all_student);
        RecyclerView seats = room.findViewById(R.id.rv_all_student);
        View row = waitForRow(seats, "小明");
        // Tapping the speech control sets the seat's forbiddenSpeech field to true.
        click(row.findViewById(R.id.rl_speech));
        LessonStore.Seat seat = t.seats.get(student.id);
        waitFor("the student's speech switched", () -> seat.forbiddenSpeech);
        // The row is looked up again rather than reusing row, because the list may have redrawn
        // its views after the last change.
        click(waitForRow(seats, "小明").findViewById(R.id.rl_upDown));
        waitFor("the student on the podium", () -> seat.upDown);
        waitFor("the podium message", () -> heard.toString().contains("on-podium"));
        click(waitForRow(seats, "小明").findViewById(R.id.rl_delete));
        // Removal asks which way to remove; tv_out is the choice this test takes.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_out));
        waitFor("the student removed", () -> seat.remove);
        // That choice leaves removeStatus at 3.
        assertEquals(Integer.valueOf(3), seat.removeStatus);
        waitFor("the removal message", () -> heard.toString().contains("\"desc\":\"delete\""));

        // inviting a student by mobile
        click(room, R.id.iv_add_student);
        type(room, R.id.et_mobile, invited.mobile);
        click(room, R.id.inviteAndAdd);
        // Searching by mobile fills rv_added with the one matching account before it can be
        // confirmed.
        waitFor("the student found", () -> ((RecyclerView) room.findViewById(R.id.rv_added)).getAdapter().getItemCount() == 1);
        click(room, R.id.tv_determine);
        // Confirming adds the invited student's id to the timetable's students, and a toast
        // confirms it.
        waitFor("bigInviteStudent", () -> t.studentIds.contains(invited.id));
        assertEquals("邀请成功", lastToast());

        // the end
        click(room, R.id.iv_back_room);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_yes));
        next(room, OverClassActivity.class);
        assertEquals(LessonStore.CLOSED, lessons().status(t));
        long charged = (Long) t.consumption.get("consumption");
        assertEquals(200 - charged, teacher.timeBalance);
        // The summary text is searched among every text view of the dialog's window; with a charge
        // of 5 it would quote 5 minutes and 195 left.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("本次课程已计费" + charged + "分钟，已在您的余额中扣除，余额还剩" + (200 - charged) + "分钟"));
    }

    // ---- a student joins a class ----------------------------------------------------------

    @Test
    public void studentJoinsAnActingClassRaisesAHandAnswersAndLeaves() {
        Store.User teacher = account(Store.TEACHER, "周老师");
        Store.User student = account(Store.STUDENT, "小华");
        LessonStore.Timetable t = lessons().bookBig(teacher, 0, "声乐大课", new Date(), 60, 2, Collections.singletonList(student.id));
        // The class is started in the backend before the student signs in, so it is already ACTING
        // when the lists load.
        lessons().start(t, new Date());
        List<String> heard = new ArrayList<>();
        // A teacher side creates the classroom, so the student's room has one to join.
        TICManagerImpl teacherSide = otherSide(teacher, t, heard);
        signIn(student);
        HomeActivity home = launch(HomeActivity.class);

        // A student's curriculum page is a page of the home pager; today's list is its child
        // fragment.
        CurriculumFragment curriculum = page(home, CurriculumFragment.class);
        click(curriculum.getView().findViewById(R.id.btnToday));
        TodayFragment today = child(curriculum, TodayFragment.class);
        enter(today.getView(), R.id.todayRecyclerView, "声乐大课");
        BigTimetableActivity room = next(home, BigTimetableActivity.class);
        LessonStore.Seat seat = t.seats.get(student.id);
        assertNotNull(seat);
        // Entering makes a seat for the student and marks it present.
        assertTrue(seat.present);
        // The board tools are hidden for a student.
        assertFalse(room.findViewById(R.id.ll_tool).isShown());

        click(room, R.id.iv_stu_hands);
        waitFor("the teacher to see the raised hand", () -> heard.toString().contains("stu-raisehands"));

        // the teacher switches to rush answers
        t.pattern = 3;
        teacherSide.sendGroupCustomMessage("{\"data\":\"rush-answer\",\"desc\":\"speak-type\",\"ext\":\"yincai\"}"
                .getBytes(StandardCharsets.UTF_8), null);
        waitFor("the rush-answer buttons", () -> room.findViewById(R.id.ll_stu_button).isShown());
        click(room, R.id.iv_stu_answer);
        // While the seat's forbiddenSpeech is false the answer button only shows 当前禁止发言, and no
        // speaking order is given.
        waitFor("the refusal", () -> "当前禁止发言".equals(lastToast()));
        assertNull(seat.speakOrder);
        // Setting forbiddenSpeech to true is what lets the student answer.
        seat.forbiddenSpeech = true; // the teacher lets the student speak
        click(room, R.id.iv_stu_answer);
        // The first tap rushes to answer: the backend gives the seat a speaking order, and the
        // teacher hears stu-rushanswer.
        waitFor("rushAnswer", () -> seat.speakOrder != null);
        waitFor("the teacher to hear the rush answer", () -> heard.toString().contains("stu-rushanswer"));
        // The same button tapped again cancels: the order is cleared and stu-unrushanswer is sent.
        click(room, R.id.iv_stu_answer);
        waitFor("cancelAnswer", () -> seat.speakOrder == null);
        waitFor("the teacher to hear the cancel", () -> heard.toString().contains("stu-unrushanswer"));

        // the teacher puts the student on the podium: the student's own microphone and camera
        seat.upDown = true;
        // The podium message names the student by the IM id that LessonStore derives for that
        // account, which is how the room knows the message is about its own user.
        teacherSide.sendGroupCustomMessage(("{\"studentId\":\"" + LessonStore.imId(student)
                + "\",\"studentName\":\"小华\",\"desc\":\"on-podium\",\"ext\":\"yincai\"}").getBytes(StandardCharsets.UTF_8), null);
        // The student's microphone and camera controls become clickable only once the student is
        // on the podium.
        waitFor("the podium controls", () -> room.findViewById(R.id.rl_no_mute_student).isClickable());
        click(room, R.id.rl_no_mute_student);
        waitFor("the student's microphone off", () -> !seat.microphone);
        click(room, R.id.rl_video_student);
        waitFor("the student's camera off", () -> !seat.video);

        click(room, R.id.iv_back_room);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_yes));
        // Leaving clears present on the seat and closes the room.
        waitFor("signoutClass", () -> !seat.present);
        waitFor("the classroom to close", room::isFinishing);
        // A student leaving does not end the class; it stays ACTING.
        assertEquals(LessonStore.ACTING, lessons().status(t));
    }

    // ---- the rules entry rests on ---------------------------------------------------------------

    @Test
    public void studentCannotEnterAClassTheTeacherHasNotStarted() {
        Store.User teacher = account(Store.TEACHER, "吴老师");
        Store.User student = account(Store.STUDENT, "小丽");
        LessonStore.Timetable t = lessons().book(teacher, 0, "古筝课", new Date(), 45, Collections.singletonList(student.id));
        signIn(student);
        HomeActivity home = launch(HomeActivity.class);

        CurriculumFragment curriculum = page(home, CurriculumFragment.class);
        click(curriculum.getView().findViewById(R.id.btnToday));
        View row = waitForRow(child(curriculum, TodayFragment.class).getView().findViewById(R.id.todayRecyclerView), "古筝课");

        // No way in: the row offers no enter button until the teacher starts the class.
        assertFalse(row.findViewById(R.id.tvGetInto).isShown());
        // Nothing made a seat for the student, so the student never entered.
        assertNull(t.seats.get(student.id));
    }

    @Test
    public void teacherCannotEnterAClosedClass() {
        Store.User teacher = account(Store.TEACHER, "郑老师");
        Store.User student = account(Store.STUDENT, "小军");
        LessonStore.Timetable t = lessons().book(teacher, 0, "二胡课", new Date(), 45, Collections.singletonList(student.id));
        // The class is started and finished in the backend before sign-in, so it is already CLOSED
        // when the list loads.
        lessons().start(t, new Date());
        lessons().finish(t, new Date());
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);

        TeacherCurriculumFragment curriculum = curriculum(home);
        click(curriculum.getView().findViewById(R.id.btnToday));
        View row = waitForRow(child(curriculum, TodayFragment.class).getView().findViewById(R.id.todayRecyclerView), "二胡课");

        // No way back in: a closed class's row offers no enter button.
        assertFalse(row.findViewById(R.id.tvGetInto).isShown());
        // Viewing the list leaves the class CLOSED.
        assertEquals(LessonStore.CLOSED, lessons().status(t));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The teacher enters the big class from today's list and waits for teacherStart. */
    private static BigTimetableActivity teacherEntersBigClass(Store.User teacher, LessonStore.Timetable t) {
        signIn(teacher);
        HomeTeacherActivity home = launch(HomeTeacherActivity.class);
        TeacherCurriculumFragment curriculum = curriculum(home);
        click(curriculum.getView().findViewById(R.id.btnToday));
        // The big class is found in today's list by its timetable name, so the booking must be
        // dated today.
        enter(child(curriculum, TodayFragment.class).getView(), R.id.todayRecyclerView, t.name);
        BigTimetableActivity room = next(home, BigTimetableActivity.class);
        waitFor("teacherStart", () -> LessonStore.ACTING.equals(lessons().status(t)));
        // The tools show only in teacher mode, so tests can tap them safely after this wait.
        waitFor("the teacher's tools", () -> room.findViewById(R.id.ll_tool).isShown());
        return room;
    }

    /**
     * The teacher's curriculum page, as found by page() in the home pager.
     */
    private static TeacherCurriculumFragment curriculum(HomeTeacherActivity home) {
        return page(home, TeacherCurriculumFragment.class);
    }

    /** The one timetable the teacher has. */
    private static LessonStore.Timetable only(Store.User teacher) {
        LessonStore.Timetable found = null;
        // Every timetable in the lessons store is scanned, so bookings of other teachers do not
        // count.
        for (LessonStore.Timetable t : lessons().timetables.values()) {
            if (t.teacherId == teacher.id) {
                // A second match fails with "one timetable"; no match fails the check below.
                assertNull("one timetable", found);
                found = t;
            }
        }
        assertNotNull(found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        // Only children that already have a view are taken, because the tests go on to search that
        // view. The first such child of the type wins.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return (T) f;
            }
        }
        // Thrown when no child of the type has a view yet, naming the type that was wanted.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the enter button of the class's row once the list shows it. */
    private static void enter(View page, int listId, String className) {
        RecyclerView list = page.findViewById(listId);
        // The row is waited for first, because the list fills after its data loads.
        click(waitForRow(list, className).findViewById(R.id.tvGetInto));
    }

    /** The row of the list that shows this text, once there is one. */
    private static View waitForRow(RecyclerView list, String shown) {
        // row() is called again after the wait, because waitFor's condition only returns a
        // boolean.
        waitFor("a row showing " + shown, () -> row(list, shown) != null);
        return row(list, shown);
    }

    /** Records the board's callbacks, as "method firstArgument". */
    private static List<String> listen(TEduBoardController board) {
        final List<String> events = new ArrayList<>();
        // A dynamic proxy implements the whole callback interface, so every callback is recorded
        // without writing each method.
        board.addCallback((TEduBoardController.TEduBoardCallback) Proxy.newProxyInstance(
                TEduBoardController.class.getClassLoader(), new Class<?>[]{TEduBoardController.TEduBoardCallback.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Calls to Object's own methods are answered directly: equals by identity,
                        // hashCode by identity hash, and toString with a fixed label. This keeps
                        // the proxy usable if the board keeps or compares its callbacks.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("equals") ? proxy == args[0]
                                    : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "board events";
                        }
                        // Each callback is stored as its name plus, if it has arguments, the first
                        // one; onTEBAddImageElement with a path gives "onTEBAddImageElement
                        // /…/score.png". Every recorded call returns null.
                        events.add(method.getName() + (args == null ? "" : " " + args[0]));
                        return null;
                    }
                }));
        return events;
    }

    /**
     * The other side of the classroom as its own TIC user: logs in with the stand-in's IM identity,
     * creates the classroom (a teacher) and joins it. What it hears lands in heard: "text …" for
     * chat, the JSON of custom messages.
     */
    private static TICManagerImpl otherSide(Store.User u, LessonStore.Timetable t, final List<String> heard) {
        TICManagerImpl tic = new TICManagerImpl();
        // The other side is initialised with the app's own APPID, so it reaches the same rooms as
        // the app.
        tic.init(RuntimeEnvironment.getApplication(), Constants.APPID);
        String im = LessonStore.imId(u);
        // It logs in with the IM id derived from the account and the user signature the lessons
        // store issues for that id.
        tic.login(im, lessons().userSig(im), null);
        // Only group messages are recorded; private and raw messages are ignored.
        tic.addIMMessageListener(new TICManager.TICMessageListener() {
            @Override
            public void onTICRecvTextMessage(String fromUserId, String text) {
            }

            @Override
            public void onTICRecvCustomMessage(String fromUserId, byte[] data) {
            }

            @Override
            public void onTICRecvGroupTextMessage(String fromUserId, String text) {
                heard.add("text " + text);
            }

            @Override
            public void onTICRecvGroupCustomMessage(String fromUserId, byte[] data) {
                // Custom message bytes are decoded as UTF-8, so heard holds the JSON text itself.
                heard.add(new String(data, StandardCharsets.UTF_8));
            }

            @Override
            public void onTICRecvMessage(TIMMessage message) {
            }
        });
        // Only a teacher side creates the room. A student side joins the room the app's teacher
        // opened, so a student side must be made after the teacher has entered.
        if (Store.TEACHER.equals(u.role)) {
            tic.createClassroom(LessonStore.roomId(t), 0, null);
        }
        TICClassroomOption option = new TICClassroomOption();
        // The class id is the timetable's room id, the same room the app joins.
        option.classId = LessonStore.roomId(t);
        option.boardInitPara = new TEduBoardController.TEduBoardInitParam();
        tic.joinClassroom(option, null);
        // Idling lets the queued login and join finish, so the side is in the room when this
        // returns.
        idle();
        return tic;
    }
}
