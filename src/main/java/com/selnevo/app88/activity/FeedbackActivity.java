/*
 * Collects a feedback message and an optional mail address and sends them to the server in a GET
 * request. The title-right layout acts as the submit control. It rejects empty content with a
 * toast; otherwise it builds the URL from Constant.ADD_LEAVE_MESSAGE on a pool thread and calls
 * HttpClients.doGetStrings. It then returns to the UI thread to thank the user and finish.
 */
package com.selnevo.app88.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.selnevo.app88.Constant;
import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.http.HttpClients;
import com.selnevo.app88.util.ThreadPoolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

public class FeedbackActivity extends BaseActivity {

    EditText mFeedContentEditText;

    EditText mFeedMaileEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        mFeedContentEditText = (EditText) findViewById(R.id.feed_content);
        mFeedMaileEditText = (EditText) findViewById(R.id.feed_mail);

        findViewById(R.id.title_btn_right).setVisibility(View.GONE);
        findViewById(R.id.title_btn_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.title_right_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so content that is only whitespace counts as empty and
                // is rejected below.
                final String feedString = mFeedContentEditText.getText().toString().trim();
                final String feedmailString;
                if (mFeedMaileEditText.getText().toString().trim().length() == 0) {
                    // A blank mail field is replaced by a fixed literal, so the mail parameter of
                    // the URL is never empty.
                    feedmailString = "空";
                } else {
                    feedmailString = mFeedMaileEditText.getText().toString().trim();
                }
                if (feedString.length() == 0) {
                    makeShortToast(R.string.feed_null, null);
                } else {
                    // The request runs on a ThreadPoolUtils thread so it stays off the main
                    // thread.
                    ThreadPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The arguments are passed in this order: base URL, encoded mail,
                                // encoded content, then the topic_id string; only the two user
                                // values are URL-encoded as UTF-8.
                                String url = MessageFormat.format(Constant.ADD_LEAVE_MESSAGE,
                                        Constant.BASE_URL_STRING, URLEncoder.encode(feedmailString, "UTF-8"),
                                        URLEncoder.encode(feedString, "UTF-8"), getString(R.string.topic_id));
                                HttpClients.doGetStrings(url);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // This block follows the try, so it also runs after a caught encoding
                            // error; it is posted back because the toast and finish must happen on
                            // the UI thread, not on the pool thread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    makeShortToast(R.string.thank_feed, null);
                                    finish();
                                }
                            });
                        }
                    });
                }
            }
        });
        setTitleTextView(R.string.right_line11);
        // Sets the analytics screen name through the "&cd" field.
        MoFangApplication.getGaTracker().set("&cd", "意见反馈页面");
    }
}
