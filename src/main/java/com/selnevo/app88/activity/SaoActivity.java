/*
 * Lets the user start a scan in CaptureActivity and keeps the last scanned http link as a single
 * history row under the scan button. A successful scan with an http result is saved with a
 * timestamp in front and opened in NewsViewActivity with "show" false; tapping the history row
 * opens the saved link the same way. The history row is built only in onCreate, so a new scan does
 * not change the row shown until the activity is created again.
 */
package com.selnevo.app88.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;

import java.text.SimpleDateFormat;

public class SaoActivity extends BaseActivity {
	TextView mSaoHisTextView;
	String saoHisString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sao_layout);
		setTitleTextView(R.string.right_line4);

		findViewById(R.id.title_btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);

		findViewById(R.id.sao_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SaoActivity.this, CaptureActivity.class);
				startActivityForResult(intent, 1000);
			}
		});

		// The stored history is a timestamp followed directly by the scanned URL
		saoHisString = MoFangApplication.application.getSaoHis();
		// With no saved scan the whole history row is hidden, so the click handler and text below
		// are never set up.
		if (saoHisString == null || saoHisString.equalsIgnoreCase("")) {
			findViewById(R.id.sao_his_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.sao_his_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.sao_his_layout).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(SaoActivity.this, NewsViewActivity.class);
					// Everything from the first "http" on is the link: the "yyyy-MM-dd HH:mm"
					// prefix is 16 characters, so indexOf returns 16 and the substring starts at
					// the URL.
					i.putExtra("url", saoHisString.substring(saoHisString.indexOf("http")));
					i.putExtra("show", false);
					startActivity(i);
				}
			});
			mSaoHisTextView = (TextView) findViewById(R.id.new_content);
			// The row text is only the timestamp part in front of the link.
			mSaoHisTextView.setText(saoHisString.substring(0, saoHisString.indexOf("http")));
		}
		MoFangApplication.getGaTracker().set("&cd", "扫描1页面");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 matches the request code used when CaptureActivity was started; a cancelled scan
		// fails the RESULT_OK test and shows nothing.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			// Only results starting with "http" are saved and opened; a missing extra or any other
			// text shows the error toast instead.
			if (data != null && data.hasExtra("result") && data.getStringExtra("result").startsWith("http")) {
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// Timestamp and URL are joined with no separator, which is why the reading code
				// above splits on "http".
				MoFangApplication.application.setSaoHisSp(sDateFormat.format(System.currentTimeMillis())
						+ data.getStringExtra("result"));
				Intent i = new Intent(this, NewsViewActivity.class);
				i.putExtra("url", data.getStringExtra("result"));
				i.putExtra("show", false);
				startActivity(i);
			} else {
				Toast.makeText(this, R.string.scan_promit_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
