package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.Table;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.billing.ShopManager;
import com.jalbevio.wordsnack.billing.ShopProduct;
import com.jalbevio.wordsnack.localization.L;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import org.robovm.pods.billing.Product;

/**
 * The shop: the coin packs of shop.xml that the store offers, with their reward and price, ad
 * removal while ads are on, restoring purchases, and a way to the free coins dialog. The rows are
 * rebuilt on every showing and by update, so they follow the store's products and the ad state.
 */
public class ShopDialog extends LargeDialog {
	/**
	 * Shared by the description of every row and by its shadow.
	 */
	private static final Color TEXT_COLOR = new Color(0x643800FF);
	private static final Color SHADOW_COLOR = new Color(0xD9C38FFF);

	private Table container;
	private Array<Row> rows;
	private TextButton freeCoinsButton;

	/**
	 * Rows are kept in both the list and the table; layout sizes only what the list holds.
	 */
	private void addRow(Row row) {
		rows.add(row);
		container.add(row);
		container.row();
	}

	/**
	 * The coin pack that gives the most coins for its price, or null when no pack is offered.
	 */
	private ShopProduct findBestValue() {
		// Strictly greater wins, so on a tie the pack listed first in ShopProduct stays best.
		ShopProduct best = null;
		double bestValue = 0;
		for (ShopProduct shopProduct : ShopProduct.values()) {
			if (shopProduct == ShopProduct.NoAds || !ShopManager.getInstance().isProductAvailable(shopProduct))
				continue;
			double price = ShopManager.getInstance().getProduct(shopProduct).getPrice();
			// A price of 0 or less is skipped, which also avoids dividing by zero. 500 coins for
			// 3.99 (about 125 per unit) beats 100 for 0.99 (about 101).
			if (price > 0 && shopProduct.getCredits() / price > bestValue) {
				bestValue = shopProduct.getCredits() / price;
				best = shopProduct;
			}
		}
		return best;
	}

	/**
	 * Rebuilds the rows: the coin packs the store offers, ad removal unless the account is already
	 * ad free, and restore.
	 */
	public void update() {
		// The rows are removed from the table as well, otherwise they would be added twice.
		rows.clear();
		container.clearChildren();
		// Uses the same availability check as the rows, so the tag always lands on a listed pack.
		ShopProduct best = findBestValue();
		for (ShopProduct shopProduct : ShopProduct.values()) {
			if (shopProduct != ShopProduct.NoAds && ShopManager.getInstance().isProductAvailable(shopProduct))
				addRow(new CreditsRow(shopProduct, shopProduct == best));
		}
		if (ShopManager.getInstance().isProductAvailable(ShopProduct.NoAds))
			addRow(new RemoveAdsRow());
		// Always listed, even when the store offers nothing.
		addRow(new RestoreRow());
		// Row heights depend on the row count, so layout runs after every rebuild.
		layout();
	}

	@Override
	public String getTitle() {
		return L.loc("dialog.shop.title");
	}

	@Override
	String getTitleDrawable() {
		return null;
	}

	@Override
	public void layout() {
		super.layout();
		container.setSizeX(0.9f, 0.72f);
		container.setPositionX(0.5f, 0.55f, Align.center);
		// One spare slot keeps the rows from filling the whole container.
		float rowHeight = 1f / (rows.size + 1);
		// With five rows each gets a sixth of the container height.
		for (Row row : rows)
			row.setSizeX(1f, rowHeight);
		freeCoinsButton.setSizeX(-1f, 0.1f);
		freeCoinsButton.setPositionX(0.5f, 0.09f, Align.center);
	}

	@Override
	public void onLanguageChanged(Language language) {
		super.onLanguageChanged(language);
		// The button is not rebuilt, so its text is set here; the rows get their new text through
		// update.
		freeCoinsButton.setText(L.loc("dialog.shop.free"));
		update();
	}

