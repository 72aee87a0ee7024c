/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. Each method binds a route,
 * relative to the base URL of the Retrofit instance that creates it, to its arguments and a
 * response type. Retrofit.create builds the implementation, so calling a method only returns a
 * Call. Nothing is sent until the caller runs execute or enqueue, and each Call runs once unless
 * cloned. @Query arguments go into the URL query string, @Body objects are serialized by the
 * configured converter, and the declared return type tells that converter how to parse the reply.
 */
package art.quanse.yincai.api;

import art.quanse.yincai.api.bean.AddCurriculumBean;
import art.quanse.yincai.api.bean.AllStudentBean;
import art.quanse.yincai.api.bean.AllowBean;
import art.quanse.yincai.api.bean.AppBean;
import art.quanse.yincai.api.bean.BalanceMessageBean;
import art.quanse.yincai.api.bean.BaseBean;
import art.quanse.yincai.api.bean.BigStudentsBean;
import art.quanse.yincai.api.bean.ClassDetailsStudentsBean;
import art.quanse.yincai.api.bean.ClassStudentBean;
import art.quanse.yincai.api.bean.ClassTableBean;
import art.quanse.yincai.api.bean.ClassTeacherBean;
import art.quanse.yincai.api.bean.ConfigBean;
import art.quanse.yincai.api.bean.ConsumptionBean;
import art.quanse.yincai.api.bean.CreationBean;
import art.quanse.yincai.api.bean.FaceBean;
import art.quanse.yincai.api.bean.FindDetailBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.IndexBean;
import art.quanse.yincai.api.bean.JobDetailsBean;
import art.quanse.yincai.api.bean.MonthListBean;
import art.quanse.yincai.api.bean.MyListBean;
import art.quanse.yincai.api.bean.MyUserInfoBean;
import art.quanse.yincai.api.bean.OrgCourseBean;
import art.quanse.yincai.api.bean.OrgInfoBean;
import art.quanse.yincai.api.bean.OrgStudentBean;
import art.quanse.yincai.api.bean.OrgTeaInformationBean;
import art.quanse.yincai.api.bean.OrgTeaList;
import art.quanse.yincai.api.bean.OrgTeacherBean;
import art.quanse.yincai.api.bean.OrgTimeBean;
import art.quanse.yincai.api.bean.PatternBean;
import art.quanse.yincai.api.bean.PaySignBean;
import art.quanse.yincai.api.bean.ProblemBean;
import art.quanse.yincai.api.bean.RechargeBean;
import art.quanse.yincai.api.bean.RegisteredBean;
import art.quanse.yincai.api.bean.RelationshipBean;
import art.quanse.yincai.api.bean.RtcBean;
import art.quanse.yincai.api.bean.SeekAllStudentBean;
import art.quanse.yincai.api.bean.SignResult;
import art.quanse.yincai.api.bean.StuTableBean;
import art.quanse.yincai.api.bean.StudentBean;
import art.quanse.yincai.api.bean.StudentForm;
import art.quanse.yincai.api.bean.StudentInformationBean;
import art.quanse.yincai.api.bean.StudentJobDetailBean;
import art.quanse.yincai.api.bean.StudentListBean;
import art.quanse.yincai.api.bean.StudentSeekJobDetailBean;
import art.quanse.yincai.api.bean.SysMessageBean;
import art.quanse.yincai.api.bean.TaskTableBean;
import art.quanse.yincai.api.bean.TeaDetailBean;
import art.quanse.yincai.api.bean.TeacherDetailedBean;
import art.quanse.yincai.api.bean.TeacherStartBean;
import art.quanse.yincai.api.bean.TeacherUpdataBean;
import art.quanse.yincai.api.bean.TimeTableDetailsBean;
import art.quanse.yincai.api.bean.TimeTablePatternBean;
import art.quanse.yincai.api.bean.VersionBean;
import art.quanse.yincai.api.bean.WXBean;
import art.quanse.yincai.api.bean.WXLoginBean;
import art.quanse.yincai.api.from.AddCurriculumFrom;
import art.quanse.yincai.api.from.ArrangeForm;
import art.quanse.yincai.api.from.AuthDataForm;
import art.quanse.yincai.api.from.AuthenticationForm;
import art.quanse.yincai.api.from.BigTimetableForm;
import art.quanse.yincai.api.from.CoursewearUrlForm;
import art.quanse.yincai.api.from.CreateClassForm;
import art.quanse.yincai.api.from.CreateTaskForm;
import art.quanse.yincai.api.from.DeleteCoursewearForm;
import art.quanse.yincai.api.from.DistributionForm;
import art.quanse.yincai.api.from.FeedbackForm;
import art.quanse.yincai.api.from.InviteStudentForm;
import art.quanse.yincai.api.from.LogoutUserForm;
import art.quanse.yincai.api.from.OrgForm;
import art.quanse.yincai.api.from.OrgTeacherStateForm;
import art.quanse.yincai.api.from.PersonalForm;
import art.quanse.yincai.api.from.ProFileForm;
import art.quanse.yincai.api.from.QuickForm;
import art.quanse.yincai.api.from.RegisterStudentForm;
import art.quanse.yincai.api.from.RegisteredForm;
import art.quanse.yincai.api.from.RetrieveFrom;
import art.quanse.yincai.api.from.SeekStudentForm;
import art.quanse.yincai.api.from.SeekTeacherForm;
import art.quanse.yincai.api.from.StudentJonSaveForm;
import art.quanse.yincai.api.from.TeacherCommentForm;
import art.quanse.yincai.api.from.UpdateForm;
import art.quanse.yincai.api.from.WxPayForm;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface UserApi {

    //面部识别
    @GET("api/faceId/detect")
    Call<Hs<FaceBean>> detect(@Query("name") String name, @Query("idCard") String idCard);


    //注册
    @POST("login/add/v4")
    Call<Hs> teacher(@Body RegisterStudentForm from);

    /**
     * Takes the same RegisterStudentForm body type as teacher and posts it to the student route.
     * The only difference between the two methods is the path.
     */
    @POST("login/add/student/v3")
    Call<Hs> student(@Body RegisterStudentForm from);

    @POST("api/student/add/v7")
    Call<Hs> studentAdd(@Query("mobile") String mobile);

    @POST("login/add/org")
    Call<Hs> registerOrg(@Body OrgForm from);

    //修改
    @POST("login/student/update")
    Call<Hs> update(@Body UpdateForm from);

    /**
     * Shares UpdateForm with update. The path alone decides whether the student or the teacher
     * record is targeted.
     */
    @POST("login/teacher/update")
    Call<Hs> teacherUpdate(@Body UpdateForm from);

    //验证码
    @POST("login/registered/code")
    Call<RegisteredBean> code(@Body RegisteredForm form);

    /**
     * Unlike code, which parses the reply directly into RegisteredBean, this v4 route declares
     * Hs<RegisteredBean>. If the declared type does not match the JSON shape, the mismatch shows
     * up as a parse failure in the callback, not as a compile error.
     */
    @POST("login/registered/code/v4")
    Call<Hs<RegisteredBean>> codeV4(@Body RegisteredForm form);

    @POST("login/rest/password/code/v4")
    Call<Hs<RegisteredBean>> passwordV4(@Body RegisteredForm form);

    /**
     * Declares a raw ResponseBody, so no converter runs. The caller reads the bytes itself and
     * must close the body to release the connection.
     */
    @GET("login/code/pictrue/v5")
    Call<ResponseBody> pictrueV5(@Query("mobile") String mobile);


    /**
     * Has the same raw ResponseBody handling as pictrueV5. With no arguments, the POST carries an
     * empty body.
     */
    @POST("api/invite/code")
    Call<ResponseBody> getCode();


    ///找回密码
    @POST("login/rest/org")
    Call<Hs> restOrg(@Body RetrieveFrom from);

    //返回信息不一样
    @POST("login/rest/student")
    Call<BaseBean> retrieveStudent(@Body RetrieveFrom from);

    /**
     * Shares RetrieveFrom and the BaseBean result type with retrieveStudent. Only the route
     * differs.
     */
    @POST("login/rest/teacher")
    Call<BaseBean> retrieveTeacher(@Body RetrieveFrom from);

    //登录
    @POST("login/student/android/v5")
    Call<Hs<StudentBean>> loginStudent(@Body StudentForm from);

    /**
     * The three login methods take the same StudentForm and parse into Hs<StudentBean>. Method
     * names and route versions do not always match, for example loginTeacherV4 posts to the v6
     * route. Go by the path string when tracing a call to the server.
     */
    @POST("login/org/android/v5")
    Call<Hs<StudentBean>> loginOrg(@Body StudentForm from);

    @POST("login/teacher/android/v6")
    Call<Hs<StudentBean>> loginTeacherV4(@Body StudentForm from);

    //内容更新
    @POST("api/index/updateUserInfo")
    Call<Hs> updateUserInfo(@Body ProFileForm from);


    /**
     * The tea and stu methods below come in pairs with identical signatures and response types.
     * Only the path prefix separates them, so swapping one for the other still compiles.
     */
    @POST("api/publishInfo/tea/save/update")
    Call<Hs> saveSeekStudent(@Body SeekStudentForm from);

    @POST("api/publishInfo/stu/save/update")
    Call<Hs> saveSeekTeacher(@Body SeekTeacherForm from);

    /**
     * The id is a primitive long, so it is always written to the query string and can never be
     * left out.
     */
    @GET("api/publishInfo/tea/update/open")
    Call<Hs> teaUpdateOpen(@Query("id") long id);

    @GET("api/publishInfo/stu/update/open")
    Call<Hs> stuUpdateOpen(@Query("id") long id);

    @GET("api/publishInfo/tea/all")
    Call<Hs<SeekAllStudentBean>> seekAllStudent(@Query("str") String str, @Query("grade") String grade, @Query("teaSubject") String teaSubject, @Query("page") int page, @Query("size") int size);

    /**
     * Has the same filters and null handling as seekAllStudent but uses the stu route. Both
     * methods parse into SeekAllStudentBean.
     */
    @GET("api/publishInfo/stu/all")
    Call<Hs<SeekAllStudentBean>> seekAllTeacher(@Query("str") String str, @Query("grade") String grade, @Query("teaSubject") String teaSubject, @Query("page") int page, @Query("size") int size);

    @GET("api/publishInfo/tea/delete")
    Call<Hs> teaDelete(@Query("id") long id);

    @GET("api/publishInfo/stu/delete")
    Call<Hs> stuDelete(@Query("id") long id);

    @GET("api/publishInfo/tea/find/detail")
    Call<Hs<FindDetailBean>> teaFindDetail(@Query("id") long id);

    @GET("api/publishInfo/stu/find/detail")
    Call<Hs<FindDetailBean>> stuFindDetail(@Query("id") long id);

    @GET("api/publishInfo/tea/found")
    Call<Hs<SeekAllStudentBean>> teaFound(@Query("page") int page, @Query("size") int size);

    @GET("api/publishInfo/stu/found")
    Call<Hs<SeekAllStudentBean>> stuFound(@Query("page") int page, @Query("size") int size);

    @GET("api/publishInfo/tea/history")
    Call<Hs<SeekAllStudentBean>> teaMyHistory(@Query("page") int page, @Query("size") int size);

    @GET("api/publishInfo/stu/history")
    Call<Hs<SeekAllStudentBean>> stuMyHistory(@Query("page") int page, @Query("size") int size);

    //消费明细
    @GET("api/consumption/search/v3")
    Call<Hs<ConsumptionBean>> search(@Query("page") int page, @Query("size") int size);

    /**
     * Uses the org consumption route with the same page and size paging and the same
     * ConsumptionBean type as search.
     */
    @GET("api/org/consumption/page")
    Call<Hs<ConsumptionBean>> orgDetailed(@Query("page") int page, @Query("size") int size);


    //课程相关
    @POST("api/timeTable/add/v7")
    Call<Hs<AddCurriculumBean>> addClass(@Body AddCurriculumFrom from);

    /**
     * Shares AddCurriculumFrom and AddCurriculumBean with addClass. The route alone selects
     * creating or updating.
     */
    @POST("api/timeTable/update/v7")
    Call<Hs<AddCurriculumBean>> updateClass(@Body AddCurriculumFrom from);

    @GET("api/summary/invite/page")
    Call<StudentListBean> invite(@Query("timeTableId") long timeTableId, @Query("page") int page, @Query("size") int size);

    /**
     * Has the same three query values as invite on the v8 route. Both parse straight into
     * StudentListBean with no Hs wrapper.
     */
    @GET("api/summary/invite/page/v8")
    Call<StudentListBean> inviteV8(@Query("timeTableId") long timeTableId, @Query("page") int page, @Query("size") int size);

    /**
     * rushAnswer and cancelAnswer send the same timeTableId key to opposite routes.
     */
    @GET("api/student/rush/answer")
    Call<Hs> rushAnswer(@Query("timeTableId") long id);

    @GET("api/student/cancel/rush/answer")
    Call<Hs> cancelAnswer(@Query("timeTableId") long id);

    @GET("api/index/v4")
    Call<Hs<IndexBean>> index(@Query("type") int type, @Query("page") int page, @Query("size") int size);

    @GET("api/timeTable/find/v7")
    Call<Hs<TimeTableDetailsBean>> timeTableFind(@Query("id") long id);

    /**
     * Retrofit passes the full generic type, including the List, to the converter, which then
     * builds a list of BalanceMessageBean.
     */
    @GET("api/message/SysBalance")
    Call<Hs<List<BalanceMessageBean>>> SysBalance();

    @GET("api/timeTable/student/pattern")
    Call<Hs<PatternBean>> studentPattern(@Query("timeTableId") long timeTableId);

    @GET("api/timeTable/up/student")
    Call<Hs<PatternBean>> upStudent(@Query("timeTableId") long timeTableId);

    @GET("api/timeTable/students/v5")
    Call<Hs<ClassStudentBean>> studentV5(@Query("timeTableId") long timeTableId);

    @GET("api/timeTable/teacher/v5")
    Call<Hs<ClassTeacherBean>> teacherV5(@Query("timeTableId") long timeTableId);

    @POST("api/timeTable/quick/creation/v2")
    Call<Hs<CreationBean>> quickCreation(@Body QuickForm from);

    /**
     * The reply is parsed into the nested IndexBean.TableBean.ContentBean type, so changes to that
     * nested class also change what this call can read.
     */
    @POST("api/timeTable/set/coursewear/url/v3")
    Call<Hs<IndexBean.TableBean.ContentBean>> setCoursewearUrl(@Body CoursewearUrlForm from);

    /**
     * Calls the v5 room route despite the V3 in its name. Null platform or uuid strings are
     * omitted from the query.
     */
    @GET("api/rtc/roomid/v5")
    Call<Hs<RtcBean>> getRoomIdV3(@Query("courseId") long courseId, @Query("platform") String platform, @Query("uuid") String uuid);

    @GET("api/account/tea/getTimebal")
    Call<Hs<OrgTimeBean>> getOrgTime();

    /**
     * Parses directly into AllStudentBean, with no Hs wrapper around the payload.
     */
    @GET("api/summary/all/v3")
    Call<AllStudentBean> studentAll();

    @GET("api/config/subject/grade")
    Call<Hs<MyListBean>> myList();

    @GET("api/message/Sys")
    Call<Hs<List<SysMessageBean>>> Sys();

    @GET("api/message/click")
    Call<Hs> messageClick(@Query("messageId") long id);

    @GET("api/orgTea/teaTimeDetail")
    Call<Hs<TeacherDetailedBean>> teaTimeDetail(@Query("page") int page, @Query("size") int size);


    /**
     * Sends a POST with mobile in the query and an empty body, while orgStuFind looks up the same
     * StudentInformationBean type with a GET.
     */
    @POST("api/student/find/v3")
    Call<Hs<StudentInformationBean>> studentFind(@Query("mobile") String mobile);


    @GET("api/student/signout/class")
    Call<Hs> signoutClass(@Query("timeTableId") long timeTableId);

    /**
     * Declares BaseBean rather than an Hs type, unlike the neighbouring start and consumption
     * calls.
     */
    @POST("api/student/start/class/v8")
    Call<BaseBean> studentStart(@Query("timeTableId") long timeTableId);


    /**
     * teacherStart and teacherConsumption both key on courseId but hit the consumption add and
     * update routes and parse different bean types.
     */
    @POST("api/consumption/add/v4")
    Call<Hs<TeacherStartBean>> teacherStart(@Query("courseId") long courseId);

    @POST("api/consumption/update/v5")
    Call<Hs<TeacherUpdataBean>> teacherConsumption(@Query("courseId") long courseId);


    @GET("api/orgTea/update/jurisdiction")
    Call<Hs> jurisdiction(@Query("teacherId") long teacherId);


    /**
     * send and keeplive take courseId, while status takes the course's id under the key id.
     * Passing the wrong long compiles without complaint.
     */
    @GET("api/keeplive/send")
    Call<Hs> send(@Query("courseId") long courseId);

    @GET("api/timeTable/current/status")
    Call<Hs> status(@Query("id") long id);

    @GET("api/keeplive/timeTible")
    Call<Hs> keeplive(@Query("courseId") long courseId);


    @POST("api/student/delete/v7")
    Call<Hs> studentDelete(@Query("studentId") long studentId);

    @POST("api/org/auth/addAuthData/v2")
    Call<Hs> addAuthData(@Body AuthDataForm from);

    @POST("api/org/auth/personal")
    Call<Hs> personal(@Body PersonalForm from);

    @GET("api/org/allowAuth")
    Call<Hs<AllowBean>> allowAuth(@Query("authType") String authType);


    @GET("api/org/judge/register")
    Call<Hs> register(@Query("identityNumber") String identityNumber);


    @GET("api/orgStu/list")
    Call<Hs<OrgStudentBean>> orgStuList(@Query("page") int page, @Query("size") int size);

    /**
     * teacherId comes after page and size here but first in orgStuTable. The server reads values
     * by key, but Java arguments are positional, so callers must follow each signature.
     */
    @GET("api/orgStu/teacher/list")
    Call<Hs<OrgStudentBean>> orgStuTeacherList(@Query("page") int page, @Query("size") int size, @Query("teacherId") long teacherId);

    @GET("api/orgStu/table")
    Call<Hs<StuTableBean>> orgStuTable(@Query("teacherId") long teacherId, @Query("page") int page, @Query("size") int size);

    @GET("api/org/index/info")
    Call<Hs<OrgInfoBean>> indexInfo();

    @GET("api/orgStu/find")
    Call<Hs<StudentInformationBean>> orgStuFind(@Query("mobile") String mobile);

    @GET("api/orgStu/add")
    Call<Hs> orgStuAdd(@Query("studentId") long studentId);

    @GET("api/orgStu/delete")
    Call<Hs> orgStuDelete(@Query("studentId") long studentId);

    /**
     * Sends both the studentId and the teacherId keys, so both must identify the pair being
     * unlinked.
     */
    @GET("api/orgStu/delete/teaStu")
    Call<Hs> deleteTeaStu(@Query("studentId") long studentId, @Query("teacherId") long teacherId);


    @GET("api/orgTea/list/v7")
    Call<Hs<OrgTeaList>> orgTeaList(@Query("page") int page, @Query("size") int size);

    @GET("api/orgTea/relationship/v7")
    Call<Hs<RelationshipBean>> relationship(@Query("orgId") long orgId);

    @POST("api/orgTea/add")
    Call<Hs> addTeacher(@Query("teacherId") long teacherId);


    @GET("api/orgTea/detail/v7")
    Call<Hs<TeaDetailBean>> orgTeaDetail(@Query("teacherId") long teacherId);

    @GET("api/orgTea/timeTableDetail/v7")
    Call<Hs<TeacherDetailedBean>> timeTableDetailv7(@Query("teacherId") long teacherId, @Query("page") int page, @Query("size") int size);

    @POST("api/orgTea/change/state/v7")
    Call<Hs> changState(@Body OrgTeacherStateForm from);

    /**
     * Takes an orgTeaId, which goes under a different query key from the teacherId used by
     * addTeacher and jurisdiction.
     */
    @POST("api/orgTea/delete/v4")
    Call<Hs> deleteTeacher(@Query("orgTeaId") long orgTeaId);

    /**
     * A POST with no arguments, so Retrofit sends an empty body and the route alone selects the
     * action.
     */
    @POST("api/orgTea/teaDelete/v4")
    Call<Hs> teaOrgDelete();

    @POST("api/orgStu/distribution")
    Call<Hs> orgStuDistribution(@Body DistributionForm from);


    @GET("api/teacher/getInfoByMobile")
    Call<Hs<OrgTeacherBean>> searchTeacher(@Query("mobile") String mobile);

    @GET("api/org/get/orgType")
    Call<Hs> orgType();

    @GET("api/logout/cancel/apply")
    Call<Hs> cancelLogout();

    @GET("api/logout/confirm")
    Call<Hs> confirm();

    @POST("api/logout/apply")
    Call<Hs> logout(@Body LogoutUserForm from);

    /**
     * Sends the mobile and picCode query values together. A null picCode is dropped from the URL
     * rather than sent empty.
     */
    @GET("api/logout/registered/code")
    Call<Hs<RegisteredBean>> registeredCode(@Query("mobile") String mobile, @Query("picCode") String picCode);

    /**
     * The query sits literally inside the path string. Retrofit keeps it, so configOne takes no
     * arguments and always requests that single id.
     */
    @GET("api/config/one?id=52")
    Call<Hs<ConfigBean>> configOne();

    @GET("api/config/comment")
    Call<Hs> configComment();

    @GET("api/question/all/v3")
    Call<ProblemBean> all();

    @POST("api/authentication/save/authentication")
    Call<Hs> authentication(@Body AuthenticationForm from);

    @GET("api/authentication/iscertifie")
    Call<Hs> iscertifie();


    @GET("api/summary/search/teacher")
    Call<Hs> haveTeacher();

    @POST("api/timeTable/arrange/class")
    Call<Hs> arrangeClass(@Body ArrangeForm from);

    @POST("api/timeTable/update/arrange/class")
    Call<Hs> updateArrangeClass(@Body ArrangeForm from);

    /**
     * appointmentTime goes to the server exactly as the caller formats it. A null value removes
     * the key, and page and size are always present.
     */
    @GET("api/timeTable/course/check")
    Call<Hs<OrgCourseBean>> courseCheck(@Query("appointmentTime") String appointmentTime, @Query("page") int page, @Query("size") int size);

    @GET("api/account/getTimebal")
    Call<Hs> getTimebal();

    @GET("api/timeTable/month/courses")
    Call<Hs<MonthListBean>> monthCourses(@Query("appointmentTime") String appointmentTime);

    @GET("api/orgTea/account/information")
    Call<Hs<OrgTeaInformationBean>> information();


    @GET("api/timeTable/delete/big/timetable")
    Call<Hs> deleteBigTimetable(@Query("timeTableId") long timeTableId);

    @GET("api/get/userInfo")
    Call<Hs<MyUserInfoBean>> getUserInfo();

    @POST("api/timeTable/order/big/timetable")
    Call<Hs> bigTimetable(@Body BigTimetableForm from);

    @POST("api/timeTable/update/order/big/timetable")
    Call<Hs> updateBigTimetable(@Body BigTimetableForm from);

    @POST("api/timeTable/add/class")
    Call<Hs> bigInviteStudent(@Body InviteStudentForm from);

    /**
     * updateBigPattern sends only the timeTableId and the pattern. updateBigVm adds a boolean
     * status, which Retrofit writes as true or false.
     */
    @GET("api/timeTable/update/big/timetable/pattern")
    Call<Hs> updateBigPattern(@Query("timeTableId") long timeTableId, @Query("pattern") int pattern);

    @GET("api/timeTable/update/big/timetable/vm")
    Call<Hs> updateBigVm(@Query("timeTableId") long timeTableId, @Query("pattern") int pattern, @Query("status") boolean status);

    /**
     * orderStudentS and oderStudents hit two different routes, only/oder/students and
     * oder/students. Both parse into BigStudentsBean without an Hs wrapper.
     */
    @GET("api/timeTable/only/oder/students")
    Call<BigStudentsBean> orderStudentS(@Query("timeTableId") long timeTableId);

    @GET("api/timeTable/oder/students")
    Call<BigStudentsBean> oderStudents(@Query("timeTableId") long timeTableId);

    /**
     * Both overloads share this route, and Java picks one by the arguments given. The
     * three-argument form sends timeTableId, pattern and status. The five-argument form at 480
     * also sends studentId and model, producing for example
     * ?timeTableId=9&studentId=4&pattern=1&model=2&status=true.
     */
    @GET("api/timeTable/update/timetable/student/pattern")
    Call<Hs<BigStudentsBean.BeanBean>> updateStudentPattern(@Query("timeTableId") long timeTableId, @Query("pattern") int pattern , @Query("status") boolean status);

    @GET("api/timeTable/update/timetable/student/pattern")
    Call<Hs<BigStudentsBean.BeanBean>> updateStudentPattern(@Query("timeTableId") long timeTableId, @Query("studentId") long studentId, @Query("pattern") int pattern , @Query("model") int model , @Query("status") boolean status);

    @GET("api/version/info")
    Call<Hs<VersionBean>> versionInfo();

    /**
     * The query key is spelled plateform, and that exact key is what the request carries.
     */
    @GET("api/push/user/token")
    Call<Hs> token(@Query("token") String token, @Query("plateform") String plateform);

    @PUT
    Call<Void> putPicture(@Url String fileUrl, @Body RequestBody image);




    /**
     * classTable and sClassTable take the same page and size arguments and parse into
     * ClassTableBean. Only the route differs.
     */
    @GET("api/class/table")
    Call<Hs<ClassTableBean>> classTable(@Query("page") int page,@Query("size") int size);

    @GET("api/job/table")
    Call<Hs<TaskTableBean>> jobTable(@Query("page") int page,@Query("size") int size);

    @GET("api/class/one")
    Call<Hs<ClassDetailsStudentsBean>> classStudents(@Query("id") long id);

    /**
     * One route serves both creating and updating, so the contents of CreateTaskForm decide which
     * one happens.
     */
    @POST("api/job/create/update")
    Call<Hs> createTask(@Body CreateTaskForm createTaskForm);

    @GET("api/job/delete")
    Call<Hs> jobDelete(@Query("jobId") long jobId);

    @POST("api/job/student/save")
    Call<Hs> studentSave(@Body StudentJonSaveForm from);

    @GET("api/job/student/job/detail")
    Call<Hs<StudentSeekJobDetailBean>> studentJobDetail(@Query("jobId") long jobId);

    @GET("api/job/teacher/job/detail")
    Call<Hs<JobDetailsBean>> teacherJobDetails(@Query("jobId") long jobId);

    @POST("api/job/teacher/comment")
    Call<Hs> teacherComment(@Body TeacherCommentForm from);

    @GET("api/job/teacher/student/job/detail")
    Call<Hs<StudentJobDetailBean>> seekStudentJobDetail(@Query("jobId") long jobId, @Query("studentId") long studentId);

    @POST("api/timeTable/delete/coursewear/url")
    Call<Hs> deleteCoursewearUrl(@Body DeleteCoursewearForm from);

    @GET("api/config/aboutus")
    Call<Hs> aboutus(@Query("id") long id);

    @GET("api/class/student/table")
    Call<Hs<ClassTableBean>> sClassTable(@Query("page") int page,@Query("size") int size);

    @POST("api/class/student/save/feedback")
    Call<Hs> saveFeedback(@Body FeedbackForm from);

    @GET("api/class/student/search/feedback")
    Call<Hs> searchFeedback(@Query("classId") long id);

    @GET("api/class/join/class")
    Call<Hs> joinClass(@Query("classNumber") String classNumber);

    @GET("api/class/delete")
    Call<Hs> deleteClass(@Query("id") long id);

    @POST("api/class/create/update")
    Call<Hs> createClass(@Body CreateClassForm from);

    @GET("api/app/info/YC")
    Call<Hs<WXBean>> infuYC();

    @GET("api/app/info/bigTable")
    Call<Hs<WXBean>> bigTable();

    @GET("api/job/click/reminder")
    Call<Hs> jobReminder( @Query("jobId") long jobId, @Query("studentIds") ArrayList<Long> studentIds);

    @GET("api/job/click/admire")
    Call<Hs> jobAdmire(@Query("jobId") long jobId);

    /**
     * classId is sent alongside the usual page and size, and the reply uses the same TaskTableBean
     * as jobTable.
     */
    @GET("api/job/class/table")
    Call<Hs<TaskTableBean>> classJobTable(@Query("classId")long classId,@Query("page") int page,@Query("size") int size);

    @GET("api/timeTable/timetable/pattern")
    Call<Hs<TimeTablePatternBean>> getPattern(@Query("timeTableId") long timeTableId);

    @GET("api/app/info/YC-INVITE")
    Call<Hs<WXBean>> infuYCINVITE();

    @GET("api/ambassador/signup/v2")
    Call<Hs> signUp();

    @GET("api/ambassador/signupInfo")
    Call<Hs> signupInfo();

    @GET("api/ambassador/judge")
    Call<Hs> judge();

    /**
     * The mobile number and smsCode travel in the GET query string, and the reply parses into
     * WXLoginBean, like wxLogin.
     */
    @GET("api/user/wxapp/mobile")
    Call<Hs<WXLoginBean>> wxAppMobile(@Query("mobile")String mobile,@Query("smsCode") String smsCode);

    @GET("api/user/wxapp/login")
    Call<Hs<WXLoginBean>> wxLogin(@Query("code")String code,@Query("role") String role);

    /**
     * sendWXPrepay and sendWXPayOrder post the same WxPayForm and parse the same PaySignBean type.
     * Only the route separates them.
     */
    @POST("api/wxpay/wx/prepay/info")
    Call<Hs<PaySignBean>> sendWXPrepay(@Body WxPayForm from);

    @POST("api/wxpay/wx/prepay/v3")
    Call<Hs<PaySignBean>> sendWXPayOrder(@Body WxPayForm from);

    @GET("api/user/wxapp/sms")
    Call<Hs> wxAppSMS(@Query("mobile")String mobile);

    @GET("api/recharge/item/v5/WX")
    Call<Hs<List<RechargeBean>>> rechargeItem();

    @Deprecated
    @GET("api/recharge/item/WXORG")
    Call<Hs<List<RechargeBean>>> WXORGitem();

    @GET("api/app/filter/all")
    Call<Hs<List<AppBean>>> appAll();

    /**
     * A POST with the path in the query and an empty body. The reply parses directly into
     * SignResult with no Hs wrapper.
     */
    @POST("api/file/cos/ppt")
    Call<SignResult> cosPPT(@Query("path") String path);

}
