/*
 * A FrameLayout that stacks an ad's player or HTML view under overlay cards and controls, choosing
 * in initialize() from AdConfig which ones to build. Public start, pause, resume and replay drive
 * play(), pauseAd() and resumeAd(), which move playState among PLAY, PLAYBACK, PAUSE, RESUME,
 * FINISH, SKIP and CLOSE and report each step to AdViewListener. The close button, image card and
 * banner are one-shot overlays: each appears once a time passed in reaches its delay, and only
 * replay() resets them. For native video ads a visibility check is posted to a Handler while
 * playing and removed on pause, finish, failure and destroy. destroy() nulls config and context,
 * so later calls that read config throw.
 */
package ad.player.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import ad.player.util.DisplayUtils;
import ad.player.util.HandlerUtils;
import ad.player.view.AdConfig.AdType;
import ad.player.view.AdConfig.RenderType;
import ad.player.view.CardWebView.CardType;

public class VideoAdView extends FrameLayout {

	enum PlayState {
		NONE,			// 未設定
		PLAY,           // 動画
        PLAYBACK,       // 再生再開
        PAUSE,          // 一時停止
        RESUME,         // 一時停止解除
		SKIP,           // スキップ
		FINISH,         // 動画再生終了
		CLOSE,          // 動画を閉じる
		ERROR,          // エラー
	}

	public static enum ClickType {
		MOVIE_DISPLAY,
		CLICKABLE_EVENT,
		CLICKABLE_CARD,
		CLICKABLE_CARD_LOAD,
		END_CARD,
		END_CARD_LOAD,
        PRIVACY_EVENT,
        PRIVACY_CARD,
        PRIVACY_CARD_LOAD,
		PLAYABLE
	}

	public static enum ErrorType {
		NETWORK_ERROR,
		MOVIE_PLAYER_ERROR,
		END_CARD_INVALID_URL,
		END_CARD_LOAD_ERROR,
		CLICKABLE_CARD_INVALID_URL,
		CLICKABLE_CARD_LOAD_ERROR,
        PRIVACY_CARD_INVALID_URL,
        PRIVACY_CARD_LOAD_ERROR,
		PLAY_STORE_LOAD_ERROR,
		UNEXPECTED_ERROR,
	}

    /**
     * Percent of this view's area that isViewVisible needs on screen.
     */
    private static final int VISIBLE_PERCENT = 50;
	/**
	 * Name given to HandlerUtils.createHandler for the handler of native video ads.
	 */
	private static final String NATIVE_AD_VIEW = "acme_native_ad_view";
	/**
	 * Delay handed to HandlerUtils.postDelayed before visibilityCheck runs.
	 */
	static final int VISIBILITY_CHECK_INTERVAL = 1000;

	Context context;
	AdConfig config;
	AdViewListener listener;
	PlayerView playerView;
    private HtmlAdView htmlView;
	AdCardView endCard;
	AdCardView clickableCard;
	AdCardView privacyCard;
	private ImageCardView imageCard;
	PlayState playState = PlayState.NONE;
	/**
	 * Set once play() has actually started a player or HTML view.
	 */
	boolean playbackStarted = false;
	/**
	 * pause() and resume() leave playback alone until this is true; HTML ads set it as soon as
	 * their view is built.
	 */
	boolean contentReady = false;
	/**
	 * The *Shown flags make each overlay a one-shot. clickableCardShown and privacyCardShown also
	 * block start, pause and resume while a card covers the ad.
	 */
	private boolean closeButtonShown = false;
	private boolean imageCardShown = false;
	private boolean clickableCardShown = false;
	private boolean privacyCardShown = false;
	private boolean bannerShown = false;
	/**
	 * Fetched on the first showPrivacyCard; while it is non-null the privacy card sits in the
	 * window, and destroy must remove it from there.
	 */
	private WindowManager windowManager;
	/**
	 * When false, resume() ignores calls for NATIVE_AD ads.
	 */
	boolean canResume = true;

