/*
 * Exercises the shared utilities: the image loader with its disk and memory cache, the
 * exception-to-message table, the chain of uncaught-exception handlers, the string and folder
 * helpers, and version parsing and display. The image test serves a generated PNG from a local
 * HTTP server and waits on the main looper for the loader's callback. The handler test swaps the
 * default handler and restores it afterwards.
 */
package com.lansatro.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.lansatro.base.entity.Version;
import com.lansatro.tms.mobile.internal.R;
import com.lansatro.tms.mobile.internal.TestHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.xml.sax.SAXParseException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilTest {

	@Test
	public void imageLoaderStoresTheImageAndAnswersTheNextCallFromItsCache() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4x3 bitmap encoded as PNG gives a real image body of known length.
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/logo.png", ex -> {
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		images.start();
		try {
			String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/logo.png";
			final Drawable[] loaded = new Drawable[1];
			// The first call has nothing cached, so it returns null and later hands the image to
			// the callback.
			assertNull(AsyncImageLoader.getInstance().loadDrawable("logo", url, (tag, drawable, imageUrl) -> loaded[0] = drawable));
			TestHelper.waitFor(() -> loaded[0] != null);
			File file = new File(Setting.DIR_IMAGE, url.replace("http://", "").replace(":", "_").replace("/", "_"));
			assertEquals(bytes.length, file.length());
			// The second call, which has no callback, returns the very Drawable that was delivered
			// the first time.
			assertSame(loaded[0], AsyncImageLoader.getInstance().loadDrawable("logo", url, null));
		} finally {
			images.stop(0);
		}
	}

	@Test
	public void dealExceptionNamesEachKnownFailure() {
		Object[][] cases = { { new NullPointerException(), 10002, "空指针异常" },
				{ new FileNotFoundException(), 10003, "文件不存在" }, { new UnknownHostException(), 10004, "域名解析失败" },
				{ new SocketTimeoutException(), 10005, "网络数据读取超时" }, { new IllegalStateException(), 10006, "非法状态异常" },
				{ new ConnectException(), 10007, "网络连接发生异常" }, { new SAXParseException("x", null), 10008, "XML数据解析失败" },
				{ new IOException(), 10010, "文件操作失败" }, { new IndexOutOfBoundsException(), 10011, "数组越界异常" },
				{ new SocketException(), 10012, "与服务器连接中断" }, { new EOFException(), 10012, "与服务器连接中断" },
				{ new SQLiteDiskIOException(), 10014, "数据库读取失败" },
				{ new SQLiteException("no such column: X"), 10015, "数据库列名错误" },
				{ new SQLiteException("no such table: Y"), 10016, "数据库表名错误" },
				{ new SQLiteException("near \"X\": syntax error"), 10009, "SQLite异常" },
				{ new RuntimeException(), 10001, "未捕获异常" } };
		for (Object[] c : cases) {
			// SocketException and EOFException share 10012. SQLite errors are told apart by their
			// message text, with unmatched ones falling to 10009, and any unlisted exception gets
			// 10001.
			assertEquals("异常代码：" + c[1] + ", 错误信息：" + c[2], HsitException.dealException((Exception) c[0]));
		}
	}

	@Test
	public void uncaughtExceptionGoesOnToTheFormerHandler() throws Exception {
		Thread.UncaughtExceptionHandler former = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] handed = new Throwable[1];
		// The recording handler is installed before init, so that init(null) takes it as the
		// handler to pass crashes on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handed[0] = throwable);
		try {
			HsitException.getInstance().init(null);
			Thread crash = new Thread(() -> {
				throw new IllegalStateException("x");
			});
			crash.start();
			// join returns only after the thread has died, so the handler has run by the time of
			// the assertion.
			crash.join();
			assertTrue(handed[0] instanceof IllegalStateException);
		} finally {
			// The former default handler is put back so that later tests keep their own handler.
			Thread.setDefaultUncaughtExceptionHandler(former);
		}
	}

	@Test
	public void commonUtilsRules() {
		assertFalse(CommonUtils.isNotNull(null));
		assertFalse(CommonUtils.isNotNull(""));
		// The literal 'null' counts as empty, but the check is case-sensitive, so 'NULL' passes.
		assertFalse(CommonUtils.isNotNull("null"));
		assertTrue(CommonUtils.isNotNull("NULL"));
		assertEquals("", CommonUtils.nullToSpace(null));
		// nullToSpace, by contrast, also blanks 'NULL'.
		assertEquals("", CommonUtils.nullToSpace("NULL"));
		assertEquals("a", CommonUtils.nullToSpace("a"));
		List<String[]> params = new ArrayList<String[]>();
		assertEquals("", CommonUtils.getParams(params));
		params.add(new String[] { "a", "1" });
		params.add(new String[] { "b", "" });
		// Pairs are joined as key=value with '&' between them and no leading '?', and empty values
		// are kept.
		assertEquals("a=1&b=", CommonUtils.getParams(params));
		String folder = Setting.DIR_IMAGE + "/x/y";
		// The parent folders of the file path are created and true is returned; a bare name or
		// null gives false.
		assertTrue(CommonUtils.isExistFolderFromFile(folder + "/f.png"));
		assertTrue(new File(folder).isDirectory());
		assertFalse(CommonUtils.isExistFolderFromFile("f.png"));
		assertFalse(CommonUtils.isExistFolderFromFile(null));
	}

	@Test
	public void versionParsesItsFieldsAndShowsTheInstalledVersion() {
		Version version = Version.getVersion(Arrays.asList(new String[] { "moduleVersionExplain", "修复#优化" },
				new String[] { "versionAddr", "http://h/x/app.apk" }, new String[] { "updateDate", "2026-12-01 09:00:00" },
				new String[] { "versionCode", "3" }, new String[] { "forceFlag", "1" }));
		// '#' in the explanation becomes a newline, the file name is the last segment of the
		// address, and the date keeps only its day part.
		assertEquals("修复\n优化", version.getModuleVersionExplain());
		assertEquals("app.apk", version.getFileName());
		assertEquals("2026-12-01", version.getUpdateDate());
		assertEquals(3, version.getVersionCode());
		try {
			// versionCode is parsed as an integer, so a non-numeric value throws.
			Version.getVersion(Arrays.<String[]>asList(new String[] { "versionCode", "v3" }));
			fail("a non-numeric versionCode throws");
		} catch (NumberFormatException expected) {
		}

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Version.showVersionDialog(activity);
		TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_content);
		// The dialog names the installed version, v1.0.
		assertTrue(content.getText().toString().contains("当前版本：v1.0"));
	}
}
