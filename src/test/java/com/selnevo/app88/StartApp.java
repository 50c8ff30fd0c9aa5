/*
 * start launches the welcome activity and then follows it to the board. show prints and captures
 * each screen, and printTexts walks the view tree depth first.
 */
package com.selnevo.app88;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: boots the app from the manifest's launcher activity against the content server
 * stand-in, follows the splash to the board, prints each screen's texts and writes it to
 * target/screens/. Run with `mvn -B test -Dtest=StartApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

	/**
	 * NATIVE graphics makes draw produce real pixels. The qualifiers give a 360×640 dp screen at
	 * xhdpi, 2 pixels per dp, so the screen is 720×1280 pixels.
	 */
	@Test
	public void start() throws Exception {
		Activity welcome = launch();
		show(welcome, "1_welcome");
		show(follow(welcome), "2_board");
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		printTexts(root);
		new File("target/screens").mkdirs();
		// The decor view must already be laid out, since a zero width or height makes createBitmap
		// throw IllegalArgumentException. PNG is lossless, so the quality value 100 is ignored.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void printTexts(View view) {
		// An invisible or gone view hides its whole subtree, so nothing beneath it is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
