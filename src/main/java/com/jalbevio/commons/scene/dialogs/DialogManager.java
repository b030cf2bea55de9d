/*
 * Hosts modal dialogs in one Stage, keeps the open ones in a stack, and routes input to them while
 * any are open. Dialog subclasses are built once by reflection in registerDialog and reused. Alert
 * and confirm dialogs come from a pool instead, are set up per call, join the stage in show and go
 * back to the pool when hidden. Opening the first dialog swaps the global input processor to a
 * stage-plus-manager multiplexer, and closing the last one restores the active screen's processor,
 * so shows and hides must go through this class to keep the stack and input in step.
 */
package com.jalbevio.commons.scene.dialogs;

import com.jalbevio.commons.Manager;
import com.jalbevio.commons.graphics.AppBatch;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.util.Debug;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

/**
 * Manager responsible for showing dialogs on the screen.
 * 
 * Only one instance of a certain Dialog can be open at the time.
 * Share parent view/root for the dialogs via Stage.
 */

public class DialogManager extends Manager implements Localizable, InputProcessor{
	
	/**
	 * Created on the first getInstance call; the constructor reads Gdx.graphics, so that first
	 * call must come after the graphics backend exists.
	 */
	private static DialogManager instance;
	public static DialogManager getInstance(){
		if (instance == null){
			instance = new DialogManager();
		}
		return instance;
	}
	
	/**
	 * Keyed by the exact class passed to registerDialog, so looking up a parent class does not
	 * find a registered subclass.
	 */
	private final ObjectMap<Class<? extends Dialog>, Dialog> dialogs = new ObjectMap<Class<? extends Dialog>, Dialog>();
	/**
	 * Open dialogs in the order they were shown; the last element is the top that Back/Escape and
	 * hideDialog() close. Pooled alerts are pushed here too, and an empty stack means input is not
	 * limited.
	 */
	private final Array<Dialog> dialogStack = new Array<Dialog>();
	
	private final Stage stage;
	private final InputMultiplexer input;
	
	/**
	 * setup runs once per newly created alert; alerts freed in didHide are handed out again by
	 * obtain without another setup.
	 */
	private final Pool<AlertDialog> alertDialogPool = new Pool<AlertDialog>() {
		@Override
		protected AlertDialog newObject() {
			AlertDialog dialog = new AlertDialog();
			dialog.setup();
			return dialog;
		}
	};
	
	private DialogManager(){
		// Field initializers have already run, so dialogStack is empty and the layout call inside
		// resize only touches the notification popup.
		this.stage = new Stage(new ScreenViewport(), AppBatch.getInstance());
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
		// Create input processor that blocks all inputs to underlying stages/screens while dialogs are shown
		input = new InputMultiplexer(stage, this);
	}
	
	/**
	 * Only dialogs on the stack are told the new size; registered dialogs that are closed are not.
	 */
	private void layout(int width, int height){
		for(Dialog dialog : dialogStack){
			dialog.onScreenResize(width, height);
		}
		
		if(AppNotification.getInstance().getPopup() != null){
			AppNotification.getInstance().getPopup().layout();
		}
	}
	
	/**
	 * Depth-first: a group's children are laid out before the group itself when the group is also
	 * a Layout.
	 */
	private void layoutActors(Array<Actor> actors){
		for(Actor actor: actors){
			if (actor instanceof Group){
				layoutActors(((Group)actor).getChildren());
			}
			
			if (actor instanceof Layout){
				((Layout) actor).layout();
			}
		}
	}

	/**
	 * Replaces the global processor entirely, so the screen receives nothing until
	 * removeInputLimit runs.
	 */
	private void limitInputToDialogs(){
		Gdx.input.setInputProcessor(input);
	}
	
	/**
	 * Restores the screen active when the last dialog closes, which may differ from the one active
	 * when the first opened.
	 */
	private void removeInputLimit(){
		Gdx.input.setInputProcessor(ScreenManager.getInstance().getActiveScreen().input);
	}

	@Override
	public void dispose() {
		stage.dispose();
	}
	
	/**
	 * Unchecked cast; yields null for a class that was never registered.
	 */
	public <T extends Dialog> T getDialog(Class<T> clazz){
		return (T)dialogs.get(clazz);
	}
	
	public Stage getStage(){
		return stage;
	}
	