	/**
	 * Created only for native non-HTML ads; for every other ad it stays null, and both
	 * visibility-check methods return before touching it.
	 */
	Handler handler;

	private FrameLayout backgroundView;
	private OverlayButton overlayButton;
	private BannerView bannerView;
	MuteIconView muteIcon;
	/**
	 * cardWidth/cardHeight come from the image card and bannerWidth/bannerHeight from the close
	 * button, or stay 0 when those are absent; they size the views built after them.
	 */
	private int cardWidth, cardHeight, bannerWidth, bannerHeight;

	Runnable visibilityCheck = new VisibilityCheckTask(this);

	/**
	 * config is kept by reference, and resize and setSize write the new sizes into it.
	 */
	public VideoAdView(Context context, AdConfig config) {
		super(context);
		this.context = context;
		this.config = config;
		this.initialize();
	}

	/**
	 * The order matters: the image card must exist before the close button reads its size, and the
	 * close button before the banner reads its own. FrameLayout draws children in insertion order,
	 * so the background is lowest and the mute icon highest.
	 */
	private void initialize() {
		this.setLayoutParams(new LayoutParams(config.getWidth(), config.getHeight(), Gravity.CENTER));

		if (isNativeAd() && !isHtmlAd()) {
			handler = HandlerUtils.createHandler(NATIVE_AD_VIEW);
		}

		initBackground();

		createPlayer();
		createHtmlView();
		createEndCard();
		createImageCard();
		createOverlayButton();
		createBanner();
		createMuteIcon();
	}

	/**
	 * For NATIVE_AD_FLEX the view itself is transparent, and a half-transparent black child is
	 * laid behind everything instead; resize and setSize keep that child's size in step.
	 */
	private void initBackground() {
        if (AdType.NATIVE_AD_FLEX == config.getType()) {
            setBackgroundColor(Color.TRANSPARENT);
            backgroundView = new FrameLayout(context);
            backgroundView.setBackgroundColor(Color.BLACK);
            backgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            backgroundView.setAlpha(0.5f);
            addView(backgroundView);
        } else {
            setBackgroundColor(Color.BLACK);
        }
    }

	private void createEndCard() {
	    // Built for every ad except one that is both HTML and NATIVE_AD, and then only when config
	    // has a URL.
	    if (!isHtmlAd() || AdType.NATIVE_AD != config.getType()) {
            if (DisplayUtils.isNotEmpty(config.getUrl())) {
                endCard = new AdCardView(context, config, CardType.END_CARD);
                endCard.setVisibility(INVISIBLE);
                endCard.setButtonsVisible(!(config.isClosable() || isHtmlAd()), AdType.NATIVE_AD != config.getType());
                endCard.setListener(new EndCardListener(this));
                addView(endCard);
            }
        }
	}

	/**
	 * The privacy card exists only together with the image card, because showPrivacyCard and
	 * hidePrivacyCard use privacyCard without a null check. showImageCard(0) reveals the image
	 * card at once when its delay is 0 or less.
	 */
	private void createImageCard() {
        ImageInfo imageData = config.getImageData();
        if (null != imageData && DisplayUtils.isNotEmpty(imageData.getName()) && null != imageData.getImage()) {
			createPrivacyCard();
			imageCard = new ImageCardView(context, config);
			imageCard.setOnClickListener(new PrivacyIconClickListener(this));
			imageCard.setVisibility(INVISIBLE);
			addView(imageCard);
			showImageCard(0);
        }
	}

    /**
     * Never added to this layout; showPrivacyCard puts it in its own window, so it stays GONE
     * until then.
     */
    private void createPrivacyCard() {
        privacyCard = new AdCardView(context, config, CardType.PRIVACY_CARD);
        privacyCard.setButtonsVisible(false, true);
        privacyCard.setListener(new PrivacyCardListener(this));
        privacyCard.setVisibility(GONE);
    }

