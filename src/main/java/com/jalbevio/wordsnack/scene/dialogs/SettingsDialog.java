package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.account.AccountProvider;
import com.jalbevio.commons.account.apple.AppleAuthenticationManager;
import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.billing.CouponManager;
import com.jalbevio.commons.facebook.FacebookLoginListener;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.facebook.FacebookSettings;
import com.jalbevio.commons.facebook.FacebookUserProfile;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.scene.BaseWidget;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Button;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.Table;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.billing.ShopManager;
import com.jalbevio.wordsnack.billing.ShopProduct;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.notifications.PushNotifications;
import com.jalbevio.wordsnack.scene.ProviderButton;
import com.jalbevio.wordsnack.scene.Switch;
import com.jalbevio.wordsnack.social.SocialManager;
import com.jalbevio.wordsnack.util.AppUtils;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.Set;

import org.robovm.pods.Callback1;

public class SettingsDialog extends LargeDialog
{
	/**
	 * Shared by the footer labels and by the sync icons in both account rows.
	 */
	private static final Color INFO_TEXT_COLOR = new Color(0x4F2B00FF);

	/**
	 * Holds the rows stacked vertically; layout sizes it and gives each row an equal share of its
	 * height.
	 */
	private Table container;
	private TextButton contactButton;
	private TextButton fanpageButton;
	/**
	 * Tracks every row added through addRow so setupRows can detach them and layout can size them;
	 * it must exist before setupRows first runs.
	 */
	private Array<Row> rows;

	private Label playerName;
	private Label redeemCoupon;
	private BaseWidget couponSection;
	/**
	 * Reassigned by each setupRows call; onLanguageChanged and willShow call update on it, so
	 * setupRows has to run before either.
	 */
	private FacebookRow facebookRow;
	/**
	 * Stays null until Apple sign-in is available, which is why callers check it before calling
	 * update.
	 */
	private AppleRow appleRow;
	/**
	 * Kept so willShow can push the current notification state back into its switch.
	 */
	private SwitchRow notificationsRow;

	private Label version;
	private Label copyright;
	private SwitchRow adsRow;

	/**
	 * Appends the row to the tracking array and to the table, then ends the table line so each row
	 * sits on its own line. It returns the row with its own type so callers can chain
	 * getSwitchButton or update.
	 */
	private <T extends Row> T addRow(final T row)
	{
		rows.add( row );
		container.add( row );
		container.row();

		return row;
	}

