package com.norbefen;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import com.norbefen.gnrapp.R;
import com.norbefen.gnrapp.RadioService;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.gotev.uploadservice.BinaryUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import okhttp3.OkHttpClient;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

public class NorbefenJS {

	private static String TAG = "NorbefenJS";
	private Context _context;
	private CordovaWebView _appView;
	private CordovaInterface _cordovaInterface;
	private Bundle _extras;
	private Dialog splashDialog;
	private String token;
	private String streamURL = "";
	private Intent serviceIntent;
	private RadioService radioService;
	private Boolean streamInitialized = false;
	private ExoPlayer exoPlayer = null;
	private Boolean streamPlaying = false;
	private OkHttpClient client;
	private UploadNotificationConfig notificationConfig;
	private BroadcastReceiver mReceiver;
	private List<UploadStatusDelegate> uploadDelegates = new ArrayList<>(); // uploadservice holds them only weakly

	public NorbefenJS(Context context, CordovaInterface cordova, CordovaWebView view, Bundle extras) {
		// Save some data needed in future checks
		this._context = context;
		this._cordovaInterface = cordova;
		this._appView = view;
		this._extras = extras;

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Empty string when no token has been stored yet.
		token = sharedPrefs.getString("token", "");
		Log.v(TAG, "Token:"+token);
		// The splash stays up until the page calls removeSplashScreen, because the dialog cannot
		// be cancelled by the user.
		this.showSplashScreen(true);


		// The command arrives in the "RadioService" extra. Play is honoured only while stopped and
		// pause only while playing, so repeated broadcasts change nothing. Play always resumes the
		// first URL ever given to playStream.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra("RadioService");
				Log.i("NORBEFEN-SERVICE", action);

				if(action.equals("action_play") && !streamPlaying) {
					playStream(streamURL);
				}

				if(action.equals("action_pause") && streamPlaying) {
					stopStream();
				}

			}
		};

		// Filters on ACTION_MAIN, so the action to perform is read from the extra and not from the
		// intent's action.
		_context.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_MAIN));

		this.client = new OkHttpClient();
		// This is a static field, so every upload in the process uses this OkHttp client from here
		// on.
		UploadService.HTTP_STACK = new OkHttpStack(this.client);
		this.notificationConfig = new UploadNotificationConfig();
	}

	/**
	 * All teardown here is gated on the radio service having connected. The player is stopped only
	 * while playing, but released whenever it exists. Notification id 0 is cancelled.
	 */
	public void destroy() {
		if(streamInitialized) {
			if (exoPlayer != null) {
				if (streamPlaying) {
					exoPlayer.stop();
				}
				exoPlayer.release();
			}

			this._context.unregisterReceiver(mReceiver);
			this._context.stopService(serviceIntent);
			NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(0);
		}
	}

	@JavascriptInterface
	public String getIntent() {
		String data = "";

		// Returns "" when there is no launch bundle. Returns null when the bundle has no "json"
		// key.
		if(this._extras != null) {
			data = this._extras.getString("json");
		}

		return data;
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			RadioService.LocalBinder binder = (RadioService.LocalBinder) service;
			radioService = binder.getService();
			// The flag is set only here, so radioService is non-null whenever streamInitialized is
			// true.
			streamInitialized = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	public void showSplashScreen(boolean show) {
		if (show) {
			ImageView splashImage = new ImageView(this._context);
			splashImage.setImageResource(R.drawable.icon);
			splashDialog = new Dialog(this._context, android.R.style.Theme_Translucent_NoTitleBar);
			splashDialog.setContentView(splashImage);
			splashDialog.setCancelable(false);
			splashDialog.show();
		}
	}

	@JavascriptInterface
	public void callNumber(String number) {
		// ACTION_DIAL only pre-fills the dialer and does not place the call. The number is
		// appended to "tel:" unchanged.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + number));
		this._context.startActivity(callIntent);
	}

	@JavascriptInterface
	public void sendEmail(String email, String subject) {

		// fromParts encodes the address into the mailto URI. The chooser lets the user pick the
		// mail app.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",email, null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		this._context.startActivity(Intent.createChooser(emailIntent, "Send email..."));

	}

	@JavascriptInterface
	public String getNumber() {
		TelephonyManager tMgr = (TelephonyManager)this._context.getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager returns null when the line number is unavailable.
		return tMgr.getLine1Number();
	}

	@JavascriptInterface
	public void removeSplashScreen() {
		// Hide the splash screen dialog on the UI thread
		this._cordovaInterface.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The null and isShowing checks make repeated calls harmless.
				if (splashDialog != null && splashDialog.isShowing()) {
					splashDialog.dismiss();
					splashDialog = null;
				}
			}
		});
	}

	@JavascriptInterface
	public void playStream(String url) {
		// Only the first non-empty URL is remembered. Later calls play their own URL but do not
		// replace it.
		if(this.streamURL.equals("")) {
			this.streamURL = url;
		}

		// streamPlaying is set only by the listener once READY is reached. A second call before
		// that point prepares the source again.
		if(!streamPlaying) {
			Handler mainHandler = new Handler();
			Uri uri = Uri.parse(url);
			// Connect timeout 2000 ms and read timeout 5000 ms. The final true allows redirects
			// between http and https.
			DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("Mozilla/5.0 (Macintosh; Intel Mac OS X 10.11; rv:40.0) Gecko/20100101 Firefox/40.0", null, 2000, 5000, true);
			ExtractorMediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, Mp3Extractor.FACTORY, mainHandler, null);

			// Player and listener are built once and reused. Later plays only re-prepare with a
			// new media source.
			if (exoPlayer == null) {
				// Codes sent to the page: 3 loading, 1 playing, 0 stopped, 4 player error.
				this.sendBGjs("streamEvent(3)");
				DefaultTrackSelector trackSelector =
						new DefaultTrackSelector();
				DefaultLoadControl loadControl = new DefaultLoadControl();
				exoPlayer = ExoPlayerFactory.newSimpleInstance(this._context, trackSelector, loadControl);

				exoPlayer.addListener(new ExoPlayer.EventListener() {


					@Override
					public void onTimelineChanged(Timeline timeline, Object manifest) {

					}

					@Override
					public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

					}

					@Override
					public void onLoadingChanged(boolean isLoading) {

						if(isLoading) {
							sendBGjs("streamEvent(3)");
						}


					}

					@Override
					public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

						// Every entry into READY with playWhenReady starts and binds the radio
						// service again and replaces serviceIntent. Any other state, including
						// buffering, clears streamPlaying.
						if(exoPlayer.getPlayWhenReady() && playbackState == ExoPlayer.STATE_READY) {
							sendBGjs("streamEvent(1)");
							serviceIntent = new Intent(_context, RadioService.class)
									.putExtra("fromUI", true)
									.putExtra("streamStatus", "playing");
							serviceIntent.setAction("action_play");
							_context.startService(serviceIntent);
							_context.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
							streamPlaying = true;
						}else{
							streamPlaying = false;
						}
					}

					@Override
					public void onRepeatModeChanged(int repeatMode) {

					}

					@Override
					public void onPlayerError(ExoPlaybackException error) {
						error.printStackTrace();
						sendBGjs("streamEvent(4)");

					}

					@Override
					public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

					}

					@Override
					public void onPositionDiscontinuity() {

					}
				});


				exoPlayer.prepare(mediaSource);
				exoPlayer.setPlayWhenReady(true);
			}else{

				this.sendBGjs("streamEvent(3)");

				exoPlayer.prepare(mediaSource);
				exoPlayer.setPlayWhenReady(true);
			}
		}else{
			Log.v("NORBEFEN", "La radio ya se est\u00e1 reproduciendo");
		}
	}

	@JavascriptInterface
	public void pauseStream() {
		// Pause is a full stop, so resuming re-prepares the stream from the start.
		stopStream();
	}

	@JavascriptInterface
	public void stopStream() {
		if (exoPlayer != null) {
			exoPlayer.stop();
		}
		streamPlaying = false;
		// Event 0 is sent even when no player was ever created.
		sendBGjs("streamEvent(0)");
	}

	@JavascriptInterface
	public void updateNotification(String title, String text, String bigText) {
		// Ignored until the radio service has connected.
		if(this.streamInitialized) {
			this.radioService.updateNotification(title, text, bigText);
		}
	}

	/**
	 * Posting to the view runs loadUrl on its UI thread. JS must be a complete expression, since
	 * it is appended to "javascript:" as-is.
	 */
	private void sendBGjs(final String JS) {
		this._appView.getView().post(new Runnable() {
			@Override
			public void run() {
				_appView.loadUrl("javascript:"+JS);
			}
		});
	}

	@JavascriptInterface
	public String uploadFile(final String filePath, final String token, final String type) {
		try {
			UploadStatusDelegate delegate;
			// The file name is sent as Base64 of its UTF-8 bytes with no line breaks. For example,
			// "a.txt" becomes "YS50eHQ=". The device is identified by ANDROID_ID, and the request
			// is retried at most 10 times.
			final String uploadID = new BinaryUploadRequest(this._context, this._context.getString(R.string.upload_url))
					.setFileToUpload(filePath)
					.addHeader("file-name", Base64.encodeToString(new File(filePath).getName().getBytes("UTF-8"), Base64.NO_WRAP))
					.addHeader("file-type", type)
					.addHeader("X-Nuntium-Token", token)
					.addHeader("X-Device-UUID", Settings.Secure.getString(this._context.getContentResolver(), Settings.Secure.ANDROID_ID))
					.setMaxRetries(10)
					.setDelegate(delegate = new UploadStatusDelegate() {
						@Override
						public void onProgress(Context context, UploadInfo uploadInfo) {

							Log.v("NORBEFEN-UPLOADER", "Subiendo archivo... " + uploadInfo.getProgressPercent());
							sendBGjs("uploadEvent('" + uploadInfo.getUploadId() + "', 'uploading', false)");
						}

						@Override
						public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
							Log.e("NORBEFEN-UPLOADER", "Error al subir", exception);
							sendBGjs("uploadEvent('" + uploadInfo.getUploadId() + "', 'error', true)");
						}

						@Override
						public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

							Log.v("NORBEFEN-UPLOADER", "Archivo subido! :)");
							sendBGjs("uploadEvent('" + uploadInfo.getUploadId() + "', 'complete', false)");

						}

						@Override
						public void onCancelled(Context context, UploadInfo uploadInfo) {

							Log.v("NORBEFEN-UPLOADER", "Archivo cancelado :(");
							sendBGjs("uploadEvent('" + uploadInfo.getUploadId() + "', 'cancelled', true)");
						}
					})
					.startUpload();
			// This strong reference keeps the delegate alive so its callbacks can still reach the
			// page.
			uploadDelegates.add(delegate);
			return uploadID;
		}catch(Exception e) {
			Log.v("NORBEFEN-UPLOAD", e.getMessage(), e);
			return "";
		}
	}

}