	@Override
	protected void setup() {
		super.setup();
		// Rows must exist before onLanguageChanged and willShow run update.
		rows = new Array<>();
		addActor(container = new Table());
		container.defaults().expand();

		addActor(freeCoinsButton = new TextButton(L.loc("dialog.shop.free"), "blue"));
		freeCoinsButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				AudioManager.getInstance().playSound("button");
				DialogManager.getInstance().showDialog(FreeCoinsDialog.class);
			}
		});
	}

	@Override
	protected void willShow() {
		super.willShow();
		// Rebuilt on every showing, so prices and availability follow the store.
		update();
	}

	/**
	 * Buys a product with loading shown until the store is done; the rows then follow the outcome
	 * (ad removal drops out once bought).
	 */
	private void purchase(ShopProduct shopProduct) {
		// Loading ends and the rows are rebuilt only in the store's callback, once the purchase is
		// done.
		startLoading();
		ShopManager.getInstance().purchaseProduct(shopProduct, () -> {
			endLoading();
			update();
		});
	}

	/**
	 * One line of the shop: a description on the left and a button on the right.
	 */
	private abstract static class Row extends BaseWidgetGroup {
		final Label description;
		final TextButton button;

		Row(String text, String buttonText, String buttonStyle) {
			setBackground("dialog-row-small");
			description = new Label(text, TEXT_COLOR);
			description.setShadowStyle(new Label.LabelShadowStyle(SHADOW_COLOR, 0f, -.08f));
			addActor(description);
			button = new TextButton(buttonText, buttonStyle);
			addActor(button);
			button.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					AudioManager.getInstance().playSound("button");
					onButton();
				}
			});
		}

		abstract void onButton();

		@Override
		public void layout() {
			super.layout();
			description.setSizeX(.55f, .32f);
			description.setPositionX(.05f, .5f, Align.left);
			button.setSizeX(.33f, .8f);
			button.setPositionX(.97f, .5f, Align.right);
		}
	}

	/**
	 * A coin pack: the coins it gives (from shop.xml's reward), a best value tag, and its price.
	 */
	private class CreditsRow extends Row {
		private final ShopProduct shopProduct;
		private final Image icon;
		private final Label bestValue;

		CreditsRow(ShopProduct shopProduct, boolean isBestValue) {
			// The description is the coin count as a plain number; the button shows the store
			// price.
			super(String.valueOf(shopProduct.getCredits()), price(shopProduct), "green");
			this.shopProduct = shopProduct;
			icon = new Image("credits-icon");
			addActor(icon);
			bestValue = new Label(L.loc("dialog.shop.best"), Align.left, new Color(0xB3261EFF));
			// Every coin row gets the tag label, so all layouts match; only the best row shows it.
			bestValue.setVisible(isBestValue);
			addActor(bestValue);
		}

		@Override
		void onButton() {
			purchase(shopProduct);
		}

		@Override
		public void layout() {
			super.layout();
			icon.setSizeX(-1f, .6f);
			icon.setPositionX(.04f, .5f, Align.left);
			// Narrower than the description in Row, to leave room for the icon and the tag.
			description.setSizeX(.25f, .32f);
			// The coins start just right of the icon.
			description.setPositionX(icon.getX(Align.right) + getWidth() * .03f, .5f, Align.left);
			bestValue.setSizeX(.25f, .22f);
			// The tag follows the coins with a small gap.
			bestValue.setPositionX(description.getX(Align.right) + getWidth() * .02f, .5f, Align.left);
		}
	}

	/**
	 * Ad removal with its price; only listed while ads are on.
	 */
	private class RemoveAdsRow extends Row {
		RemoveAdsRow() {
			super(L.loc("dialog.shop.removeads"), price(ShopProduct.NoAds), "red");
		}

		@Override
		void onButton() {
			purchase(ShopProduct.NoAds);
		}
	}

	/**
	 * Restores earlier purchases from the store; a restored ad removal turns the ads off.
	 */
	private class RestoreRow extends Row {
		RestoreRow() {
			super(L.loc("dialog.shop.restore"), L.loc("dialog.shop.restore.button"), "blue");
		}

		@Override
		void onButton() {
			// Same pattern as purchase: loading ends and the rows are rebuilt in the store's
			// callback.
			startLoading();
			ShopManager.getInstance().restoreTransactions(() -> {
				endLoading();
				update();
			});
		}
	}

	/**
	 * The price text as the store's product formats it.
	 */
	private static String price(ShopProduct shopProduct) {
		Product product = ShopManager.getInstance().getProduct(shopProduct);
		return product.getFormattedPrice();
	}
}
