/*
 * Plays a live stream for one match picked from a match list passed in the launching Intent, with
 * a row of buttons for switching between that match's alternative links and a list of the other
 * matches below. onCreate reads the list and the chosen id, then builds one ExoPlayer, starts the
 * first link, creates the link buttons and fills the other-matches list. selectedButtonIndex is
 * shared by the button row, updateButtonUI and the player's error listener, which moves on to the
 * next link when a stream fails. currentStreamUrl and currentHeaders keep the last request so
 * onResume can rebuild playback after onStop has left the player idle. Fullscreen works by
 * resizing the player view, hiding the surrounding views, changing window flags and locking the
 * orientation.
 */
package com.team.sportshype;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.startapp.sdk.ads.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerActivity extends AppCompatActivity {
	private static final String TAG = "PlayerActivity";

	// --- EXOPLAYER COMPONENTS ---
	private ExoPlayer exoPlayer;
	/**
	 * Built fresh in initializeExoPlayer and handed to the player builder, which is where it takes
	 * effect.
	 */
	private DefaultTrackSelector trackSelector;
	private PlayerView playerView;

	private LinearLayout buttonsContainer;
	private RecyclerView recyclerViewOtherMatches;
	/**
	 * Each entry is a map read by key: "id", "buttons", "league", "team1", "team2", "logo1",
	 * "logo2" and "leagueLogo"; each "buttons" entry holds "name", "url" and "headers".
	 */
	private ArrayList<HashMap<String, Object>> allMatches;
	private HashMap<String, Object> selectedMatch;
	private String selectedMatchId;

	Banner startAppBanner;
	private FrameLayout fullscreenContainer;
	/**
	 * These two fields and fullscreenContainer are assigned or declared here but never read by the
	 * code below; fullscreen is done by resizing playerView in place.
	 */
	private ViewGroup originalParent;
	private int originalIndex;
	private boolean isFullscreen = false;
	/**
	 * -1 means no height has been recorded yet; enterFullScreen fills it on its first run and
	 * exitFullScreen restores it.
	 */
	private int originalPlayerHeight = -1;

	private int currentAspectRatioMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		startAppBanner = findViewById(R.id.startAppBanner);
		fullscreenContainer = findViewById(R.id.fullscreenContainer);

		Intent intent = getIntent();
		if (intent != null) {
			allMatches = (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("allMatches");
			selectedMatchId = intent.getStringExtra("selectedMatchId");
		}

		// Both extras are needed: without the list or the id there is nothing to play, so the
		// screen closes before any view or player is set up.
		if (allMatches == null || selectedMatchId == null) {
			finish();
			return;
		}

		// Setup Data & Player
		selectedMatch = findSelectedMatch();
		// Order matters: the player must exist before any button click or the error listener calls
		// playStream, and selectedMatch must already be found for the first link to start.
		initializeExoPlayer();
		setupStreamButtons();
		setupOtherMatchesRecyclerView();
	}

	private void initializeExoPlayer() {
		playerView = findViewById(R.id.playerView);
		buttonsContainer = findViewById(R.id.buttonsContainer);

		// --- Player View Setup ---
		playerView.setUseArtwork(false);
		playerView.setKeepContentOnPlayerReset(true);
		playerView.setShutterBackgroundColor(Color.TRANSPARENT);
		playerView.setUseController(true);
		playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

		trackSelector = new DefaultTrackSelector(this);

		// The builder block runs only while no player exists, so one instance with one set of
		// listeners serves every stream change.
		if (exoPlayer == null) {
			// Buffer sizes in ms: keep at least 8 s and at most 30 s buffered, start playback once
			// 1 s is ready, and after a stall wait for 2 s.
			DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
					.setBufferDurationsMs(
							8000,
							30000,
							1000,
							2000
					).build();

			exoPlayer = new ExoPlayer.Builder(this)
					.setTrackSelector(trackSelector)
					.setLoadControl(loadControl)
					.build();

			// Seeks snap to the nearest sync frame, which starts faster than an exact seek.
			exoPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC);

			playerView.setPlayer(exoPlayer);

			// ListenerSetup
			setupPlayerListener();
			setupCustomControllerLogic();
		}

		if (selectedMatch != null && selectedMatch.containsKey("buttons")) {
			ArrayList<HashMap<String, Object>> buttons = (ArrayList<HashMap<String, Object>>) selectedMatch.get("buttons");
			if (buttons != null && !buttons.isEmpty()) {
				// The index is set before calling updateButtonUI so the first link shows the
				// selected style; setupStreamButtons later repeats that call once the buttons
				// exist.
				selectedButtonIndex = 0; // 0 = Link 1
				HashMap<String, Object> first = buttons.get(0);
				playStream(String.valueOf(first.get("url")), (HashMap<String, String>) first.get("headers"));

				// UI-কে আপডেট করার জন্য কল করুন
				updateButtonUI();
			}
		}
	}

	/**
	 * Kept so onResume can restart the same link after onStop has left the player in STATE_IDLE.
	 */
	private String currentStreamUrl;
	private HashMap<String, String> currentHeaders;

	/**
	 * Builds an HTTP source with the link's headers, picks HLS, DASH or progressive from the URL,
	 * and replaces whatever the player held. Any exception is logged and swallowed, so a bad URL
	 * leaves the previous state in place with no message to the user.
	 */
	private void playStream(String streamUrl, HashMap<String, String> headers) {
		this.currentStreamUrl = streamUrl;
		this.currentHeaders = headers;

		try {
			DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
					.setAllowCrossProtocolRedirects(true)
					.setConnectTimeoutMs(15000)
					.setReadTimeoutMs(15000);

			// A null map is replaced only locally; currentHeaders was already set to null above. A
			// non-null map is the one held in the match data, so the defaults added below stay in
			// it.
			if (headers == null) headers = new HashMap<>();
			// The User-Agent and Connection defaults are added only when the link does not supply
			// them, while the three cache headers below always overwrite.
			if (!headers.containsKey("User-Agent")) {
				headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36");
			}
			if (!headers.containsKey("Connection")) {
				headers.put("Connection", "keep-alive");
			}

			headers.put("Cache-Control", "no-cache, no-store, must-revalidate");
			headers.put("Pragma", "no-cache");
			headers.put("Expires", "0");

			httpDataSourceFactory.setDefaultRequestProperties(headers);

			// প্রতিবার আলাদা Media ID
			String uniqueMediaId = String.valueOf(System.currentTimeMillis());

			MediaItem mediaItem = new MediaItem.Builder()
					.setUri(Uri.parse(streamUrl))
					.setMediaId(uniqueMediaId)
					.build();

			int type;
			String lowerUrl = streamUrl.toLowerCase();

			// Checked in order, so a URL holding both ".m3u8" and ".mpd" is treated as HLS.
			if (lowerUrl.contains("/proxy/hls") || lowerUrl.contains(".m3u8")) {
				type = C.CONTENT_TYPE_HLS;
				Log.d(TAG, "ExoPlayer: Playing as HLS");
			} else if (lowerUrl.contains("/proxy/dash") || lowerUrl.contains(".mpd")) {
				type = C.CONTENT_TYPE_DASH;
				Log.d(TAG, "ExoPlayer: Playing as DASH");
			} else if (lowerUrl.contains("stream.php") && lowerUrl.contains("url=")) {
				try {
					String encodedUrl = streamUrl.substring(streamUrl.indexOf("url=") + 4);
					if (encodedUrl.contains("&")) {
						encodedUrl = encodedUrl.substring(0, encodedUrl.indexOf("&"));
					}
					String realStreamUrl = Uri.decode(encodedUrl);
					type = Util.inferContentType(Uri.parse(realStreamUrl));
				} catch (Exception e) {
					// If extracting or decoding fails, HLS is assumed.
					type = C.CONTENT_TYPE_HLS;
				}
			} else {
				type = Util.inferContentType(Uri.parse(streamUrl));
			}

			// Media Source Setup
			MediaSource mediaSource;
			// Only HLS and DASH get their own factories; every other inferred type, including
			// SmoothStreaming, falls through to the progressive source.
			switch (type) {
				case C.CONTENT_TYPE_HLS:
					// Chunkless preparation lets HLS start from the playlist's declared formats
					// without first downloading media segments.
					mediaSource = new HlsMediaSource.Factory(httpDataSourceFactory)
							.setAllowChunklessPreparation(true)
							.createMediaSource(mediaItem);
					Log.d(TAG, "Playing via Proxy/Direct as HLS (M3U8)");
					break;
				case C.CONTENT_TYPE_DASH:
					mediaSource = new DashMediaSource.Factory(httpDataSourceFactory).createMediaSource(mediaItem);
					Log.d(TAG, "Playing via Proxy/Direct as DASH (MPD)");
					break;
				default: // Progressive
					mediaSource = new ProgressiveMediaSource.Factory(httpDataSourceFactory)
							.createMediaSource(mediaItem);
					Log.d(TAG, "Playing as Progressive (MP4/Others)");
					break;
			}

			// প্লেয়ার ফ্লাশ করা এবং চালু করা
			exoPlayer.stop();
			exoPlayer.clearMediaItems();
			exoPlayer.setMediaSource(mediaSource);
			exoPlayer.prepare();
			exoPlayer.play();

		} catch (Exception e) {
			Log.e(TAG, "PlayStream Error", e);
		}
	}

	private void setupPlayerListener() {
		if (exoPlayer == null) return;

		// The listener is added only once, from the creation block in initializeExoPlayer, so it
		// stays attached across every stream switch.
		exoPlayer.addListener(new Player.Listener() {
			@Override
			public void onPlaybackStateChanged(int state) {
				LottieAnimationView lottieBuffering = playerView.findViewById(R.id.buffering_lottie);
				View centerControls = playerView.findViewById(R.id.center_controls);
				View bottomControls = playerView.findViewById(R.id.bottom_controls);

				// While buffering, the controller is pinned open with a timeout of 0 so the Lottie
				// spinner inside it stays visible, and the centre buttons are hidden.
				if (state == Player.STATE_BUFFERING) {
					Log.d(TAG, "BUFFERING...");
					playerView.showController();
					playerView.setControllerShowTimeoutMs(0);
					if (lottieBuffering != null) {
						lottieBuffering.setVisibility(View.VISIBLE);
						lottieBuffering.playAnimation();
					}
					if (centerControls != null) centerControls.setVisibility(View.GONE);

				}

				// On READY the controller gets a 3 s auto-hide again and the spinner gives way to
				// the controls; IDLE and ENDED leave these views as they are.
				if (state == Player.STATE_READY) {
					Log.d(TAG, "READY");
					playerView.setControllerShowTimeoutMs(3000);
					// LOTTIE STOP & HIDE
					if (lottieBuffering != null) {
						lottieBuffering.cancelAnimation();
						lottieBuffering.setVisibility(View.GONE);
					}

					// CONTROLS SHOW
					if (centerControls != null) {
						centerControls.setVisibility(View.VISIBLE);
					}
					if (bottomControls != null) {
						bottomControls.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onIsPlayingChanged(boolean isPlaying) {
				// Play/Pause বাটন সিঙ্ক করা
				ImageButton btnPlay = playerView.findViewById(R.id.btn_play);
				ImageButton btnPause = playerView.findViewById(R.id.btn_pause);

				if (btnPlay != null && btnPause != null) {
					if (isPlaying) {
						btnPlay.setVisibility(View.GONE);
						btnPause.setVisibility(View.VISIBLE);
					} else {
						btnPlay.setVisibility(View.VISIBLE);
						btnPause.setVisibility(View.GONE);
					}
				}
			}

			// Falls back through the links in order. With 3 links, a failure on index 0 plays
			// index 1, a failure there plays index 2, and a failure at index 2 gives nextIndex 3,
			// which is not below 3, so the spinner is stopped and the toast is shown.
			@Override
			public void onPlayerError(PlaybackException error) {
				Log.e(TAG, "ERROR Occurred: " + error.getMessage());

				if (selectedMatch != null && selectedMatch.containsKey("buttons")) {
					ArrayList<HashMap<String, Object>> buttons = (ArrayList<HashMap<String, Object>>) selectedMatch.get("buttons");

					if (buttons != null && !buttons.isEmpty()) {
						int nextIndex = selectedButtonIndex + 1;

						if (nextIndex < buttons.size()) {
							Log.d(TAG, "Stream failed. Automatically switching to Link " + (nextIndex + 1));

							selectedButtonIndex = nextIndex;
							HashMap<String, Object> nextBtnData = buttons.get(selectedButtonIndex);

							playStream(String.valueOf(nextBtnData.get("url")), (HashMap<String, String>) nextBtnData.get("headers"));
							updateButtonUI();

							return;
						}
					}
				}
				LottieAnimationView lottieBuffering = playerView.findViewById(R.id.buffering_lottie);
				if (lottieBuffering != null) {
					lottieBuffering.cancelAnimation();
					lottieBuffering.setVisibility(View.GONE);
				}
				Toast.makeText(PlayerActivity.this, "All links failed. Please try again later.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Example: 42 dp at density 2.75 is 115.5, which rounds to 116 px.
	 */
	private int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	/**
	 * Index of the link now playing, shared by the buttons, the error fallback and updateButtonUI;
	 * -1 until a link starts.
	 */
	private int selectedButtonIndex = -1;
	private void setupStreamButtons() {
		if (selectedMatch == null || !selectedMatch.containsKey("buttons")) return;
		ArrayList<HashMap<String, Object>> buttons =
				(ArrayList<HashMap<String, Object>>) selectedMatch.get("buttons");

		if (buttons == null) return;
		// Clearing first keeps child positions equal to link indexes, which updateButtonUI relies
		// on when it matches i to selectedButtonIndex.
		buttonsContainer.removeAllViews();

		for (int i = 0; i < buttons.size(); i++) {
			final int index = i;
			HashMap<String, Object> btnData = buttons.get(i);
			Button b = new Button(this);
			String buttonName = String.valueOf(btnData.get("name"));

			b.setText(buttonName);
			// The plain name is kept in the tag so updateButtonUI can add or remove the tick
			// without stacking it on the text.
			b.setTag(buttonName);

			// BACKGROUND SET
			b.setBackgroundResource(R.drawable.stream_button_bg);

			// TEXT STYLE
			b.setTextColor(Color.WHITE);
			b.setTextSize(14);

			// PARAMS
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					dpToPx(42) // height fix
			);

			p.setMargins(dpToPx(6), 0, dpToPx(6), 0);
			b.setLayoutParams(p);

			// PADDING
			b.setPadding(dpToPx(20), 0, dpToPx(20), 0);

			// index and btnData are captured per button, so each click plays its own link and
			// records its own position for the error fallback.
			b.setOnClickListener(v -> {
				selectedButtonIndex = index;

				playStream(String.valueOf(btnData.get("url")),
						(HashMap<String, String>) btnData.get("headers"));

				updateButtonUI();
			});

			buttonsContainer.addView(b);
		}

		updateButtonUI();
	}

	/**
	 * Rewrites every child's background and text, so exactly the button at selectedButtonIndex
	 * shows the tick; an index of -1 or one past the last child clears them all.
	 */
	private void updateButtonUI() {
		for (int i = 0; i < buttonsContainer.getChildCount(); i++) {
			View view = buttonsContainer.getChildAt(i);

			if (view instanceof Button) {
				Button btn = (Button) view;
				String originalText = (String) btn.getTag();

				if (i == selectedButtonIndex) {
					view.setBackgroundResource(R.drawable.stream_button_selected_bg);

					// Symbol + Text
					btn.setText("✔ " + originalText);

				} else {
					view.setBackgroundResource(R.drawable.stream_button_bg);

					// Reset Text
					btn.setText(originalText);
				}
			}
		}
	}

	private void resetAllButtons() {
		for (int i = 0; i < buttonsContainer.getChildCount(); i++) {
			buttonsContainer.getChildAt(i).setBackgroundResource(R.drawable.stream_button_bg);
		}
	}

	/**
	 * Ids are compared as strings, so a numeric id matches its text form, and a missing id
	 * compares as "null". If several entries share the id, the first one wins.
	 */
	private HashMap<String, Object> findSelectedMatch() {
		if (allMatches == null) return null;
		for (HashMap<String, Object> match : allMatches) {
			if (String.valueOf(match.get("id")).equals(selectedMatchId)) return match;
		}
		return null;
	}

	private void setupOtherMatchesRecyclerView() {
		recyclerViewOtherMatches = findViewById(R.id.recyclerViewOtherMatches);
		if (recyclerViewOtherMatches == null) return;
		recyclerViewOtherMatches.setLayoutManager(new LinearLayoutManager(this));
		ArrayList<HashMap<String, Object>> others = new ArrayList<>();
		if (allMatches != null) {
			for (HashMap<String, Object> m : allMatches) {
				// Every entry with the selected id is left out, so duplicates of the current match
				// do not appear in the list.
				if (!String.valueOf(m.get("id")).equals(selectedMatchId)) others.add(m);
			}
		}
		recyclerViewOtherMatches.setAdapter(new Adapter(others));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (exoPlayer != null) {
			// Pausing keeps the loaded media and buffer, so a quick return resumes from onResume
			// without reloading.
			exoPlayer.setPlayWhenReady(false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (exoPlayer != null) {
			// Stopping drops the media and puts the player in STATE_IDLE, which onResume detects
			// to reload the saved link.
			exoPlayer.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (exoPlayer != null && currentStreamUrl != null) {
			playerView.setPlayer(exoPlayer);
			// After onStop the state is IDLE and the whole source is rebuilt through playStream;
			// after only onPause the player still holds its media and just resumes.
			if (exoPlayer.getPlaybackState() == Player.STATE_IDLE) {
				playStream(currentStreamUrl, currentHeaders);
			} else {
				exoPlayer.setPlayWhenReady(true);
			}
		}

		// কন্ট্রোলার বাটন রি-বাইন্ড করা
		setupCustomControllerLogic();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (exoPlayer != null) {
			// Nulling the field makes the null checks in the other callbacks and button listeners
			// skip calls on the released player.
			exoPlayer.release();
			exoPlayer = null;
		}
	}

	// --- CUSTOM CONTROLLER LOGIC ---

	private void setupCustomControllerLogic() {
		// --- Fullscreen Button Logic ---
		ImageButton btnFullscreen = playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_fullscreen);
		ImageButton btnPlay = playerView.findViewById(R.id.btn_play);
		ImageButton btnPause = playerView.findViewById(R.id.btn_pause);

		if (btnFullscreen != null) {
			// The icon is swapped after each switch so it always shows the action the next tap
			// will take.
			btnFullscreen.setOnClickListener(v -> {
				if (isFullscreen) {
					exitFullScreen();
					btnFullscreen.setImageResource(com.google.android.exoplayer2.ui.R.drawable.exo_styled_controls_fullscreen_enter);
				} else {
					enterFullScreen();
					btnFullscreen.setImageResource(com.google.android.exoplayer2.ui.R.drawable.exo_styled_controls_fullscreen_exit);
				}
			});
		}

		// --- Play/Pause Button Logic ---
		if (btnPlay != null) {
			btnPlay.setOnClickListener(v -> {
				if (exoPlayer != null) {
					exoPlayer.play();
				}
			});
		}

		if (btnPause != null) {
			btnPause.setOnClickListener(v -> {
				if (exoPlayer != null) {
					exoPlayer.pause();
				}
			});
		}
	}

// --- FULLSCREEN METHODS ---

	private void enterFullScreen() {
		// The height is recorded only while it is still -1, so later entries keep the first
		// non-fullscreen height rather than one taken mid-transition.
		if (originalPlayerHeight == -1) {
			originalPlayerHeight = playerView.getHeight();
		}

		isFullscreen = true;

		if (startAppBanner != null) startAppBanner.setVisibility(View.GONE);

		// লিস্ট এবং স্ক্রলভিউ লুকোন
		View scrollView = findViewById(R.id.horizontalScrollView);
		View rvMatches = findViewById(R.id.recyclerViewOtherMatches);

		if (scrollView != null) scrollView.setVisibility(View.GONE);
		if (rvMatches != null) rvMatches.setVisibility(View.GONE);

		// RootLayout-এর প্যাডিং সরানো
		View rootLayoutBg = findViewById(R.id.rootLayout);
		if (rootLayoutBg != null) {
			rootLayoutBg.setPadding(0, 0, 0, 0);
		}

		ViewGroup.LayoutParams params = playerView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		playerView.setLayoutParams(params);

		// ResizeMode Fill-এ সেট করা হলো।
		playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

		Window window = getWindow();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			// On Android 9 and later the window may draw into the cutout along the short edges, so
			// landscape video also covers the notch area.
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(layoutParams);
		}

		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Immersive sticky mode hides the status and navigation bars; a swipe shows them briefly
		// and they hide again without clearing these flags.
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
		);

		// ROTATION LOCK (Landscape)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	private void exitFullScreen() {
		isFullscreen = false;

		Window window = getWindow();

		// ULTRA FULLSCREEN CLEAN
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Clearing the flags back to VISIBLE brings the status and navigation bars back.
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_VISIBLE
		);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
			window.setAttributes(layoutParams);
		}

		// UI Elements Restore
		if (startAppBanner != null) startAppBanner.setVisibility(View.VISIBLE);

		View scrollView = findViewById(R.id.horizontalScrollView);
		View rvMatches = findViewById(R.id.recyclerViewOtherMatches);

		if (scrollView != null) scrollView.setVisibility(View.VISIBLE);
		if (rvMatches != null) rvMatches.setVisibility(View.VISIBLE);

		View rootLayoutBg = findViewById(R.id.rootLayout);
		if (rootLayoutBg != null) {
			// The bottom padding is set to a fixed 10 dp, not to whatever value the layout had
			// before entering fullscreen.
			rootLayoutBg.setPadding(0, 0, 0, dpToPx(10));
		}

		// Player Size Restore
		ViewGroup.LayoutParams params = playerView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;

		// The value recorded by enterFullScreen; the width goes back to MATCH_PARENT whatever it
		// was before.
		params.height = originalPlayerHeight;

		playerView.setLayoutParams(params);

		// ResizeMode Fit-এ ফিরিয়ে দেওয়া
		playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

		// ROTATION (Portrait)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	@Override
	public void onBackPressed() {
		if (isFullscreen) {
			// Going through the button's own click keeps its icon in step; the direct
			// exitFullScreen call is used only when that button is missing.
			ImageButton btnFullscreen = playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_fullscreen);
			if (btnFullscreen != null) {
				btnFullscreen.performClick();
			} else {
				// fallback
				exitFullScreen();
			}
		} else {
			super.onBackPressed();
		}
	}

	// --- Adapter ---
	private class Adapter extends RecyclerView.Adapter<Adapter.VH> {
		ArrayList<HashMap<String, Object>> list;
		Adapter(ArrayList<HashMap<String, Object>> list) { this.list = list; }
		@Override public VH onCreateViewHolder(ViewGroup p, int t) {
			return new VH(LayoutInflater.from(p.getContext()).inflate(R.layout.livematch_item, p, false));
		}
		@Override public void onBindViewHolder(VH h, int p) {
			HashMap<String, Object> m = list.get(p);
			h.leagueName.setText(String.valueOf(m.get("league")));
			h.team1Name.setText(String.valueOf(m.get("team1")));
			h.team2Name.setText(String.valueOf(m.get("team2")));
			Glide.with(PlayerActivity.this).load(m.get("logo1")).into(h.team1Logo);
			Glide.with(PlayerActivity.this).load(m.get("logo2")).into(h.team2Logo);
			Glide.with(PlayerActivity.this).load(m.get("leagueLogo")).into(h.iv_leagueLogo);

			h.itemView.setOnClickListener(v -> {
				// The position is read at click time rather than taken from p, so a recycled
				// holder opens the match it shows now.
				HashMap<String, Object> item = list.get(h.getAdapterPosition());

				ArrayList<HashMap<String, Object>> buttons = (ArrayList<HashMap<String, Object>>) item.get("buttons");
				String url = "";

				if (buttons != null && !buttons.isEmpty()) {
					HashMap<String, Object> firstBtn = buttons.get(0);
					if (firstBtn.get("url") != null) {
						url = firstBtn.get("url").toString();
					}
				}

				// Only the first link is checked; a missing list, a null url or the text "null"
				// all count as unavailable.
				if (url.trim().isEmpty() || url.equalsIgnoreCase("null")) {
					Toast.makeText(PlayerActivity.this, "Sorry, this stream is currently unavailable", Toast.LENGTH_SHORT).show();
					return;
				}

				// A new player screen is opened with the full list and the clicked id, and this
				// one is finished, so its player is released in onDestroy rather than running
				// alongside the new one.
				startActivity(new Intent(PlayerActivity.this, PlayerActivity.class)
						.putExtra("allMatches", allMatches)
						.putExtra("selectedMatchId", String.valueOf(item.get("id"))));
				finish();
			});
		}
		@Override public int getItemCount() { return list.size(); }
		class VH extends RecyclerView.ViewHolder {
			TextView leagueName, team1Name, team2Name;
			ImageView team1Logo, team2Logo, iv_leagueLogo;
			VH(View v) { super(v);
				leagueName = v.findViewById(R.id.leagueName);
				team1Name = v.findViewById(R.id.team1Name);
				team2Name = v.findViewById(R.id.team2Name);
				team1Logo = v.findViewById(R.id.team1Logo);
				team2Logo = v.findViewById(R.id.team2Logo);
				iv_leagueLogo = v.findViewById(R.id.iv_leagueLogo);
			}
		}
	}
}
