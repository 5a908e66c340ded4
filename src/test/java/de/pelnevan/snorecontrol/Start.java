/*
 * Binds the recording service before the launcher activity is built and idles the main looper so
 * posted UI work has run. It then walks the visible views to print their texts and draws the decor
 * view into a PNG. Nothing is asserted, so the test fails only on an exception.
 */
package de.pelnevan.snorecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import de.pelnevan.snorecontrol.services.SnoreClockAndroidService;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, in Robolectric: the manifest's Application, then the launcher
 * activity from a MAIN/LAUNCHER intent, binding the recording service as Android would. Prints the texts on its screen and saves it as
 * target/main-screen.png. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		SnoreClockAndroidService service = Robolectric.setupService(SnoreClockAndroidService.class);
		// The binder is registered before the activity is built, so the activity's bindService
		// call receives it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SnoreClockAndroidService.class), service.onBind(null));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("de.pelnevan.snorecontrol", MainActivity.class.getName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and opening the stream fails if the
		// target directory does not exist.
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	/**
	 * Walks depth first. A view that is not VISIBLE is skipped together with all its children, and
	 * empty texts are not printed.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