	/**
	 * Does nothing for an unregistered class, since hideDialog(T) ignores null.
	 */
	public <T extends Dialog> void hideDialog(Class<T> clazz){
		hideDialog(this.<T>getDialog(clazz));
	}
	
	public boolean isDialogShown(){
		return dialogStack.size > 0;
	}

	/**
	 * Always returns false, even after hiding a dialog. Back/Escape does nothing when no dialog is
	 * open or when the top dialog refuses key hiding.
	 */
	@Override
	public boolean keyDown(int keycode) {
		// Back or escape hides the top dialog
		if (keycode == Keys.BACK || keycode == Keys.ESCAPE){
			if (isDialogShown() == false){
				return false;
			}
			
			if (dialogStack.peek().canHideByKey() == false){
				return false;
			}
			
			hideDialog();
		}
		else{
			if (Debug.isDebugMode()){
				if (keycode == Keys.L){
					layoutActors(stage.getActors());
					Debug.log("Refreshed layout!");
				}
				else if (keycode == Keys.D){
					// The true flag applies the toggle recursively to every descendant.
					stage.getRoot().setDebug(!stage.getRoot().getDebug(), true);
					Debug.log("Debug drawing toggled!");
				}
			}
		}
		
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public void onLanguageChanged(Language language) {
		// Registered dialogs relocalize in place. Pooled alerts are cleared instead, so later
		// obtain calls build fresh ones through setup; alerts currently open are not in the pool
		// and keep their old text.
		for (Dialog dialog : dialogs.values()){
			dialog.onLanguageChanged(language);
		}
		
		// Alert dialogs wont recalulate
		alertDialogPool.clear();
	}
	
	/**
	 * Needs a no-argument constructor. Registering the same class twice does nothing. On a
	 * reflection failure the trace is printed and the class stays unregistered, so showDialog
	 * later returns null for it.
	 */
	public <T extends Dialog> void registerDialog(Class<T> clazz){
		// "Regiester"/instanciate dialog if not already registered
		if (getDialog(clazz) == null){
			try {
				// Create dialog
				Dialog dialog = clazz.getDeclaredConstructor().newInstance();
				dialog.setup();
				dialog.onLanguageChanged(Localization.getInstance().getLanguage());
				
				// Add dialog to registerd dialogs
				dialogs.put(clazz, dialog);
				
				// Add dialog to stage
				stage.addActor(dialog);
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * SafeVarargs is allowed here only because the method is final.
	 */
	@SafeVarargs
	public final void registerDialogs(Class<? extends Dialog>... dialogs){
		for (Class<? extends Dialog> clazz : dialogs){
			registerDialog(clazz);
		}
	}
	
	@Override
	public void render(float delta) {
		// Stage actions advance before drawing, and the notification updates after the dialogs
		// draw each frame.
		stage.act(delta);
		stage.draw();
		AppNotification.getInstance().update();
	}

	@Override
	public void resize(int width, int height) {
		if (stage != null){
			stage.getRoot().setSize(width, height);
			// The culling area is the screen doubled in each direction around it: for 800x600 it
			// spans x from -400 to 1200 and y from -300 to 900.
			stage.getRoot().setCullingArea(new Rectangle(-width*0.5f, -height*0.5f, 2f*width, 2f*height));
			layout(width, height);
			// The true flag re-centres the camera so stage coordinates start at the bottom-left
			// corner.
			stage.getViewport().update(width, height, true);
		}
	}
	
	public AlertDialog showAlert(String title, String msg){
		return showAlert(title, msg, null, null);
	}
	
	public AlertDialog showConfirm(String title, String msg){
		return showConfirm(title, msg, null, null, null, null);
	}
	
	/**
	 * Alerts are pooled rather than registered, hence the exception. For stack [A, B],
	 * showDialog(A) brings A to front without calling show again and leaves [B, A]. If show
	 * throws, the trace is printed and the dialog is not pushed.
	 */
	public <T extends Dialog> T showDialog(Class<T> clazz){
		if (clazz == AlertDialog.class){
			throw new RuntimeException("Should call showAlert()!");
		}
		
		T dialog = getDialog(clazz);
		
		if (dialog != null){
			try {
				int index = dialogStack.indexOf(dialog, true);
				
				// If dialog is currently being displayed, move it to top 
				if (index >= 0){
					dialogStack.removeIndex(index);
					dialog.toFront();
				}
				else{
					// Otherwise show it
					dialog.show();
				}
				
				// Checked before the push so input is limited only when the first dialog opens.
				if (dialogStack.size == 0){
					limitInputToDialogs();
				}
				dialogStack.add(dialog);
			} 	
			catch (Throwable t){
				t.printStackTrace();
			}
		}
		
		return dialog;
	}
	
	public AlertDialog showAlert(String title, String msg, ButtonClickListener buttonClickListener){
		return showAlert(title, msg, null, buttonClickListener);
	}
	
	public AlertDialog showConfirm(String title, String msg, ButtonClickListener cancelButtonClickListener, ButtonClickListener confirmButtonClickListener){
		return showConfirm(title, msg, null, null, cancelButtonClickListener, confirmButtonClickListener);
	}
	
	/**
	 * Removes by identity wherever the dialog sits in the stack, not only at the top, and calls
	 * hide even if it was not on the stack.
	 */
	public <T extends Dialog> void hideDialog(T dialog){
		if (dialog != null){
			try{
				dialogStack.removeValue(dialog, true);
				dialog.hide();
				
				if(dialogStack.size == 0){
					removeInputLimit();
				}
			}
			catch (Throwable t){
				t.printStackTrace();
			}
		}
	}
	
	public AlertDialog showAlert(String title, String msg, String okButtonText){
		return showAlert(title, msg, okButtonText, null);
	}
	
	public AlertDialog showConfirm(String title, String msg, String cancelButtonText, String confirmButtonText){
		return showConfirm(title, msg, cancelButtonText, confirmButtonText, null, null);
	}
	
	/**
	 * Only the right button is shown. Null text or listener keeps the defaults, "OK" and a
	 * listener that hides the dialog. A custom listener replaces that default, so it must hide the
	 * dialog itself. Each call pushes a new pooled instance.
	 */
	public AlertDialog showAlert(String title, String msg, String okButtonText, ButtonClickListener buttonClickListener){
		AlertDialog dialog = alertDialogPool.obtain();
		dialog.setConfirm(false);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		
		if (okButtonText != null){
			dialog.setRightButtonText(okButtonText);
		}
		
		if (buttonClickListener != null){
			dialog.setRightButtonListener(buttonClickListener);
		}

		dialog.show();
		
		if (dialogStack.size == 0){
			limitInputToDialogs();
		}
		dialogStack.add(dialog);
		
		return dialog;
	}
	
	/**
	 * Like showAlert but with both buttons; a null cancel text keeps "Cancel", and the listeners
	 * replace the hide-on-click defaults one button at a time.
	 */
	public AlertDialog showConfirm(String title, String msg, String cancelButtonText, String confirmButtonText, ButtonClickListener cancelButtonClickListener, ButtonClickListener confirmButtonClickListener){
		AlertDialog dialog = alertDialogPool.obtain();
		dialog.setConfirm(true);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		
		if (cancelButtonText != null){
			dialog.setLeftButtonText(cancelButtonText);
		}
		
		if (confirmButtonText != null){
			dialog.setRightButtonText(confirmButtonText);
		}
		
		if (cancelButtonClickListener != null){
			dialog.setLeftButtonListener(cancelButtonClickListener);
		}
		
		if (confirmButtonClickListener != null){
			dialog.setRightButtonListener(confirmButtonClickListener);
		}
		
		dialog.show();
		
		if (dialogStack.size == 0){
			limitInputToDialogs();
		}
		dialogStack.add(dialog);
		
		return dialog;
	}
	
	/**
	 * Closes the top dialog; does nothing when the stack is empty.
	 */
	public void hideDialog(){
		try{
			if (dialogStack.size > 0){
				dialogStack.pop().hide();
				
				if (dialogStack.size == 0){
					removeInputLimit();
				}
			}
		} 
		catch (Throwable t){
			t.printStackTrace();
		}
	}
	
	/**
	 * Inner class so instances can reach the pool, the stage and hideDialog; create them only
	 * through showAlert or showConfirm.
	 */
	public class AlertDialog extends Dialog{
		
		private TextButton buttonLeft;
		private TextButton buttonRight;
		private ChangeListener defaultButtonListener;
		private Label messageLabel;
		private String title;
		
		/**
		 * After this the instance is back in the pool, so a held reference may be reused by a
		 * later showAlert or showConfirm.
		 */
		@Override
		protected void didHide() {
			super.didHide();
			
			remove();
			alertDialogPool.free(this);
		}

		/**
		 * Returns the title for this dialog.
		 * 
		 * @return String copy of this dialogs title.
		 */
		@Override
		public String getTitle() {
			return title;
		}
		
		/**
		 * Hides the close button
		 */
		public void hideClose(){
			close.setVisible(false);
		}

		/**
		 * Sizes and positions are fractions of the dialog. With two buttons they sit either side
		 * of a gap from 0.48 to 0.52; with one, the right button is centred.
		 */
		@Override
		public void layout() {
			super.layout();
			
			messageLabel.setSizeX(0.9f, .5f);
			messageLabel.setLineHeight(Gdx.graphics.getHeight() * style.messageHeight);
			messageLabel.setPositionX(0.5f, 0.55f, Align.center);
			
			if (buttonLeft.isVisible()){
				buttonLeft.setSizeX(0.4f, 0.22f);
				buttonLeft.setPositionX(0.48f, 0.08f, Align.bottomRight);
				
				buttonRight.setSizeX(0.4f, 0.22f);
				buttonRight.setPositionX(0.52f, 0.08f, Align.bottomLeft);
			}
			else{
				buttonRight.setSizeX(0.4f, 0.22f);
				buttonRight.setPositionX(0.5f, 0.08f, Align.bottom);
			}
		}
		
		/**
		 * Resets the dialogs state and restores the default close listener on both buttons.
		 */
		@Override
		public void reset() {
			super.reset();
			
			buttonLeft.clearListeners();
			buttonRight.clearListeners();
			buttonLeft.addListener(defaultButtonListener);
			buttonRight.addListener(defaultButtonListener);
			buttonLeft.setText("Cancel");
			buttonRight.setText("OK");
		}
		
		/**
		 * Use this method to make the dialog show either the confirm and cancel buttons or just the confirm button.
		 * 
		 * @param confirm true to show both buttons
		 */
		public void setConfirm(boolean confirm){
			buttonLeft.setVisible(confirm);
			layout();
		}
		
		/**
		 * Clearing drops the default hide listener too, so the supplied listener decides whether
		 * the dialog closes.
		 */
		public void setLeftButtonListener(ButtonClickListener listener){
			buttonLeft.clearListeners();
			buttonLeft.addListener(new ButtonClickListenerImpl(listener));
		}
		
		public void setLeftButtonText(String text){
			buttonLeft.setText(text);
		}
		
		public void setMessage(String text){
			messageLabel.setText(text);
		}
		
		public void setRightButtonListener(ButtonClickListener listener){
			buttonRight.clearListeners();
			buttonRight.addListener(new ButtonClickListenerImpl(listener));
		}
		
		public void setRightButtonText(String text){
			buttonRight.setText(text);
		}
		
		public void setTitle(String title){
			this.title = title;
			titleLabel.setText(title);
		}
		
		/**
		 * Runs once per instance, from the pool's newObject.
		 */
		@Override
		protected void setup() {
			// Create visual representation of the dialog message
			messageLabel = new Label(null, Align.center, style.messageColor, style.messageStyle);
			messageLabel.setWrap(true);
			addActor(messageLabel);
			
			// Create default listener
			defaultButtonListener = new ChangeListener(){
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					DialogManager.this.hideDialog(AlertDialog.this);
				}
			};
			
			// Create cancel button
			buttonLeft = new TextButton("Cancel", style.leftButtonStyle);
			buttonLeft.addListener(defaultButtonListener);
			addActor(buttonLeft);
			
			// Create confirm button
			buttonRight = new TextButton("OK", style.rightButtonStyle);
			buttonRight.addListener(defaultButtonListener);
			addActor(buttonRight);
		}
		
		@Override
		public void show() {
			// didHide removed the dialog from the stage, so it is added back on each show; close
			// is made visible again because hideClose may have hidden it on an earlier use.
			DialogManager.this.stage.addActor(this);
			close.setVisible(true);
			super.show();
		}
		
		@Override
		public float getDialogHeight() {
			return 0.4f;
		}
		
		/**
		 * Adapts a scene2d change event to ButtonClickListener, passing the owning dialog.
		 */
		private class ButtonClickListenerImpl extends ChangeListener{
			private final ButtonClickListener listener;
			
			public ButtonClickListenerImpl(ButtonClickListener listener){
				this.listener = listener;
			}
			
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				listener.onClick(AlertDialog.this);
			}
		}
	}
	
	public interface ButtonClickListener{
		public void onClick(AlertDialog dialog);
	}
}
