package com.jalbevio.commons.billing;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.localization.CL;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.server.firebase.firestore.Firestore;
import com.jalbevio.commons.server.firebase.firestore.FirestoreCollection;
import com.jalbevio.commons.server.firebase.firestore.FirestoreDocumentSnapshot;
import com.jalbevio.commons.util.Debug;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import java.util.Map;

import org.robovm.pods.Callback1;

public final class CouponManager {
	private static CouponManager instance;

	/**
	 * Looked up on each use: Firestore gives no collection before consent, which may come later.
	 */
	private FirestoreCollection coupons() { return Firestore.getDatabase().collection("coupons"); }
	private Callback1<Coupon> callback;

	private CouponManager() { }

	private void deleteAndReturnCoupon(String couponCode, Coupon coupon, Runnable completion, int retries) {
		// The coupon is handed to the callback only after its document is deleted.
		coupons().document(couponCode).delete(e -> {
			if (e == null) {
				handleCoupon(coupon);
				if (completion != null) {
					completion.run();
				}
			} else {
				// Retries immediately, without delay. With 4 from getCoupon, that makes up to 5
				// delete attempts.
				if (retries > 0) {
					deleteAndReturnCoupon(couponCode, coupon, completion, retries - 1);
				} else {
					// Once the retries are used up, the coupon is not applied.
					NotificationUtils.showNotification(AppNotification.NotificationType.Warning, CL.loc("notification.error"));
					if (completion != null) {
						completion.run();
					}
				}
			}
		});
	}

	public static CouponManager getInstance() {
		if (instance == null) {
			instance = new CouponManager();
		}
		return instance;
	}

	/**
	 * Checks if the specified coupon code is valid and returns the coupon data.
	 *
	 * @param couponCode The coupon code to redeem.
	 * @param completion The code executed after redeeming, may be null.
	 *
	 * @return False if no coupon callback was registered.
	 */
	public boolean getCoupon(String couponCode, Runnable completion) {
		// Every outcome below runs completion exactly once.
		if (callback != null) {
			coupons().document(couponCode).get((FirestoreDocumentSnapshot snapshot, Throwable e) -> {
				if (e == null) {
					String type = null;
					String bundleId = null;
					String operation = null;
					long value = 0;
					// A missing document is reported as an invalid coupon.
					boolean valid = snapshot.exists();
					if (valid) {
						for (Map.Entry<String, Object> data : snapshot.getData().entrySet()) {
							// Several aliases map to each field. If a document holds two aliases
							// for one field, the one iterated last wins.
							switch (data.getKey()) {
								case "t":
								case "c":
								case "type":
								case "category":
									type = String.valueOf(data.getValue());
									break;
								case "v":
								case "a":
								case "amount":
								case "value":
									try {
										// A non-numeric value leaves value at 0 without any
										// message.
										value = Long.parseLong(String.valueOf(data.getValue()));
									} catch (NumberFormatException ignore) { }
									break;
								case "o":
								case "operation":
									operation = String.valueOf(data.getValue());
									break;
								case "b":
								case "id":
								case "bundle":
								case "bundleId":
									bundleId = String.valueOf(data.getValue());
									break;
							}
						}
					}
					// A type is required. A missing bundle id makes the coupon valid for every
					// app.
					if (valid && type != null && (bundleId == null || bundleId.equals(AppConfig.getInstance().getPackageName()))) {  // Coupon was found
						deleteAndReturnCoupon(couponCode, new Coupon(type, value, operation, bundleId), completion, 4);
					} else {
						NotificationUtils.showNotification(AppNotification.NotificationType.Warning, CL.loc("notification.coupon.invalid", couponCode));
						if (completion != null) {
							completion.run();
						}
					}
				} else {
					NotificationUtils.showNotification(AppNotification.NotificationType.Warning, CL.loc("notification.error"));
					new CouponValidationError(e).printStackTrace();
					if (completion != null) {
						completion.run();
					}
				}
			});
			// True only means the lookup started. The result arrives later through completion and
			// the callback.
			return true;
		}
		return false;
	}

	/**
	 * Handles the specified coupon. Invoked once a coupon from {@link #getCoupon(String, Runnable)} was validated.
	 *
	 * @param coupon The coupon to handle.
	 *
	 * @return False if no coupon callback was registered or if the coupon is null.
	 */
	public boolean handleCoupon(Coupon coupon) {
		if (callback != null && coupon != null) {
			callback.invoke(coupon);
			return true;
		}
		return false;
	}

	/**
	 * Shows an input dialog to redeem the entered code.
	 *
	 * @param completion The code executed once the coupon was redeemed.
	 */
	public void redeemCoupon(Runnable completion) {
		if (callback != null) {
			String message = "dialog.shop.coupon.input";
			// The settings key is preferred when the localization defines it.
			if (Localization.getInstance().contains("dialog.settings.coupon.input")) {
				message = "dialog.settings.coupon.input";
			}
			Gdx.input.getTextInput(new Input.TextInputListener() {
				@Override
				public void input(String text) {
					// Blank input is rejected without a server lookup.
					if (text == null || text.trim().equals("")) {
						NotificationUtils.showNotification(AppNotification.NotificationType.Warning, CL.loc("notification.coupon.invalid", text));
						if (completion != null) {
							completion.run();
						}
					} else {
						getCoupon(text, completion);
					}
				}

				@Override
				public void canceled() {
					if (completion != null) {
						completion.run();
					}
				}
			}, CL.loc(message), "", null);
		} else {
			Debug.err("No coupon callback registered!");
		}
	}

	/**
	 * Sets the callback to invoke when a coupon could have been validated.
	 *
	 * @param callback The coupon callback.
	 */
	public void setCallback(Callback1<Coupon> callback) {
		this.callback = callback;
	}
}
