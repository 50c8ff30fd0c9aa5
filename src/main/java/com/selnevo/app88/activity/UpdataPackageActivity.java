/*
 * Full-screen prompt to install an update package whose file path comes in the "package_path"
 * extra. The button opens that file with the package-archive MIME type through ACTION_VIEW. The
 * back key never just closes this screen: a first press warns, and a second press within three
 * seconds quits through QuitActivity.
 */
package com.selnevo.app88.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevo.app88.R;

public class UpdataPackageActivity extends BaseActivity {
	Button mUpdataButton;
	TextView mUpdataTextView;
	/**
	 * Time of the last back press that showed the warning; 0 means none yet.
	 */
	long clickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_updata_layout);

		mUpdataButton = (Button) findViewById(R.id.updata_package);
		mUpdataTextView = (TextView) findViewById(R.id.updata_desc);

		mUpdataButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + getIntent().getStringExtra("package_path")),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}
		});
	}

	// Back pressed twice within three seconds quits the app
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Because clickTime starts at 0, the first press always takes the warning branch.
			if (System.currentTimeMillis() - clickTime < 3000) {
				Intent i = new Intent(this, QuitActivity.class);
				i.putExtra("quit", true);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				Toast.makeText(this, R.string.click_quit, Toast.LENGTH_SHORT).show();
				clickTime = System.currentTimeMillis();
			}
			// Back is always consumed here, so the default behaviour of closing the activity never
			// runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
