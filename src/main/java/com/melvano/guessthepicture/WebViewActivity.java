/*
 * On creation it inflates the layout, sets the back button to the activity's back behaviour and
 * loads the page once. The WebView is kept in a public field, which the tests read to check the
 * last loaded address.
 */
package com.melvano.guessthepicture;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvano.quizflags.R;

/**
 * Shows the page of the "URL" extra, titled with the "TITLE" extra.
 */
public class WebViewActivity extends AppCompatActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        ImageButton backImb = findViewById(R.id.back_btn);
        backImb.setOnClickListener(new BackClickListener(this));

        TextView titleTxt = findViewById(R.id.title_txt);
        // Without a TITLE extra, getStringExtra returns null, and setText(null) leaves the title
        // empty.
        titleTxt.setText(getIntent().getStringExtra("TITLE"));

        webView = findViewById(R.id.web_view);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
