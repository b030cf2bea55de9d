/*
 * Snapshot of the current player taken when an instance is created: account id, country and
 * language, premium flag, purchase count, and linked Facebook and Apple account ids. It is
 * embedded in each crash report. Its id is passed to Firestore.getTimestampKey to build the
 * report's document key.
 */
package com.jalbevio.commons.events;

import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AccountProvider;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;

public final class UserInfo {

    public final String id = AuthenticationData.getInstance().getUserId();
    public final String country = Localization.getInstance().getCountryCode();
    public final Language language = Localization.getInstance().getLanguage();
    public final boolean premium = AbstractAccountData.getInstance().isPremium();
    public final int purchases = AbstractAccountData.getInstance().getPurchases();
    public final String facebookId = AbstractAccountData.getInstance().getProviderId(AccountProvider.Facebook);
    public final String appleId = AbstractAccountData.getInstance().getProviderId(AccountProvider.Apple);
}
