/*
 * Shows a web page whose address and title arrive as Intent extras under the two key constants.
 * onCreate fixes up the address, sets the layout, loads the page in the WebView with JavaScript
 * enabled and keeps link clicks inside it. The image button opens the Unity player activity.
 */
package blg.games.android.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import blg.games.log.LogCenter;

import com.unity3d.player.R;
import com.unity3d.player.UnityPlayerActivity;

import javax.annotation.Nullable;

public class CustomWebActivity extends Activity {
    public static final String kMyWebViewUrlKey = "my_webview_url";
    public static final String kMyWebViewTitleKey = "my_webview_title";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null){
            String webUrl = intent.getStringExtra(kMyWebViewUrlKey);
            String webTitle = intent.getStringExtra(kMyWebViewTitleKey);
            if (!TextUtils.isEmpty(webUrl)){
                if (!webUrl.contains("http")){
                    webUrl = "https://" + webUrl;
                }
                LogCenter.eTest("open webview url = " + webUrl);

                // The layout is set only when an address is present, so without one the button
                // lookup below finds nothing and no listener is attached.
                setContentView(R.layout.custom_web);
                // WebView
                WebView webView = findViewById(R.id.mywebview);
                webView.setLayerType(WebView.LAYER_TYPE_HARDWARE,null);
                webView.loadUrl(webUrl);
                webView.getSettings().setJavaScriptEnabled(true);
                if (!TextUtils.isEmpty(webTitle)){
                    TextView webViewText = findViewById(R.id.WebViewText);
                    webViewText.setText(webTitle);
                }
                // Keep link navigation inside this WebView
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Loading the URL here and returning true keeps every navigation in this
                        // view instead of handing it to another app.
                        view.loadUrl(url);
                        return true;
                    }
                });
            }
        }

        // ImageButton
        try {
            btn = findViewById(R.id.imageButton);
            if (btn != null){btn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    CustomWebActivity.this.startActivity(new Intent(CustomWebActivity.this,UnityPlayerActivity.class));
                }
            });}
        }catch(Exception e){
        }

    }

    private ImageButton btn;
}
