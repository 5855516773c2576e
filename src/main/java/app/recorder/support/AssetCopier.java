/*
 * Copies a file or a whole directory tree from the app's bundled assets to a path on disk on a
 * background thread, then reports the result on the main thread. copyAsync starts a thread that
 * locks the shared instance, runs the recursive copyAssets, and posts message 1, or message 0
 * carrying errorMessage, to a main-looper Handler that forwards it to the listener if one is set.
 * The success and errorMessage fields carry each call's result back up the recursion and out to
 * that thread.
 */
package app.recorder.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 *copy assets file and dir 复制asset目录的文件到指定的目录中
*/
public class AssetCopier {

	private CopyListener listener;

	private static AssetCopier instance;
	private Context context;
	/**
	 * Each copyAssets call overwrites this, so after a child call it holds that child's result,
	 * and a false value ends the parent's loop early.
	 */
	private volatile boolean success;
	private String errorMessage;

	private AssetCopier(Context context) {
		this.context = context;
	}

	/**
	 * Bound to the main looper, so listener callbacks run on the main thread whichever thread
	 * posts; what 1 means success and what 0 means failure, with the message text in obj.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (listener != null) {
				if (msg.what == 1) {
					listener.onSuccess();
				}
				if (msg.what == 0) {
					listener.onFailed(msg.obj.toString());
				}
			}
		}
	};

	/**
	 * 复制asset目录的文件到指定的目录中，同步调用
	 * @param assetsFilePath  路径如：“/models”
	 * @param outFilePath    如：“/storage/emulated/0/models”
	 */
	private void copyAssets(Context mContext, String assetsFilePath, String outFilePath) {
		try {
			String[] fileList = mContext.getAssets().list(assetsFilePath);
			if (fileList.length > 0) {//如果是目录
				File file = new File(outFilePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				for (String fileName : fileList) {
					// At the asset root (empty path) children are named bare, because a separator
					// prefix would give "/name"; for example "" and "models" give "models", then
					// "models" and "a.bin" give "models/a.bin".
					if (!assetsFilePath.equals("")) {//如果是asset下的子目录
						copyAssets(mContext, assetsFilePath + File.separator + fileName, outFilePath + File.separator + fileName);
					} else {//如果是asset根目录
						copyAssets(mContext, fileName, outFilePath + File.separator + fileName);
					}
					if (!success) {
						return;
					}
				}
			} else {//如果是文件
				File file = new File(outFilePath);               //将数据存放在指定目录下
				InputStream inputStream = mContext.getAssets().open(assetsFilePath);
				FileOutputStream outputStream = null;
				try {
					outputStream = new FileOutputStream(file);
					int len = -1;
					byte[] buffer = new byte[1024];
					while ((len = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}
					outputStream.flush();
				} finally {
					// Both streams are closed even when a read or write throws; the output stream
					// is still null if opening it failed.
					inputStream.close();
					if (outputStream != null) {
						outputStream.close();
					}
				}
			}
			// For a directory this is reached only when every child succeeded, because a failing
			// child returns before it.
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
			success = false;
		}
	}

	/**
	 * Lazy and unsynchronized; the Context from the first call is kept for all later calls.
	 */
	public static AssetCopier getInstance(Context context) {
		if (instance == null) {
			instance = new AssetCopier(context);
		}
		return instance;
	}

	/**
	 * 复制asset目录的文件到指定的目录中，异步拷贝
	 * @param assetsFilePath    路径如：“/models”
	 * @param outFilePath    如：“/storage/emulated/0/models”
	 */
	public AssetCopier copyAsync(final String assetsFilePath, final String outFilePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Holding the instance lock runs concurrent copies one at a time, so one copy
				// cannot overwrite the success and errorMessage of another.
				synchronized (AssetCopier.this) {
					copyAssets(context, assetsFilePath, outFilePath);
					if (success) {
						handler.obtainMessage(1).sendToTarget();
					} else {
						handler.obtainMessage(0, errorMessage).sendToTarget();
					}
				}
			}
		}).start();

		return this;
	}

	public void setListener(CopyListener listener) {
		this.listener = listener;
	}

	public interface CopyListener {
		public void onSuccess();
		public void onFailed(String errMsg);
	}
}