    private void createOverlayButton() {
		if (!config.isClosable() && !isHtmlAd()) {
			if (null != imageCard) {
				cardWidth = imageCard.getViewWidth();
				cardHeight = imageCard.getViewHeight();
			}
			VideoInfo videoData = config.getVideoData();
			// A negative delay means no close button at all; showCloseButton(0) below shows it at
			// once when the delay is 0, while a delay of 5 waits for a call with 5 or more.
			if (null != videoData && videoData.hasDelay()) {
				overlayButton = new OverlayButton(context, config, cardWidth, cardHeight);
				overlayButton.setOnClickListener(new CloseClickListener(this));
				overlayButton.setVisibility(INVISIBLE);
				addView(overlayButton);
			}
			showCloseButton(0);
		}
	}

	private void createBanner() {
	    // Closable and HTML ads get neither banner nor clickable card.
	    if (config.isClosable() || isHtmlAd()) {
	        return;
        }

		ClickableCardData clickableData = config.getClickableData();
		if ((null != clickableData)
				&& (clickableData.isValid())
				&& (DisplayUtils.isNotEmpty(clickableData.getUrl()))
				&& ViewUtils.isSupportedUrl(clickableData.getUrl())) {

			String url = clickableData.getUrl();
			// Only http and https targets get an in-view card; the custom schemes are opened
			// outside this view by handleClickableCard.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				clickableCard = new AdCardView(context, config, CardType.CLICKABLE_CARD);
				clickableCard.setVisibility(INVISIBLE);
				clickableCard.setButtonsVisible(false, true);
				clickableCard.setListener(new ClickableCardListener(this));
				addView(clickableCard);
			}

			// A FULL_SCREEN position gets no banner view, yet showBanner still sets bannerShown
			// once the delay passes.
			if (ClickableCardData.Position.FULL_SCREEN != clickableData.getPosition()) {
				if (null != overlayButton) {
					bannerWidth = overlayButton.getViewWidth();
					bannerHeight = overlayButton.getViewHeight();
				}
				bannerView = new BannerView(context, config, cardWidth, cardHeight, bannerWidth, bannerHeight);
				bannerView.setOnClickListener(new BannerClickListener(this));
				bannerView.setVisibility(INVISIBLE);
				addView(bannerView);
			}
			showBanner(0);
		}
	}

	private void createMuteIcon() {
		// endCardEnabled gates this icon; it is added last, so it draws above every other child.
		if (!config.isClosable() && !isHtmlAd() && config.isEndCardEnabled()) {
			muteIcon = new MuteIconView(context);
			muteIcon.setOnClickListener(new MuteClickListener(this));
			addView(muteIcon);
		}
	}

	private void createPlayer() {
		// Closable and HTML ads get no player, so later code checks playerView for null. The
		// clickable card has the same guard, which lets the clickable-card methods use playerView
		// directly.
		if (!config.isClosable() && !isHtmlAd()) {
			playerView = new PlayerView(context, config);
			playerView.setListener(new PlayerListener(this));
			playerView.setOnClickListener(new MovieClickListener(this));
			addView(playerView);
		}
	}

    private void createHtmlView() {
        if(!isHtmlAd()) {
            return;
        }

        // HTML content needs no video preparation, so it counts as ready at once.
        contentReady = true;

        htmlView = new HtmlAdView(context, config);
        addView(htmlView);
    }

    /**
     * Returns after FINISH unless the content is ready; replay() sets PLAY first. From NONE it only
     * reloads the end card and sizes the player. Playback starts only while at least half the view
     * is on screen, a check HTML ads skip.
     */
    final void play() {
		if (!contentReady && PlayState.FINISH == this.playState) {
			return;
		}

		// Every play() hides the end card and loads it again, so it is fresh when finish() shows
		// it.
		if (null != endCard) {
			endCard.setVisibility(INVISIBLE);
			endCard.load();
		}

		if (null != playerView) {
			playerView.updateSize();
		}

		if (PlayState.PAUSE == playState) {
			resume();

		} else if (PlayState.NONE != this.playState) {
			// The check is posted before the visibility test, so it is pending even when playback
			// doesn't start now.
			scheduleVisibilityCheck();

            if (isViewVisible() || isHtmlAd()) {
                // onStart fires only from PLAY, that is the first start or a replay, not when
                // play() runs again from another state.
                if (PlayState.PLAY == this.playState && null != listener) {
                    listener.onStart();
                }

                if (null != playerView) {
                    playerView.start();
                }

                if (null != htmlView) {
                    htmlView.start();
                }

                setViewStatus(PlayState.PLAYBACK);
                playbackStarted = true;
            }
		}
	}

	final void skip() {
		if (null != playerView) {
			playerView.pause();
		}

		if (null != listener) {
			listener.onSkip();
		}

		setViewStatus(PlayState.SKIP);

		// Assumes videoData is set. A skip leads to the end card only when the video is skippable
		// and DisplayUtils.canShowEndCard allows it; otherwise the view closes at once.
		if (config.getVideoData().isSkippable() && DisplayUtils.canShowEndCard(context)) {
            showEndCardOrClose();
        } else {
            close();
        }
    }

    private void setViewStatus(PlayState ps) {
		playState = ps;
	}

	final void finish() {
		// Only a playing ad can finish, so a second finish() call is ignored.
		if (PlayState.PLAYBACK != playState) {
			return;
		}

		cancelVisibilityCheck();

		// FINISH is set before showEndCardOrClose, so a close that follows reports onClose(true).
		setViewStatus(PlayState.FINISH);

		if (null != listener) {
			listener.onFinish(true);
		}

		showEndCardOrClose();
	}

	final void close() {
		if (null != listener) {
			// Closing after SKIP reports false and after FINISH reports true; the parent must be a
			// ViewGroup, or the cast fails.
			listener.onClose(PlayState.FINISH == playState);
		}

		setViewStatus(PlayState.CLOSE);
		((ViewGroup)getParent()).removeView(this);
	}

	private void showEndCardOrClose() {
		if (null != endCard) {
			showEndCard();

		} else {
			close();
		}
	}

	/**
	 * The player is hidden and the end card raised above the overlays and resumed.
	 */
	private void showEndCard() {
		if (null != playerView) {
			playerView.setVisibility(INVISIBLE);
		}

		endCard.setVisibility(VISIBLE);
		endCard.bringToFront();
		endCard.resume();
	}

	/**
	 * Pauses with isShowCard true, so the visibility check is also removed while the card covers
	 * the ad.
	 */
	private void showClickableCard() {
		if (clickableCardShown) {
			return;
		}

		clickableCardShown = true;

        pauseAd(true);

		playerView.setVisibility(INVISIBLE);

		clickableCard.setVisibility(VISIBLE);
		clickableCard.bringToFront();
		clickableCard.resume();
        clickableCard.load();
	}

	final void hideClickableCard() {
		clickableCardShown = false;

        // resumeAd acts only from PAUSE, and with true it posts the visibility check again.
        resumeAd(true);

		playerView.setVisibility(VISIBLE);

		clickableCard.setVisibility(INVISIBLE);
        clickableCard.pause();
	}

    final void hidePrivacyCard() {
        privacyCardShown = false;

        resumeAd(true);

        privacyCard.pause();

        privacyCard.setVisibility(View.GONE);
    }

	/**
	 * One-shot: for a delay of 3, calls with 0, 1 and 2 do nothing, the call with 3 shows the
	 * button, and later calls return early. The flag is set even without an overlayButton.
	 */
	void showCloseButton(int currentTime) {
        VideoInfo videoData = config.getVideoData();
        if (!closeButtonShown && null != videoData && videoData.hasDelay()) {
			if (videoData.getDelay() <= currentTime) {
                if (null != overlayButton) {
                    overlayButton.setVisibility(VISIBLE);
                }
                closeButtonShown = true;
            }
		}
	}

    final void showImageCard(int currentTime) {
        ImageInfo imageData = config.getImageData();
        if (!imageCardShown && null != imageData) {
            if (imageData.getDelay() <= currentTime) {
                if (null != imageCard) {
                    imageCard.setVisibility(VISIBLE);
                }
                imageCardShown = true;
            }
		}
	}

	/**
	 * Unlike the others, the banner also needs isValid(), so a negative delay keeps it hidden.
	 */
	void showBanner(int currentTime) {
		ClickableCardData clickableData = config.getClickableData();
		if (!bannerShown && null != clickableData && clickableData.isValid()) {
			if (clickableData.getDelay() <= currentTime) {
                if (null != bannerView) {
                    bannerView.setVisibility(VISIBLE);
                }
                bannerShown = true;
            }
		}
	}

    void resumeAd(boolean isHideCard) {
        // Returns unless the ad is paused and the player isn't already running, which makes
        // repeated resumes harmless.
        if (PlayState.PAUSE != playState || (null != playerView && playerView.isPlaying())) {
            return;
        }

        // State passes through RESUME; if there is neither a player nor an HTML view, it stays
        // RESUME rather than PLAYBACK.
        setViewStatus(PlayState.RESUME);

        if (null != listener) {
            listener.onResume();
        }

        if (null != playerView) {
            playerView.resume();
            setViewStatus(PlayState.PLAYBACK);
        }

        if (null != htmlView) {
            htmlView.resume();
            setViewStatus(PlayState.PLAYBACK);
        }

        if (isHideCard) {
            scheduleVisibilityCheck();
        }
    }

    /**
     * Does nothing before layout params exist or when either size is 0 or less. Children get
     * onResize, whereas setSize always applies the size and calls updateSize.
     */
    public void resize(int width, int height) {
        if (null == getLayoutParams()) {
            return;
        }

        if (width > 0 && height > 0) {
            // レイアウトを変更する
            config.setWidth(width);
            config.setHeight(height);
            LayoutParams params = new LayoutParams(config.getWidth(), config.getHeight(), Gravity.CENTER);
            this.setLayoutParams(params);
            if (null != backgroundView) {
                backgroundView.setLayoutParams(params);
            }

            if (null != endCard) {
                endCard.onResize();
            }

            if (null != clickableCard) {
                clickableCard.onResize();
            }

            if (null != bannerView) {
                bannerView.updateWidth(width);
            }

            if (null != playerView) {
                playerView.onResize();
            }

            if (null != htmlView) {
                htmlView.onResize();
            }
        }
    }

    /**
     * Applies the size even when it is 0 or negative.
     */
    public void setSize(int width, int height) {
        config.setWidth(width);
        config.setHeight(height);
        LayoutParams params = new LayoutParams(config.getWidth(), config.getHeight(), Gravity.CENTER);
        this.setLayoutParams(params);
        if (null != backgroundView) {
            backgroundView.setLayoutParams(params);
        }

        if (null != endCard) {
            endCard.updateSize();
        }

        if (null != clickableCard) {
            clickableCard.updateSize();
        }

        if (null != bannerView) {
            bannerView.updateWidth(width);
        }

        if (null != playerView) {
            playerView.updateSize();
        }

        if (null != htmlView) {
            htmlView.updateSize();
        }
    }

    /**
     * The check is removed before handler is nulled, since scheduleVisibilityCheck and
     * cancelVisibilityCheck need it.
     */
    public void destroy() {
		cancelVisibilityCheck();
		if (null != playerView) {
			playerView.destroy();
			playerView = null;
		}
        if (null != htmlView) {
            htmlView.destroy();
            htmlView = null;
        }
		if (null != this.endCard) {
			endCard.destroy();
			endCard = null;
		}
		if (null != clickableCard) {
			clickableCard.destroy();
			clickableCard = null;
		}
		if (null != privacyCard) {
            if (null != windowManager) {
                windowManager.removeViewImmediate(privacyCard);
            }
            // playerView and htmlView are already null, so if the ad was paused, resumeAd here
            // still moves the state to RESUME and sends onResume before listener is cleared.
            hidePrivacyCard();
            // Hiding the card posted the visibility check again.
            cancelVisibilityCheck();
			privacyCard.destroy();
			privacyCard = null;
		}
		if (null != imageCard) {
			imageCard.destroy();
			imageCard = null;
		}
		if (null != overlayButton) {
			overlayButton.destroy();
			overlayButton = null;
		}
		if (null != bannerView) {
			bannerView.destroy();
			bannerView = null;
		}
		if (null != muteIcon) {
			muteIcon.recycle();
			muteIcon = null;
		}

		removeAllViews();

		handler = null;
		// Once this is null, every state comparison fails, so the play, pause and resume paths
		// return early or only notify.
		playState = null;
		listener = null;
		config = null;
		context = null;

		DisplayUtils.release();
	}

	/**
	 * Needs a player. Setting PLAY makes the next play() send onStart again. Resetting the
	 * one-shot flags lets the close button, image card and banner reappear on their delays.
	 */
	public void replay() {
		if (null == playerView) {
			return;
		}

		setViewStatus(PlayState.PLAY);

		if (null != overlayButton) {
			closeButtonShown = false;
			overlayButton.setVisibility(INVISIBLE);
		}

		if (null != imageCard) {
			imageCardShown = false;
			imageCard.setVisibility(INVISIBLE);
		}

		if (null != listener) {
			listener.onReplay();
		}

		if (null != bannerView) {
			bannerView.setVisibility(INVISIBLE);
		}

		if (null != endCard) {
			endCard.setVisibility(INVISIBLE);
		}

		playerView.replay();
		playerView.setVisibility(VISIBLE);

		bannerShown = false;
	}

	/**
	 * The user-paused mark is set only when pause() really paused; start() clears it.
	 */
	public void pausePlayer() {
		if (pause()) {
            if (null != playerView) {
                playerView.setUserPaused(true);
            }
        }
	}

	/**
	 * Does nothing while a card covers the ad. Returns true only if pauseAd moved a playing ad to
	 * PAUSE.
	 */
	public boolean pause() {
		if (clickableCardShown || privacyCardShown) {
			return false;
		}

		if (null != endCard && PlayState.FINISH == playState) {
            endCard.pause();
        }

		if (contentReady) {
		    return pauseAd(true);

        } else {
		    return false;
        }
	}

	public void start() {
		if (clickableCardShown || privacyCardShown) {
			return;
		}

		// FINISH shows the end card again, and PAUSE resumes with the user-paused mark cleared. A
		// closable ad skips the video: it goes to FINISH and sends onStart then onFinish(false),
		// or does nothing when it has no end card. Any other state starts playback.
		if (PlayState.FINISH == playState) {
			if (null != endCard) {
				showEndCard();
			}

		} else if (PlayState.PAUSE == playState) {
			if (null != playerView) {
				playerView.setUserPaused(false);
			}

			resume();

		} else if (config.isClosable()) {
			if (null != endCard) {
				setViewStatus(PlayState.FINISH);
				endCard.load();
				showEndCard();

				if (null != listener) {
					listener.onStart();
					listener.onFinish(false);
				}
			}

		} else {
			setViewStatus(PlayState.PLAY);
			play();

		}
	}

	public void resume() {
		if (clickableCardShown || privacyCardShown) {
			return;
		}

		// Only NATIVE_AD ads obey canResume.
		if (isNativeAd() && !canResume) {
		    return;
        }

		if (null != endCard && PlayState.FINISH == playState) {
			endCard.resume();
		}

		if (contentReady) {
            resumeAd(true);
        }
	}

    public int getPlayTime() {
        if (null != playerView) {
            return playerView.getPlayTime();
        } else {
            // Closable and HTML ads have no player and report 0.
            return 0;
        }
    }

	public void setStartPlayPosition(int second) {
		if (null != playerView) {
			playerView.setStartPosition(second);
		}
	}

	public void setAdViewListener(AdViewListener listener) {
		this.listener = listener;
	}

	final boolean isViewVisible() {
	    return ViewUtils.isVisibleRatio(this, VISIBLE_PERCENT);
    }

    final void onBannerClicked() {
		// Clicks before the banner is revealed are ignored.
		if (bannerShown) {
			notifyClick(ClickType.CLICKABLE_EVENT);
			handleClickableCard();
		}
	}

    private void handleClickableCard() {
	    if (null != clickableCard) {
            showClickableCard();
        } else {
            ClickableCardData clickableData = config.getClickableData();
            // Reached for the custom schemes, which convertScheme maps to http, https or market
            // before opening.
            openLink(CardType.CLICKABLE_CARD, ViewUtils.convertScheme(clickableData.getUrl(), true));
        }
	}

	final void showPrivacyCard() {
        if (privacyCardShown) {
            return;
        }

        privacyCardShown = true;

	    pauseAd(true);

        privacyCard.resume();
        privacyCard.load();

        // The card goes into the window on the first show only; later shows just set it visible.
        if (null == windowManager) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // A full-screen translucent application window; FLAG_NOT_TOUCH_MODAL lets touches
            // outside it pass to the windows behind.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    0, 0,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(privacyCard, params);
        }

        privacyCard.setVisibility(View.VISIBLE);
        ViewUtils.hideSystemUi(privacyCard);
    }

    boolean pauseAd(boolean isShowCard) {
        if (PlayState.PLAYBACK != playState) {
            return false;
        }

        // PAUSE is set before the player is asked, so the state is PAUSE even when
        // playerView.pause() returns false.
        setViewStatus(PlayState.PAUSE);

        if (null != listener) {
            listener.onPause();
        }

        if (isShowCard) {
            cancelVisibilityCheck();
        }

        if (null != playerView) {
            return playerView.pause();

        } else if (null != htmlView) {
            htmlView.pause();
            return true;

        } else {
            return false;
        }

    }

	private synchronized void openLink(CardType type, String url) {
		try {
			ViewUtils.openUrl(context, url);
		} catch (Exception e) {
			ErrorType errorType;
			// A market URL reports PLAY_STORE_LOAD_ERROR whatever the card type; any other failure
			// maps to the end-card or clickable-card error, with the URL as the message.
			if (DisplayUtils.isNotEmpty(url) && url.startsWith("market://")) {
				errorType = ErrorType.PLAY_STORE_LOAD_ERROR;
			} else if (CardType.END_CARD == type) {
				errorType = ErrorType.END_CARD_LOAD_ERROR;
			} else {
				errorType = ErrorType.CLICKABLE_CARD_LOAD_ERROR;
			}

			notifyFailure(errorType, url);
		}
	}

    final boolean isNativeAd() {
	    // NATIVE_AD_FLEX does not count, so it gets neither the handler nor the visibility check
	    // nor the canResume gate.
	    return AdType.NATIVE_AD == config.getType();
    }

    private boolean isHtmlAd() {
        return RenderType.HTML == config.getRenderType();
    }

    private void scheduleVisibilityCheck() {
		if (!isNativeAd() || isHtmlAd()) {
			return;
		}

        // Removing first keeps at most one check pending.
        cancelVisibilityCheck();
        HandlerUtils.postDelayed(handler, visibilityCheck, VISIBILITY_CHECK_INTERVAL);
	}

	private void cancelVisibilityCheck() {
		if (!isNativeAd() || isHtmlAd()) {
			return;
		}

		HandlerUtils.removeCallbacks(handler, visibilityCheck);
	}

	void notifyClick(ClickType type) {
		if (null != listener) {
			listener.onClicked(type);
		}
	}

	void notifyFailure(ErrorType type, String errorMessage) {
		if (null != listener) {
			listener.onFailure(type, errorMessage);
		}

		// A failure also stops the visibility check.
		cancelVisibilityCheck();
	}

}
