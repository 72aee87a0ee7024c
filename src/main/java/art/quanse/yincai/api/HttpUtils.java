/*
 * Builds the Retrofit clients and keeps the login token, username and a signature string in
 * private SharedPreferences. create attaches the saved session token to every API request, and
 * createCos attaches a signature passed in by the caller. Both rewrite any non-200 reply into a
 * JSON Hs body. Until saveToken runs, getToken returns its sentinel default, so create's requests
 * carry that sentinel. Token and username share one preferences file, and the signature lives in a
 * second one.
 */
package art.quanse.yincai.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import art.quanse.yincai.api.bean.Hs;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ================================================
 * 网络请求对象, 内部使用 Retrofit 作真正的网络请求
 * <p>
 * ================================================
 */
public class HttpUtils {

    private static final String BASE_URL = "https://api.example/yincai/";
    private static final String TOKEN_PREFERENCE = "tokens";
    private static final String COS_URL = "https://storage.example/";

    private static final String TOKEN_PREFERENCEA = "tokensa";
    public static final String VERSION = "a4055ae72345440384823f2e69495c1e";

    public static Retrofit create(Context context) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // 获取当前请求
                request = request.newBuilder()
                        .header("session3", getToken(context))
                        .header("user-agent","Android")
                        .build();

                Response response = chain.proceed(request);

                int code = response.code();

                // The caller's reply keeps the original status code but carries the serialized Hs
                // built from that code and a fixed message. For example, a 403 reply comes back as
                // an Hs made from 403.
                if(code!=200) {
                    String s = response.body().string();
                    Log.e("https",s);
                    Gson gson=new Gson();

                    Hs<String> hs=new Hs<>(response.code(),"server error2");

                    String result = gson.toJson(hs);
                    return response.newBuilder()
                            .body(ResponseBody.create(MediaType.get("application/json;charset=UTF-8"),result))
                            .build();
                }
                return response;
            }
        });

        // When the yincai.baseUrl system property is set, it replaces BASE_URL. Retrofit rejects a
        // base URL whose path does not end in a slash, so an override must keep the trailing
        // slash.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("yincai.baseUrl", BASE_URL))
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit;
    }

    private static void handleForbiddenResponse(Context context, retrofit2.Response response) {

    }

    public static String getToken(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(TOKEN_PREFERENCE, Context.MODE_PRIVATE);

        // Returns the literal session3 when nothing was saved, so requests made before login send
        // that sentinel as their session3 header.
        String token = preferences.getString("session3", "session3");

        return token;
    }

    public static String getUsername(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(TOKEN_PREFERENCE, Context.MODE_PRIVATE);

        String username = preferences.getString("username", "");

        return username;
    }

    public static void saveToken(Context context, String token, String username) {

        SharedPreferences preferences = context.getSharedPreferences(TOKEN_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // Both keys go into one edit, so the token and username are stored together. commit writes
        // synchronously, and its boolean result is ignored.
        edit.putString("session3", token);
        edit.putString("username",username);
        edit.commit();
    }

    public static boolean hasToken(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(TOKEN_PREFERENCE, Context.MODE_PRIVATE);

        String token = preferences.getString("session3", "session3");

        // True only when the stored token differs from the sentinel. A fresh install gives false,
        // and after saveToken(ctx, "abc", "u") it gives true. A token saved as the literal
        // session3 would also read as false.
        if( !token.equals("session3") )
            return true;
        else
            return false;
    }


    public static Retrofit createCos(Context context,String url, String sign) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // 获取当前请求
                request = request.newBuilder()
                        .header("Authorization", sign)
                        .build();

                Response response = chain.proceed(request);

                int code = response.code();

                if(code!=200) {
                    String s = response.body().string();
                    Log.e("https",s);
                    Gson gson=new Gson();

                    Hs<String> hs=new Hs<>(response.code(),"server error2");

                    String result = gson.toJson(hs);
                    return response.newBuilder()
                            .body(ResponseBody.create(MediaType.get("application/json;charset=UTF-8"),result))
                            .build();
                }
                return response;
            }
        });

        // The yincai.cosUrl system property overrides COS_URL in the same way yincai.baseUrl does
        // in create.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("yincai.cosUrl", COS_URL))
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit;
    }
    /**
     * 获取签名
     */
    public static String getAuthorization(Context context) {

        // Reads from the tokensa file, kept apart from the session data, and returns the literal
        // Authorization when no signature was saved.
        SharedPreferences preferences = context.getSharedPreferences(TOKEN_PREFERENCEA, Context.MODE_PRIVATE);

        String token = preferences.getString("Authorization", "Authorization");

        return token;
    }
    /**
     * 保存签名
     */
    public static void saveAuthorization(Context context, String Authorization) {

        // Overwrites the stored signature synchronously, in the same file that getAuthorization
        // reads.
        SharedPreferences preferences = context.getSharedPreferences(TOKEN_PREFERENCEA, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("Authorization", Authorization);
        edit.commit();
    }



}
