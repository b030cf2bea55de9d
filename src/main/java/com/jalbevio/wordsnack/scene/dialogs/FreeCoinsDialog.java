/*
 * Lists the ways a player can earn free coins, one row per earnable kind, and runs the ad, share,
 * invite or offer wall flow when a row's button is pressed. The rows are rebuilt each time the
 * dialog is about to show, so the Share row follows the player's current progress. Each Row owns
 * its icon, description and RewardButton. startLoading and endLoading bracket each flow, and a
 * per-row incentivizing flag is checked before a flow starts.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.Table;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.wordsnack.RemoteConfig;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.social.SocialManager;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import org.robovm.pods.ads.AdsNetwork;
import org.robovm.pods.mobile.SocialNetwork;

public class FreeCoinsDialog extends DefaultDialog {
	private Table container;
	/**
	 * Rows in display order. layout resizes each entry, so this list must match the rows held by
	 * container.
	 */
	private Array<Row> rows;

	/**
	 * Keeps rows and the table in step, and ends the table row after each entry, which gives a
	 * single-column list.
	 */
	private void addRow(Row row) {
		rows.add(row);
		container.add(row);
		container.row();
	}

	/**
	 * Clears both the list and the table before rebuilding, so repeated calls do not stack
	 * duplicate rows. Video and OfferWall rows are added on every call. Share is added only when
	 * all levels are done or level progress reaches 12: level 11 gives two rows and level 12 gives
	 * three. layout runs at the end so the new rows are sized at once.
	 */
	private void fillContents() {
		rows.clear();
		container.clearChildren();
		addRow(new Row(Earnable.Video));
		if (PlayerStatus.getInstance().hasCompletedAllLevels() ||
				PlayerStatus.getInstance().getLevelProgress().level() >= 12) {
			addRow(new Row(Earnable.Share));
		}
		addRow(new Row(Earnable.OfferWall));
		layout();
	}

	@Override
	public void layout() {
		super.layout();
		container.setSizeX(0.9f, 0.82f);
		container.setPositionX(0.5f, 0.51f, Align.center);
		for (Row row : rows)
			row.setSizeX(1f, 0.22f);
	}

	@Override
	protected void setup() {
		super.setup();
		// layout iterates rows, so the list is created here before any row is added.
		rows = new Array<>();
		addActor(container = new Table());
		// Rows added later take expand from these table defaults.
		container.defaults().expand();
	}

	@Override
	protected void willShow() {
		super.willShow();
		// Rebuilding on each show picks up any change in player progress since the last time the
		// dialog was opened.
		fillContents();
	}

	@Override
	String getTitleDrawable() {
		return "free-coins-title";
	}

	private class Row extends BaseWidgetGroup {
		/**
		 * The Share and Invite cases raise this icon height and shift the icon further left;
		 * layout reads both values.
		 */
		private float iconHeight = 1.05f;
		private float iconX = -.01f;
		private final Earnable earnable;
		/**
		 * Kept so onLanguageChanged can reload the description text after a language switch.
		 */
		private final String descriptionKey;
		private final Image icon;
		private final Label description;
		private final RewardButton rewardButton;
		/**
		 * Set just before an ad, share, invite or offer wall is shown, and cleared in that call's
		 * callback. Each case checks it before starting.
		 */
		private boolean incentivizing;

		public Row(final Earnable earnable) {
			this.earnable = earnable;
			setBackground("dialog-row");
			String iconRegion;
			// Any earnable other than the four handled here throws IllegalArgumentException, so
			// fillContents must add only these kinds.
			switch (earnable) {
				case Video:
					descriptionKey = "dialog.shop.earn.video";
					iconRegion = "icon-video";
					break;
				case Share:
					descriptionKey = "dialog.shop.earn.share";
					iconRegion = "icon-share";
					iconHeight = 1.07f;
					iconX = -.02f;
					break;
				case Invite:
					descriptionKey = "dialog.shop.earn.invite_friends";
					iconRegion = "icon-invite";
					iconHeight = 1.07f;
					iconX = -.02f;
					break;
				case OfferWall:
					descriptionKey = "dialog.shop.earn.offerwall";
					iconRegion = "icon-offer";
					break;
				default:
					throw new IllegalArgumentException("We do not support this earnable in free coins dialog: " + earnable);
			}
			icon = new Image(iconRegion);
			addActor(icon);
			description = new Label(L.loc(descriptionKey), new Color(0x8D4F00FF));
			addActor(description);
			description.setShadowStyle(new Label.LabelShadowStyle(new Color(0xD9C38FFF), 0f, -.07f));
			description.setWrap(true);
			rewardButton = new RewardButton();
			addActor(rewardButton);
			rewardButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					AdManager adManager = AdManager.getInstance();
					switch (earnable) {
						case Video:
							// A tap does nothing while a flow is running or when the AdMob network
							// is not initialized.
							if (!incentivizing && adManager.isNetworkInitialized(AdsNetwork.AdMob)) {
								if (adManager.isVideoWaitingOver()) {
									startLoading();
									// The loading state started here is ended on every path below:
									// in the video callback, in the retried video callback, or on
									// the final failure.
									adManager.isRewardedVideoAvailable(available -> {
										if (available) {
											incentivizing = true;
											adManager.showRewardedVideo(shown -> {
												incentivizing = false;
												endLoading();
											});
										} else {
											// Retry once after a short delay before giving up
											addAction(Actions.delay(4, Actions.run(() -> adManager.isRewardedVideoAvailable(inner -> {
												if (inner) {
													incentivizing = true;
													adManager.showRewardedVideo(shown -> {
														incentivizing = false;
														endLoading();
													});
												} else {
													// Both availability checks failed, so loading ends
													// and a warning notification is shown.
													endLoading();
													NotificationUtils.showNotification(AppNotification.NotificationType.Warning, L.loc("notification.error"));
												}
											}))));
										}
									});
								} else {
									// Reached when isVideoWaitingOver is false. The message
									// carries the daily watch cap from remote config.
									NotificationUtils.showNotification(AppNotification.NotificationType.Info, L.loc("notification.shop.incentive.video.max", RemoteConfig.getInstance().getMaxVideoWatchesPerDay()));
								}
							}
							break;
						case Share:
							if (!incentivizing) {
								incentivizing = true;
								startLoading();
								SocialManager.getInstance().share(SocialNetwork.Facebook, true, result -> {
									incentivizing = false;
									endLoading();
								});
							}
							break;
						case Invite:
							if (!incentivizing) {
								incentivizing = true;
								startLoading();
								SocialManager.getInstance().invite(() -> {
									incentivizing = false;
									endLoading();
									// After an invite the outer dialog rebuilds its rows, which
									// replaces this Row with a new one.
									fillContents();
								});
							}
							break;
						case OfferWall:
							if (!incentivizing) {
							    // Availability is checked before loading starts, so no loading
							    // state or notification is shown when the offer wall is
							    // unavailable.
							    AdManager.getInstance().isOfferwallAvailable(available -> {
							        if (available) {
                                        incentivizing = true;
                                        startLoading();
                                        AdManager.getInstance().showOfferwall(data -> {
                                            incentivizing = false;
                                            endLoading();
                                        });
                                    }
                                });
							}
							break;
					}
				}
			});
		}

		@Override
		public void layout() {
			super.layout();
			// The OfferWall row shows a fixed 100 instead of earnable.getReward(). The other kinds
			// show their own reward.
			int reward = earnable == Earnable.OfferWall ? 100 : earnable.getReward();
			// Invite shows a formatted string with a + added in front of it. The int overload of
			// setReward adds the + itself.
			if (earnable == Earnable.Invite) {
				rewardButton.setReward("+" + L.loc("dialog.shop.earn.invite_friends.reward", reward));
			} else {
				rewardButton.setReward(reward);
			}
			icon.setSizeX(-1f, iconHeight);
			icon.setPositionX(iconX, .48f, Align.left);
			description.setSizeX(.4f, .7f);
			description.setLineHeight(.5f);
			// The description starts at 1.2 times the icon's right edge x, so the gap widens as
			// the icon grows or moves right.
			description.setPositionX(icon.getX(Align.right) * 1.2f, .5f, Align.left);
			rewardButton.setSizeX(.35f, .95f);
			rewardButton.setPositionX(1f, .5f, Align.right);
		}

		@Override
		public void onLanguageChanged(Language language) {
			super.onLanguageChanged(language);
			description.setText(L.loc(descriptionKey));
		}
	}

	/**
	 * Green button showing a "+N" reward, with a coin icon placed beside the text when there is
	 * room for it.
	 */
	private static class RewardButton extends TextButton {
		private final Image icon;

		public RewardButton() {
			super(null, "green");
			// Builds a new style from the current one, edits it and sets it, rather than changing
			// the object returned by getStyle().
			TextButton.TextButtonStyle style = new TextButton.TextButtonStyle((TextButton.TextButtonStyle) getStyle());
			style.fontHeight = .3f;
			style.fontWidth = .6f;
			style.padding = true;
			style.right = .1f;
			style.bottom = .04f;
			setStyle(style);
			icon = new Image("credits-icon");
			addActor(icon);
		}

		@Override
		public void layout() {
			super.layout();
			// The x value of the label's text bounds is used as the text width.
			float textWidth = getLabel().getTextBounds().x;
			// Only show the coin icon when the text leaves room for it
			if (textWidth < getWidth() * .68f) {
				icon.setVisible(true);
				icon.setSizeX(.2f, -1f);
				// Example: a width of 200 and a text width of 60 give x = 260 * 0.47 = 122.2. A
				// text width of 140 exceeds 200 * 0.68 = 136, so the icon is hidden.
				icon.setPositionX((getWidth() + textWidth) * .47f, 0.52f, Align.left);
			} else {
				icon.setVisible(false);
			}
		}

		public void setReward(int reward) {
			setReward("+" + reward);
		}

		public void setReward(String reward) {
			setText(reward);
			// layout runs right away so the icon's visibility and position follow the new text
			// width.
			layout();
		}
	}
}