	/**
	 * Creates the footer labels and an invisible tap area in the lower left corner; tapping that
	 * area shows the loading state, and the coupon redemption callback ends it.
	 */
	private void setupInfos()
	{
		final Label.LabelShadowStyle shadow = new Label.LabelShadowStyle( new Color( 0xD6A367FF ), 0.0f, -0.07f );

		addActor( playerName = new Label( Align.left, INFO_TEXT_COLOR ) );
		playerName.setShadowStyle( shadow );

		redeemCoupon = new Label( Align.left, INFO_TEXT_COLOR );
		redeemCoupon.setShadowStyle( shadow );

		// On iOS the coupon label is created but never added, and layout moves the player name
		// down into the line it would use.
		if (Gdx.app.getType() != Application.ApplicationType.iOS)
			addActor( redeemCoupon );

		// Empty widget used only as a hit area; layout stretches it over the player name and
		// coupon labels.
		addActor( couponSection = new BaseWidget() );
		couponSection.addListener( new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y)
			{
				SettingsDialog.this.startLoading();
				CouponManager.getInstance().redeemCoupon( SettingsDialog.this::endLoading );
			}
		} );

		addActor( version = new Label( "v" + AppConfig.getInstance().getAppVersion(), Align.right, INFO_TEXT_COLOR ) );
		version.setShadowStyle( shadow );
		addActor( copyright = new Label( "© Sample Games Ltd.", Align.right, INFO_TEXT_COLOR ) );
		copyright.setShadowStyle( shadow );
	}

	/**
	 * Rebuilds the rows from scratch: old rows are detached and the table emptied first, otherwise
	 * each willShow call would stack another full set. The switches start from the values
	 * AudioManager and PushNotifications currently hold.
	 */
	private void setupRows()
	{
		for (final Row row : rows)
			row.remove();

		container.clearChildren();
		rows.clear();

		addRow( new SwitchRow( "dialog.settings.sound", on -> AudioManager.getInstance().setSoundOn( on ) ) ).getSwitchButton().setOn( AudioManager.getInstance().isSoundOn(), false );
		addRow( new SwitchRow( "dialog.settings.music", on -> AudioManager.getInstance().setMusicOn( on ) ) ).getSwitchButton().setOn( AudioManager.getInstance().isMusicOn(), false );
		(notificationsRow = addRow( new SwitchRow( "dialog.settings.notifications", PushNotifications::setNotificationsOn ) )).getSwitchButton().setOn( PushNotifications.areNotificationsOn(), false );
		addRow( new LanguageRow() );
		addRow( new ArrowRow( "dialog.settings.help", () -> DialogManager.getInstance().showDialog( TutorialDialog.class ).setContent( TutorialDialog.Content.HOW_TO_PLAY ) ) );
		addRow( facebookRow = new FacebookRow() ).update();

		// The Apple row is only added when sign-in with Apple reports itself available.
		if (AppleAuthenticationManager.getInstance().isAvailable())
			addRow( appleRow = new AppleRow() ).update();

		// The ad removal row only appears while ads are on, and its switch starts in the on
		// position.
		if (AdManager.getInstance().areAdsOn())
		{
			// the switch itself does nothing; tapping the row starts the purchase
			(adsRow = addRow( new SwitchRow( "dialog.settings.advertisements", on -> {} ) )).getSwitchButton().setOn( true, false );

			// Listener on the whole row that starts the purchase; it runs alongside the Row tap
			// handling.
			adsRow.addListener( new ClickListener() {
				@Override
				public void clicked(final InputEvent event, final float x, final float y)
				{
					SettingsDialog.this.startLoading();

					// When the purchase flow calls back, the switch mirrors the new ad state,
					// loading ends, and the rows are rebuilt so the ads row drops out once
					// areAdsOn returns false.
					ShopManager.getInstance().purchaseProduct( ShopProduct.NoAds, () -> {
						if (adsRow != null)
							adsRow.getSwitchButton().setOn( AdManager.getInstance().areAdsOn() );

						SettingsDialog.this.endLoading();
						setupRows();
					} );
				}
			} );
		}

		addRow( new ArrowRow( "dialog.settings.privacy_settings", () -> PrivacyManager.getInstance().showPrivacySettingsDialog( false ) ) );
	}

	@Override
	public void layout()
	{
		super.layout();

		final boolean iosVertical = Gdx.app.getType() == Application.ApplicationType.iOS;

		container.setSizeX( 0.90f, 0.67f );
		container.setPositionX( 0.5f, 0.60f, Align.center );

		final int rowCount = rows.size;
		// Rows split the container height with one share left over. With 7 rows each gets 1/8 =
		// 0.125; with 9 rows each gets 1/10 = 0.1.
		final float rowHeight = 1.0f / (rowCount + 1);

		for (final Row row : rows)
			row.setSizeX( 1.0f, rowHeight );

		// The contact button is right-aligned at 0.48 and the fanpage button left-aligned at 0.52,
		// which leaves an even gap around the centre line.
		contactButton.setSizeX( -1, 0.13f );
		contactButton.setPositionX( 0.48f, 0.085f, Align.bottomRight );
		fanpageButton.setSizeX( -1, 0.13f );
		fanpageButton.setPositionX( 0.52f, 0.085f, Align.bottomLeft );

		playerName.setSizeX( 0.42f, 0.015f );
		// With no coupon label on iOS, the player name takes the lower 0.038 line that the coupon
		// label uses elsewhere.
		playerName.setPositionX( 0.04f, iosVertical ? 0.038f : 0.06f, Align.bottomLeft );
		redeemCoupon.setSizeX( 0.42f, 0.015f );
		redeemCoupon.setPositionX( 0.04f, 0.038f, Align.bottomLeft );
		couponSection.setSizeX( 0.5f, 0.07f );
		couponSection.setPositionX( 0.01f, 0.015f, Align.bottomLeft );
		version.setSizeX( 0.42f, 0.015f );
		version.setPositionX( 0.96f, 0.06f, Align.bottomRight );
		copyright.setSizeX( 0.42f, 0.015f );
		copyright.setPositionX( 0.96f, 0.038f, Align.bottomRight );

		// Puts the contact button last in the draw order so it is drawn, and hit first, above
		// overlapping siblings.
		contactButton.toFront();
	}

	/**
	 * Refreshes the texts that are set by hand here: the contact caption, the coupon hint and the
	 * account rows' login/logout captions.
	 */
	@Override
	public void onLanguageChanged(final Language language)
	{
		super.onLanguageChanged( language );

		contactButton.setText( L.loc( "dialog.settings.contact" ) );
		redeemCoupon.setText( L.loc( "dialog.settings.coupon" ) );
		facebookRow.update();

		if (appleRow != null)
			appleRow.update();
	}

	/**
	 * The order matters. rows must exist before setupRows, and setupRows fills facebookRow before
	 * willShow calls onLanguageChanged. setupInfos adds the footer last.
	 */
	@Override
	protected void setup()
	{
		super.setup();

		rows = new Array<>();

		addActor( container = new Table() );
		// Each cell expands so the rows share the table's space.
		container.defaults().expand();

		setupRows();

		addActor( contactButton = new TextButton( L.loc( "dialog.settings.contact" ), "red" ) );
		addActor( fanpageButton = new TextButton( "Fanpage", "blue" ) );

		// Opens a support email with the default subject and a fixed body asking the player to
		// write in English.
		contactButton.addListener( new ChangeListener() {
			@Override
			public void changed(final ChangeListener.ChangeEvent event, final Actor actor)
			{
				final String email = "support@sample-games.example";
				final String subject = AppUtils.getDefaultEmailSubject();
				final String body = "Please write in English.";

				AppUtils.writeEmail( email, subject, body );
			}
		} );

		fanpageButton.addListener( new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor)
			{
				Gdx.net.openURI( SocialManager.getFacebookFanpageLink() );
			}
		} );

		setupInfos();
	}

	/**
	 * Runs each time the dialog opens. It rebuilds the rows, reapplies the current language, then
	 * fills the player name from the stored Facebook profile.
	 */
	@Override
	protected void willShow()
	{
		super.willShow();

		setupRows();
		onLanguageChanged( Localization.getInstance().getLanguage() );

		String nickname = FacebookSettings.getInstance().getUserProfile().getName();

		// A missing profile name shows Guest. Names over 20 characters are cut to 20 and followed
		// by ..., so a 25-character name becomes 23 characters.
		if (nickname == null)
		{
			nickname = "Guest";
		}
		else if (nickname.length() > 20)
		{
			nickname = nickname.substring( 0, 20 ) + "...";
		}

		playerName.setText( nickname );
		facebookRow.update();

		if (appleRow != null)
			appleRow.update();

		notificationsRow.getSwitchButton().setOn( PushNotifications.areNotificationsOn(), false );
	}

	@Override
	String getTitleDrawable()
	{
		return "settings-title";
	}

	/**
	 * Base for every settings row: a background, a localized description on the left and tap
	 * detection over the whole row. Subclasses add their control on the right and override onTap,
	 * and returning false from isTappable switches off the row-wide tap.
	 */
	private static abstract class Row extends BaseWidgetGroup
	{
		String descriptionKey;
		Label  description;

		public Row(final String descriptionKey)
		{
			this.descriptionKey = descriptionKey;

			setBackground( "dialog-row-small" );

			addActor( description = new Label( L.loc( descriptionKey ), new Color( 0x643800FF ) ) );
			description.setShadowStyle( new Label.LabelShadowStyle( new Color( 0xD9C38FFF ), 0.0f, -0.08f ) );
			setTouchable( Touchable.enabled );

			// touchDown returns true so this listener receives the matching touchUp. A tap only
			// counts if the release lands inside the row: in a row 300 wide, a release at x = 310
			// is ignored.
			addListener( new InputListener() {
				@Override
				public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button)
				{
					return true;
				}

				@Override
				public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button)
				{
					if (isTappable() && x >= 0 && x < getWidth() && y >= 0 && y < getHeight())
					{
						onTap();
						AudioManager.getInstance().playSound( "button" );
					}
				}
			} );
		}

		protected boolean isTappable()
		{
			return true;
		}

		@Override
		public void layout()
		{
			super.layout();

			description.setSizeX( 0.62f, 0.32f );
			description.setPositionX( 0.05f, 0.5f, Align.left );
		}

		/**
		 * Resets the description to its plain localized text; LanguageRow formats it again
		 * afterwards.
		 */
		@Override
		public void onLanguageChanged(final Language language)
		{
			super.onLanguageChanged( language );

			description.setText( L.loc( descriptionKey ) );
		}

		protected void onTap()
		{
		}
	}

	/**
	 * Shows the current language's flag and name, and opens the language picker when tapped.
	 */
	private static class LanguageRow extends Row
	{
		private final Image flag;

		public LanguageRow()
		{
			super( "dialog.settings.language" );

			addActor( flag = new Image() );

			update( Localization.getInstance().getLanguage() );
		}

		private void update(final Language language)
		{
			// The flag drawable name is built from the language's first country code, and the
			// description key is formatted with the language's localized name.
			flag.setDrawable( String.format( "flag-%s", language.getCountryCodes()[0] ) );
			description.setText( L.loc( descriptionKey, language.getLocalizedName() ) );
		}

		@Override
		public void layout()
		{
			super.layout();

			flag.setSizeX( -1, 0.7f );
			flag.setPositionX( 0.83f, 0.5f, Align.center );
		}

		@Override
		public void onLanguageChanged(final Language language)
		{
			// super writes the unformatted description first, so update has to run after it to put
			// the language name back.
			super.onLanguageChanged( language );

			update( language );
		}

		@Override
		protected void onTap()
		{
			DialogManager.getInstance().showDialog( LanguageSelectDialog.class );
		}
	}

	/**
	 * A row whose whole area toggles the switch; the callback passed in becomes the switch's
	 * change listener.
	 */
	private static class SwitchRow extends Row
	{
		private final Switch switchButton;

		public SwitchRow(final String descriptionKey, final Callback1<Boolean> callback)
		{
			super( descriptionKey );

			addActor( switchButton = new Switch() );
			switchButton.addChangeListener( callback );
			// taps are handled by the whole row
			switchButton.setTouchable( Touchable.disabled );
		}

		@Override
		public void layout()
		{
			super.layout();

			switchButton.setSizeX( 0.28f, -1 );

			// The switch first gets 28% of the row width. If that makes it 90% of the row height
			// or taller, it is sized by height to 85% instead; a row 100 high with a 95-high
			// switch ends up with an 85-high switch.
			if (switchButton.getHeight() >= getHeight() * 0.9f)
				switchButton.setSizeX( -1, 0.85f );

			switchButton.setPositionX( 0.97f, 0.45f, Align.right );
		}

		@Override
		protected void onTap()
		{
			switchButton.toggle();
		}

		public Switch getSwitchButton()
		{
			return switchButton;
		}
	}

	/**
	 * Runs the given action on tap. Its layout widens the description to 0.80 of the row, and
	 * because that runs after super.layout it overrides the base 0.62.
	 */
	private static class ArrowRow extends Row
	{
		private final Runnable	callback;
		private final Image		arrow;

		public ArrowRow(final String descriptionKey, final Runnable callback)
		{
			super( descriptionKey );

			this.callback = callback;
			arrow = new Image( "arrow-right" );

			addActor( arrow );
		}

		@Override
		public void layout()
		{
			super.layout();

			description.setSizeX( 0.80f, 0.32f );
			description.setPositionX( 0.05f, 0.5f, Align.left );

			arrow.setSizeX( -1, 0.55f );
			arrow.setPositionX( 0.93f, 0.5f, Align.right );
		}

		@Override
		protected void onTap()
		{
			callback.run();
		}
	}

	/**
	 * Facebook login/logout row. The row-wide tap is off, so onTap runs only from the button and
	 * plays the click sound itself. A refresh icon, visible only while logged in, links the game
	 * account to the Facebook user id and spins.
	 */
	private class FacebookRow extends Row
	{
		private final TextButton	button;
		private final Image			synchronize;

		public FacebookRow()
		{
			super( "dialog.settings.facebook" );

			addActor( button = new TextButton( null, "facebook-small" ) );
			// Builds a new style from the button's current one, so setting right changes only the
			// object assigned to this button.
			final Button.ButtonStyle loginButtonStyle = new TextButton.TextButtonStyle( (TextButton.TextButtonStyle) button.getStyle() );
			loginButtonStyle.right = 0.1f;
			button.setStyle( loginButtonStyle );

			button.addListener( new ChangeListener() {
				@Override
				public void changed(final ChangeListener.ChangeEvent event, final Actor actor)
				{
					onTap();
				}
			} );

			addActor( synchronize = new Image( "refresh-icon" ) );
			synchronize.setColor( INFO_TEXT_COLOR );

			synchronize.addListener( new ClickListener() {
				@Override
				public void clicked(final InputEvent event, final float x, final float y)
				{
					if (FacebookManager.getInstance().isLoggedIn())
					{
						AudioManager.getInstance().playSound( "button" );
						AccountManager.getInstance().linkWithProvider( AccountProvider.Facebook, FacebookManager.getInstance().getUserProfile().getId() );
						// -1800 degrees over 3 seconds makes five full turns.
						synchronize.addAction( Actions.rotateBy( -1800.0f, 3.0f ) );
					}
				}
			} );
		}

		@Override
		public void layout()
		{
			super.layout();

			button.setSizeX( -1, 0.9f );
			button.setPositionX( 0.97f, 0.5f, Align.right );
			synchronize.setSizeX( -1, 0.5f );
			// The icon position is derived from the button's x, so the button must be placed
			// first.
			synchronize.setPositionX( button.getX() - synchronize.getWidth() / 2.0f, 0.5f, Align.right );

			// Rotation pivots on the icon's centre; this is set after sizing so it uses the
			// current size.
			synchronize.setOrigin( Align.center );
		}

		@Override
		protected boolean isTappable()
		{
			return false;
		}

		@Override
		protected void onTap()
		{
			AudioManager.getInstance().playSound( "button" );

			if (FacebookManager.getInstance().isLoggedIn())
			{
				FacebookManager.getInstance().logout();
				update();
			}
			else
			{
				SettingsDialog.this.startLoading();
				// Success and error both end loading and refresh the caption from the manager's
				// login state; cancel only ends loading.
				FacebookManager.getInstance().login( new FacebookLoginListener() {
					@Override
					public void onSuccess(final FacebookUserProfile profile, final Set<String> permissions)
					{
						SettingsDialog.this.endLoading();
						update();
					}

					@Override
					public void onError()
					{
						SettingsDialog.this.endLoading();
						update();
					}

					@Override
					public void onCancel()
					{
						SettingsDialog.this.endLoading();
					}
				} );
			}
		}

		/**
		 * The caption and the sync icon both follow the manager's current login state.
		 */
		public void update()
		{
			final boolean isLoggedIn = FacebookManager.getInstance().isLoggedIn();

			button.setText( L.loc( isLoggedIn ? "dialog.settings.provider.logout" : "dialog.settings.provider.login" ) );
			synchronize.setVisible( isLoggedIn );
		}
	}

	/**
	 * Follows the same pattern as FacebookRow for Apple sign-in. The button is a ProviderButton
	 * with a fixed 0.30 width, and linking uses the stored Apple provider id.
	 */
	private class AppleRow extends Row
	{
		private final TextButton	button;
		private final Image			synchronize;

		public AppleRow()
		{
			super( "dialog.settings.apple" );

			addActor( button = new ProviderButton( false ) );

			button.addListener( new ChangeListener() {
				@Override
				public void changed(final ChangeListener.ChangeEvent event, final Actor actor)
				{
					onTap();
				}
			} );

			addActor( synchronize = new Image( "refresh-icon" ) );
			synchronize.setColor( INFO_TEXT_COLOR );

			synchronize.addListener( new ClickListener() {
				@Override
				public void clicked(final InputEvent event, final float x, final float y)
				{
					if (AppleAuthenticationManager.getInstance().isLoggedIn())
					{
						AudioManager.getInstance().playSound( "button" );
						AccountManager.getInstance().linkWithProvider( AccountProvider.Apple, AbstractAccountData.getInstance().getProviderId( AccountProvider.Apple ) );
						synchronize.addAction( Actions.rotateBy( -1800.0f, 3.0f ) );
					}
				}
			} );
		}

		@Override
		public void layout()
		{
			super.layout();

			button.setSizeX( 0.30f, 0.8f );
			button.setPositionX( 0.97f, 0.5f, Align.right );
			synchronize.setSizeX( -1, 0.5f );
			synchronize.setPositionX( button.getX() - synchronize.getWidth() / 2.0f, 0.5f, Align.right );

			synchronize.setOrigin( Align.center );
		}

		@Override
		protected boolean isTappable()
		{
			return false;
		}

		@Override
		protected void onTap()
		{
			AudioManager.getInstance().playSound( "button" );

			if (AppleAuthenticationManager.getInstance().isLoggedIn())
			{
				AppleAuthenticationManager.getInstance().logout();
				update();
			}
			else
			{
				SettingsDialog.this.startLoading();
				// The callback ignores its credentials and error; in every case it ends loading
				// and lets update read the resulting login state.
				AppleAuthenticationManager.getInstance().login( (credentials, exception) -> {
					SettingsDialog.this.endLoading();
					update();
				} );
			}
		}

		public void update()
		{
			final boolean isLoggedIn = AppleAuthenticationManager.getInstance().isLoggedIn();

			button.setText( L.loc( isLoggedIn ? "dialog.settings.provider.logout" : "dialog.settings.provider.login" ) );
			synchronize.setVisible( isLoggedIn );
		}
	}
}
