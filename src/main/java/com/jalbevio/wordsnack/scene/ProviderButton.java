/*
 * A sign-in button with no label text; a boolean picks the Facebook or Apple style and logo.
 * Layout puts the logo 15% across. The Facebook logo is 85% tall and bottom-aligned, and the Apple
 * logo is 45% tall and centred at 53%.
 */
package com.jalbevio.wordsnack.scene;

import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.TextButton;
import com.badlogic.gdx.utils.Align;

public class ProviderButton extends TextButton {
    private final Image logo;
    private final boolean facebook;

    public ProviderButton(boolean facebook) {
        super(null, facebook ? "menu-facebook" : "menu-apple");
        this.facebook = facebook;

        logo = new Image(facebook ? "facebook-icon" : "apple-icon");
        addActor(logo);
    }

    @Override
    public void layout() {
        super.layout();

        logo.setSizeX(-1f, facebook ?
                0.85f :
                0.45f);

        logo.setPositionX(0.15f, facebook ?
                0.00f :
                0.53f, facebook ?
                Align.bottom :
                Align.center);
    }
}
