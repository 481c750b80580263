/*
 * Downloads an installation package from the address in the "key_url" intent extra, writes it to a
 * fixed file on external storage, shows the progress, and then opens the system installer on that
 * file. onCreate starts the download at once. The network callback copies the body and reports
 * through mHandler: WHAT_PROGRESS messages carry a percentage, and one WHAT_DOWNLOADED message
 * marks the end. mHandler then updates the bar or launches the installer, so the views are touched
 * only from the handler's thread.
 */
package cn.dalrelix.taxrefund.mine.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.net.NetConnUtil;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadActivity extends BaseActivity {

	/**
	 * Receives the percentage that mHandler takes from each WHAT_PROGRESS message.
	 */
	NumberProgressBar downloadProgress;

	/**
	 * Message codes shared by the download callback and mHandler; only WHAT_PROGRESS uses arg1.
	 */
	private static final int WHAT_PROGRESS = 1;
	private static final int WHAT_DOWNLOADED = 2;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		initHeader(true, "更新应用");

		downloadProgress = findViewById(R.id.downloadProgress);

		downloadApk();
	}

	private void downloadApk(){
		String apkUrl = getIntent().getStringExtra("key_url");

		NetConnUtil.downloadFile(apkUrl, new Callback() {
			@Override public void onFailure(Call call, IOException e) {
				toastShort("下载失败！稍后重试");
			}

			@Override public void onResponse(Call call, Response response) throws IOException {
				// An error status is no package: the download has failed
				if (!response.isSuccessful()) {
					response.close();
					onFailure(call, new IOException("HTTP " + response.code()));
					return;
				}
				// The handler rebuilds this same path to open the installer, so the two must stay
				// identical.
				String filePath = Environment.getExternalStorageDirectory()+"/DalreLixX.apk";
				File file = new File(filePath);
				file.deleteOnExit();
				// The body and the file are closed whether the copy ends or fails; a failed copy is a
				// failed download
				try (ResponseBody body = response.body(); FileOutputStream fos = new FileOutputStream(file)) {
					InputStream inputStream = body.byteStream();
					long currentLen = 0;
					long total = body.contentLength();
					byte[] buf = new byte[2048];
					int len;
					while ((len = inputStream.read(buf)) != -1){
						currentLen += len;
						fos.write(buf, 0, len);
						// The percentage is the share of contentLength copied so far, cut to an
						// int: 512 of 2048 bytes gives 0.25 * 100 = 25.
						int progress = (int) ((currentLen *1.0f/total)*100);

						Message msg = Message.obtain();
						msg.what = WHAT_PROGRESS;
						msg.arg1 = progress;
						// One message is sent per read of up to 2048 bytes, so a large file queues
						// many small updates.
						mHandler.sendMessage(msg);
					}
					fos.flush();
				} catch (IOException e) {
					onFailure(call, e);
					return;
				}

				// This point is reached only when the try block ends without an exception, so the
				// installer opens only after a full copy.
				Message msg = Message.obtain();
				msg.what = WHAT_DOWNLOADED;
				mHandler.sendMessage(msg);
			}
		});

	}

	/**
	 * A Handler built with no Looper binds to the thread that constructs it, which is the thread
	 * creating the activity.
	 */
	Handler mHandler = new Handler(){
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case WHAT_PROGRESS:
					downloadProgress.setProgress(msg.arg1);
					break;
				case WHAT_DOWNLOADED:
					// Open the downloaded apk with the system installer
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String filePath = Environment.getExternalStorageDirectory()+"/DalreLixX.apk";
					File apkFile = new File(filePath);
					// Hands the file Uri to the system with the package-archive MIME type, so an
					// installer can claim the intent.
					intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
					startActivity(intent);
					break;
			}
		}
	};
}
