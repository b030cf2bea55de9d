/*
 * Shows a dialog that offers credits for sharing to Facebook, with a reward display taken from
 * Earnable.Share and a share button. Tapping shows loading while SocialManager shares. The dialog
 * hides itself only when the result is Done and stays open otherwise. The reward amount is re-read
 * each time the dialog is about to show.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.social.SocialManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import org.robovm.pods.mobile.ShareResult;
import org.robovm.pods.mobile.SocialNetwork;

public class ShareDialog extends DefaultDialog
{
	private TextButton	shareButton;
	private RewardSection		rewardSection;

	@Override
	public String getTitle()
	{
		return L.loc( "dialog.earn.login.title" );
	}

	@Override
	public void layout()
	{
		super.layout();

		rewardSection.setSizeX( 0.36f, 0.2f );
		rewardSection.setPositionX( 0.5f, 0.6f, Align.center );

		shareButton.setSizeX( 0.45f, -1 );
		shareButton.setPositionX( 0.5f, 0.3f, Align.center );
	}

	@Override
	public void onLanguageChanged(final Language language)
	{
		super.onLanguageChanged( language );

		shareButton.setText( L.loc( "dialog.shop.earn.share" ) );
	}

	@Override
	protected void setup()
	{
		super.setup();

		addActor( rewardSection = new RewardSection() );

		addActor( shareButton = new TextButton( null, "facebook" ) );
		shareButton.addListener( new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor)
			{
				ShareDialog.this.startLoading();
				SocialManager.getInstance().share( SocialNetwork.Facebook, true, result ->
				{
					ShareDialog.this.endLoading();

					if (result == ShareResult.Done)
						DialogManager.getInstance().hideDialog( ShareDialog.this );
				} );
			}
		} );
	}

	@Override
	protected void willShow()
	{
		super.willShow();

		rewardSection.setReward( Earnable.Share.getReward() );
	}

	@Override
	String getTitleDrawable()
	{
		return null;
	}

	/**
	 * A right-aligned credits icon with the reward amount label to its left.
	 */
	private static class RewardSection extends BaseWidgetGroup
	{
		private final Image creditsIcon;
		private final Label		credits;

		public RewardSection()
		{
			addActor( creditsIcon = new Image( "credits-icon" ) );
			addActor( credits = new Label( null, Align.right, new Color( 0x643800FF ), "letter" ) );
		}

		@Override
		public void layout()
		{
			super.layout();

			creditsIcon.setSizeX( -1, 1.0f );
			creditsIcon.setPositionX( 1.0f, 0.5f, Align.right );
			// The label width is the group width minus the icon width. Its right edge sits at 90%
			// of the icon's x, which leaves a small gap before the icon.
			credits.setSizeX( getWidth() - creditsIcon.getWidth(), 0.7f );
			credits.setPositionX( creditsIcon.getX() * 0.9f, 0.5f, Align.right );
		}

		public void setReward(final int reward)
		{
			// Pairs a plus sign with the amount, so a reward of 50 shows as a plus followed by 50.
			credits.setText( '+', reward );
		}
	}
}
