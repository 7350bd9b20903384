package shell.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import shell.gamelib.GameContext;

/**
 * Shell helpers: the text and config table from assets, device and package facts, and file work
 * (asset copy, unzip, delete, install).
 */
public class AppUtil {

	/** The text and config table in assets, UTF-8 key=value lines. */
	public static final String TEXT_FILE = "shell_text.properties";

	public static volatile boolean heroInfoFinish = false;
	public static volatile boolean serverListFinish = false;

	private static final Properties TEXTS = new Properties();

	/**
	 * 载入游戏配置信息
	 */
	public static void loadTextByAssets(Context context) {
		try {
			InputStream in = context.getAssets().open(TEXT_FILE);
			try {
				TEXTS.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The text for key, or "" when the table has none.
	 */
	public static String getTextString(String key) {
		return TEXTS.getProperty(key, "");
	}

	public static String getSDCardPath(Context context) {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * True when the storage holding path has at least neededMb megabytes free; a path not made yet
	 * is measured at its nearest existing parent.
	 */
	public static boolean haveEnoughFree(String path, int neededMb) {
		File file = new File(path);
		while (file != null && !file.exists()) {
			file = file.getParentFile();
		}
		if (file == null) {
			return false;
		}
		StatFs statFs = new StatFs(file.getPath());
		return statFs.getAvailableBytes() / (1024 * 1024) >= neededMb;
	}

	public static boolean networkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	/**
	 * Sets the window brightness (0..1) on the UI thread, as callers come from the GL thread.
	 */
	public static void setBrightness(final Activity activity, final float bright) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.screenBrightness = bright;
				activity.getWindow().setAttributes(lp);
			}
		});
	}

	public static float getBrightness(Activity activity) {
		return activity.getWindow().getAttributes().screenBrightness;
	}

	public static void activityFinish(Activity activity) {
		activity.finish();
	}

	/**
	 * Empties the resource folder, keeping the folder itself.
	 */
	public static void clearResFile(Context context, String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			delete(file);
		}
	}

	/**
	 * Copies the asset folder assetDir into destDir, adding each copied byte to
	 * GameContext.I_PROGRESS_VALUE.
	 */
	public static void copyAssets(Context context, String assetDir, String destDir) {
		AssetManager assets = context.getAssets();
		try {
			String[] names = assets.list(assetDir);
			new File(destDir).mkdirs();
			for (String name : names) {
				String assetPath = assetDir + "/" + name;
				String destPath = destDir + (destDir.endsWith("/") ? "" : "/") + name;
				if (assets.list(assetPath).length > 0) {
					copyAssets(context, assetPath, destPath);
				} else {
					copy(assets.open(assetPath), new File(destPath));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unzips the main APK expansion file (obb folder, main.versionCode.package.obb) into the
	 * resource folder, with the same progress count as copyAssets.
	 */
	public static void unzipApkExFile(Context context) {
		File obb = new File(context.getObbDir(), "main." + getVersionCode(context) + "." + getPackageName(context) + ".obb");
		try {
			unZipFolder(obb.getPath(), GameContext.PATH_SDCARD_RES);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes a file or a whole folder.
	 */
	public static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	public static boolean unZipFolder(String zipPath, String outDir) throws Exception {
		ZipFile zip = new ZipFile(zipPath);
		try {
			java.util.Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					copy(zip.getInputStream(entry), out);
				}
			}
		} finally {
			zip.close();
		}
		return true;
	}

	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	private static void copy(InputStream in, File dest) throws IOException {
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				GameContext.I_PROGRESS_VALUE += read;
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
