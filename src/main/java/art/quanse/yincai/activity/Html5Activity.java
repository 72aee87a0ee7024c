/*
 * Loads the linked page into a JavaScript-enabled WebView and reports the message as opened to the
 * server. The page's title becomes the screen's header. onCreate sets the view up once. Both
 * onCreate and onNewIntent then pass their intent to showMessage, so a later intent replaces the
 * page in the same view and sends its own report. The back key walks the page history before the
 * screen closes.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the page a system message links to (extras url and messageId from SysFragment) and marks
 * the message read with messageClick. Opened single-top, so another message arrives through
 * onNewIntent.
 */
public class Html5Activity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.web_view)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html5);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // JavaScript and DOM storage are switched on before any page loads, since showMessage only
        // runs at the end of onCreate.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open here, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Every title the page reports replaces the header text, so following a link inside the
        // page updates the header too.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tvTitle.setText(title);
            }
        });
        showMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the message now shown, not the one the screen was created
        // with.
        setIntent(intent);
        showMessage(intent);
    }

    private void showMessage(Intent intent) {
        String url = intent.getStringExtra("url");
        // A missing or empty url leaves the current page unchanged, but the read report below is
        // still sent if there is an id.
        if (url != null && !url.equals("")) {
            webView.loadUrl(url);
        }
        // -1 is the default for an absent extra; with it no read report is sent.
        long messageId = intent.getLongExtra("messageId", -1);
        if (messageId != -1) {
            // Nothing is done with the reply or a failure, so the page behaves the same whether or
            // not marking the message read succeeds.
            HttpUtils.create(this).create(UserApi.class).messageClick(messageId).enqueue(new Callback<Hs>() {
                @Override
                public void onResponse(Call<Hs> call, Response<Hs> response) {

                }

                @Override
                public void onFailure(Call<Hs> call, Throwable t) {

                }
            });
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // The header's back arrow closes the screen at once and skips the page history that the
        // system back key walks.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history; the screen closes only from the
        // first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView before the activity itself is torn down; the view must not be used
        // after this.
        webView.destroy();
        super.onDestroy();
    }
}
