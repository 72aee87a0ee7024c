/*
 * Builds a Retrofit instance whose OkHttp client adds the saved session token to every request,
 * read through HttpUtils.getToken, and turns each non-200 reply into a small JSON body so the Gson
 * converter still has something to parse. The token is read inside the interceptor on each
 * request, not once at creation, so a token saved later is picked up by a client that already
 * exists. Unlike HttpUtils.create, it sends no user-agent header, and no system property can
 * override its base URL.
 */
package art.quanse.yincai.api;

import android.content.Context;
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
public class Http {

    private static final String BASE_URL = "https://dev-api.example/yincai/";
    private static final String TOKEN_PREFERENCE = "tokens";
    private static final String COS_URL = "https://dev-storage.example/";

    private static final String TOKEN_PREFERENCEA = "tokensa";
    public static final String VERSION = "27e9ead70a871c72832e28f635f385cb";

    public static Retrofit create(Context context) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // 获取当前请求
                request = request.newBuilder()
                        .header("session3", HttpUtils.getToken(context))
                        .build();

                Response response = chain.proceed(request);

                int code = response.code();

                // Any status other than exactly 200 takes this path, so a 201 or 204 is rewritten
                // just like a 500. The original body is read once, only for the log, which
                // consumes it.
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

        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit;
    }

}
