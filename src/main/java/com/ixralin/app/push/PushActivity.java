/*
 * Shows a pushed message in a WebView under a header with a back control. onCreate inflates the
 * layout and looks up views by resource name, then setWeb reads the "extra" JSON from the
 * launching intent. When field "t" is "2", field "c" is loaded as a URL; otherwise "c" is wrapped
 * in a minimal UTF-8 HTML page. Both the left header text and the hardware back key step back
 * through WebView history first, and close the activity only when there is no history left.
 */
package com.ixralin.app.push;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.app.Util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity extends Activity {
private WebView webview;
private RelativeLayout head_layout;
private TextView title_text,left_text,right_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are resolved by name through ResourceUtil, so the resources named
		// here must exist in the package that hosts this code.
		setContentView(ResourceUtil.getLayoutId(PushActivity.this, "activity_push"));
		// findView must run before initView and addEvent, because both dereference the fields it
		// assigns.
		findView();
		initView();
		addEvent();
	}
	private void findView() {
		head_layout=findViewById(ResourceUtil.getId(PushActivity.this, "head_layout"));
		title_text=findViewById(ResourceUtil.getId(PushActivity.this, "title_text"));
		left_text=findViewById(ResourceUtil.getId(PushActivity.this, "left_text"));
		right_text=findViewById(ResourceUtil.getId(PushActivity.this, "right_text"));
		webview=findViewById(ResourceUtil.getId(PushActivity.this, "webview"));
	}

	private void initView() {
		 title_text.setText("消息");
		 setWeb();
	}
	private void addEvent() {
		left_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (webview.canGoBack()) {
					webview.goBack();
					return;
				}
				finish();
			}
		});
	}
    private void setWeb(){
    	WebSettings mWebSettings = webview.getSettings();
    	mWebSettings.setJavaScriptEnabled(true); //支持JS
    	mWebSettings.setAllowFileAccess(false);
    	mWebSettings.setBuiltInZoomControls(true);//支持缩放
    	mWebSettings.setDisplayZoomControls(false);//不显示缩放按钮      
    	mWebSettings.setDomStorageEnabled(true);
    	mWebSettings.setDefaultTextEncodingName("utf-8");//支持utf-8
    	// "extra" is the key under which ServerPushService.postNotifyMessage and
    	// PushManager.NotifyMessage put the message content.
    	String json = getIntent().getStringExtra("extra");
    	Log.i("hw", String.valueOf(json));
    	if (json != null) {
			try {
				Log.d("test","json="+json);
				JSONObject jsonObj=new JSONObject(json);
				// JSONObject.get throws JSONException for a missing key, so a payload without "t"
				// or "c" ends in the catch block and nothing is loaded.
				Object t=jsonObj.get("t");
				Object content=jsonObj.get("c");
				// t may be a number or a string, since only its text is compared: {"t":2,"c":"x"}
				// loads x as a URL, while {"t":1,"c":"hi"} renders "hi" as the page body.
				if(t!=null && t.toString().equals("2")){
					//html 是 url
					Log.d("test","txt="+content.toString());
					if(content!=null)
						webview.loadUrl(content.toString());
				}else{
					//html 是 txt
					String html="<html><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"><body>"+content.toString()+"</body></html>";
				   webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	
    	// Returning false from shouldOverrideUrlLoading keeps link navigation inside this WebView,
    	// which builds the history that the back handling walks.
    	webview.setWebViewClient(new webViewClient ());
    }   
    
    private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) { // 由 WebView 自行加载
			
			return false;
		}
	}
    @Override
    public boolean onKeyDown(int keyCoder,KeyEvent event){
	   // Returns true only when the WebView took the back press; after finish() it returns false,
	   // so the default back handling still runs.
	   if(keyCoder==KeyEvent.KEYCODE_BACK){
		   if (webview.canGoBack()) {
			   webview.goBack();
			   return true;
		   }
		   finish();
	   }
	   return false;
   }
}
