/*
 * Provides a runnable start of the app and two helpers that other tests share. launch finds the
 * launcher activity through the package manager and builds it, and screenshot renders any
 * activity's window to a file. Native graphics mode makes the written PNG hold the actual drawing.
 */
package com.lansatro.tms.mobile.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServer;

/**
 * Program start under Robolectric: starts the stand-in server with stubs/data.xml, resolves the
 * manifest's MAIN/LAUNCHER activity, starts it and writes its screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The data file is read as UTF-8 from a path relative to the working directory.
		StandInServer server = new StandInServer(new String(Files.readAllBytes(Paths.get("stubs/data.xml")), StandardCharsets.UTF_8));
		server.start();
		try {
			Activity activity = launch();
			screenshot(activity, "target/start.png");
			System.out.println("Started " + activity.getClass().getName() + ", screen written to target/start.png");
		} finally {
			// The server is stopped even if the launch or the screenshot fails.
			server.stop();
		}
	}

	/** Starts the activity that the manifest names as MAIN/LAUNCHER. */
	public static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Restricting the intent to this package keeps resolution to the app's own launcher.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		// The class name is set so that the intent carries the component.
		intent.setClassName(context, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** Lays the activity's window out at 480x800 and writes it as a PNG. */
	public static void screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Exact measure specs force a 480x800 layout whatever the window size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
