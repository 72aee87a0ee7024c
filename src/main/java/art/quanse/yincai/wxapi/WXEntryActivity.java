/*
 * Receives the callbacks of the WeChat SDK and finishes itself once each is handled. The SDK's
 * handleIntent, called from onCreate and onNewIntent, routes requests to onReq and responses to
 * onResp. A successful login authorization sends its code and the stored identity to the wxLogin
 * API. The result saves the session and user fields in SPUtils and opens the student home, the
 * teacher home or mobile binding. Teachers need a second relationship call before their home
 * opens.
 */
package art.quanse.yincai.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.BindMobileActivity;
import art.quanse.yincai.activity.HomeActivity;
import art.quanse.yincai.activity.HomeTeacherActivity;
import art.quanse.yincai.activity.ShowFromWXActivity;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.RelationshipBean;
import art.quanse.yincai.api.bean.WXLoginBean;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
       
       // The API object is kept in a field because onNewIntent reuses it for later intents.
       api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",false);
       
        try {
            Intent intent = getIntent();
            // Dispatches synchronously to onReq or onResp below; an exception thrown while
            // handling is only printed.
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent first, so getIntent matches the intent just handled when this instance is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                goToShowMsg((ShowMessageFromWX.Req) baseReq);
                break;
            default:
                break;
        }
        // Every request ends the activity here, after goToShowMsg has started its screen.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int errCode=baseResp.errCode;
        // Only an authorization response with ERR_OK goes on; any other response or error code
        // just finishes the activity.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH && errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            String code = resp.code;
            // Upper-casing turns the "Student" or "Teacher" stored below into the same spelling as
            // the role strings checked in the callback.
            String flage=SPUtils.share().getString("identity");
            String who=flage.toUpperCase();
            Log.e("TAG","wx auth code received");
            // The request is asynchronous, so the activity stays open until a callback path calls
            // finish. Each of those paths ends with finish, on failure or after starting the next
            // screen.
            HttpUtils.create(Utils.getContext()).create(UserApi.class).wxLogin(code, who).enqueue(new Callback<Hs<WXLoginBean>>() {
            	// Shared by both this callback and the nested relationship callback, which assign
            	// it before each startActivity.
            	Intent intent;
				@Override
				public void onResponse(Call<Hs<WXLoginBean>> call,
                        final Response<Hs<WXLoginBean>> response) {
					try {
						// A null body or bean throws here and is caught at the bottom, which just
						// finishes the activity.
						if (response.body().getErrcode() == 0) {//sessionu存在
							String session = response.body().getBean().getSession3();
							// The session is saved before the role branch, so it is stored even
							// when the user goes on to mobile binding.
							HttpUtils.saveToken(WXEntryActivity.this, session, "");
							// 判断用户身份shi学生还是老师
							String who = response.body().getBean().getRole();
							if (who.equals("STUDENT")) {//学生
								Long id=response.body().getBean().getUser().getStudentId();
								// A null studentId means the account is not bound yet, so the user
								// goes to BindMobileActivity instead of the home screen.
								if (id != null) {// 之前登录过
									String name = response.body().getBean().getUser().getName();
									Long user_id = id;
									String message = response.body().getBean().getMessage();
									SPUtils.share().put("message", message);
									SPUtils.share().put("name", name);
									// The same name is written under both "name" and "usetname".
									SPUtils.share().put("usetname", name);
									SPUtils.share().put("user_id", user_id);
									SPUtils.share().put("identity", "Student");
									intent=new Intent(WXEntryActivity.this,HomeActivity.class);
									startActivity(intent);
									finish();
								} else {
									intent=new Intent(WXEntryActivity.this,BindMobileActivity.class);
									startActivity(intent);
									finish();
								}
							} else if (who.equals("TEACHER")) {//老师
								Long id=response.body().getBean().getUser().getTeacherId();
								if (id != null) {// 之前登录过
									String name = response.body().getBean().getUser().getName();
									Long user_id = id;
									String message = response.body().getBean().getMessage();
									boolean disable = response.body().getBean().isDisable();
									Long orgID = response.body().getBean().getOrgId();
									SPUtils.share().put("disable", disable);
									SPUtils.share().put("message", message);
									SPUtils.share().put("name", name);
									SPUtils.share().put("usetname", name);
									SPUtils.share().put("user_id", user_id);
									SPUtils.share().put("identity", "Teacher");
									// A null orgId is stored as 0 and sent as 0 to the
									// relationship call, so later reads of "orgId" always find a
									// long.
									if (orgID == null) {
										SPUtils.share().put("orgId", (long) 0);
									} else {
										SPUtils.share().put("orgId", orgID);
									}
									// Teacher home opens only after this call returns or fails;
									// until then the activity stays up.
									HttpUtils.create(WXEntryActivity.this).create(UserApi.class).relationship(orgID == null ? 0L : orgID).enqueue(new Callback<Hs<RelationshipBean>>() {
										@Override
										public void onResponse(Call<Hs<RelationshipBean>> call, Response<Hs<RelationshipBean>> response) {
											try {
												if(response.body().getErrcode()==0){
													Boolean claForbidden=response.body().getBean().getClaForbidden();
													Boolean stuForbidden=response.body().getBean().getStuForbidden();
													// Missing flags are treated as not forbidden, so
													// both keys always end up set to a boolean.
													if(claForbidden==null){
														SPUtils.share().put("claForbidden",false);
													}else{
														SPUtils.share().put("claForbidden",claForbidden.booleanValue());
													}
													if(stuForbidden==null){
														SPUtils.share().put("stuForbidden",false);
													}else{
														SPUtils.share().put("stuForbidden",stuForbidden.booleanValue());
													}
													intent = new Intent(WXEntryActivity.this, HomeTeacherActivity.class);
													startActivity(intent);
													finish();
												}else if (response.body().getErrcode()==-1){
													SPUtils.share().put("claForbidden",false);
													SPUtils.share().put("stuForbidden",false);
													intent = new Intent(WXEntryActivity.this, HomeTeacherActivity.class);
													startActivity(intent);
													finish();
												}else{
													Toast.makeText(WXEntryActivity.this, response.body().getErrcode()+response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
													finish();
												}
											}catch (Exception e){
												intent = new Intent(WXEntryActivity.this, HomeTeacherActivity.class);
												startActivity(intent);
												finish();
											}
										}

										@Override
										public void onFailure(Call<Hs<RelationshipBean>> call, Throwable t) {
											intent = new Intent(WXEntryActivity.this, HomeTeacherActivity.class);
											startActivity(intent);
											finish();
										}
									});
								} else {
									intent = new Intent(WXEntryActivity.this, BindMobileActivity.class);
									startActivity(intent);
									finish();
								}
							} else {
								finish();
							}
						}else {
							Toast.makeText(WXEntryActivity.this, response.body().getErrcode()+response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
							finish();
						}
					}catch (Exception e){
						finish();
					}
				}

                @Override
                public void onFailure(Call<Hs<WXLoginBean>> call, Throwable t) {
                	  finish();
                }

            });
        } else {
            finish();
        }
    	}

    /**
     * Builds a text from the message's description, extInfo and filePath, then passes it with the
     * title and thumbnail bytes to ShowFromWXActivity. The cast assumes the media object is a
     * WXAppExtendObject.
     */
    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        StringBuffer msg = new StringBuffer();
        msg.append("description: ");
        msg.append(wxMsg.description);
        msg.append("\n");
        msg.append("extInfo: ");
        msg.append(obj.extInfo);
        msg.append("\n");
        msg.append("filePath: ");
        msg.append(obj.filePath);

        Intent intent = new Intent(this, ShowFromWXActivity.class);
        intent.putExtra("showmsg_title", wxMsg.title);
        intent.putExtra("showmsg_message", msg.toString());
        intent.putExtra("showmsg_thumb_data", wxMsg.thumbData);
        startActivity(intent);
        finish();
    }
}
