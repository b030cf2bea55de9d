package com.jalbevio.commons.screens;

import com.jalbevio.commons.graphics.AppBatch;
import com.jalbevio.commons.graphics.Assets;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.LabelDrawLayer;
import com.jalbevio.commons.scene.SingleTouchInputProcessor;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.util.Debug;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import org.robovm.pods.Log;

/**
 * Base class for all screens. It provides a custom InputMultiplexer and handles preferred back button behavior.
 */
public abstract class AbstractScreen implements Screen, InputProcessor, Localizable, Transitioning
{

	protected LabelDrawLayer labelDrawLayer;

	public final Assets      assets = Assets.getInstance();
	public final Batch       batch;
	public final Stage       stage;
	public final InputMultiplexer     input;

	public AbstractScreen()
	{
		batch = AppBatch.getInstance();

		stage = new Stage( new ScreenViewport(), batch );
		resizeStage(Gdx.graphics.getWidth(), Gdx.graphics.getHeight() );

		// We'll just disable all transformations for actors.
		stage.getRoot().setTransform(false);

		// This is the input multiplexer which routes incoming events in a custom way.
		// First events go to the DialogManager's stage, then the NavigationBar stage, and finally to the screen stage.
		input = new InputMultiplexer(
				new SingleTouchInputProcessor(),
				DialogManager.getInstance().getStage(),
				ScreenManager.getInstance().getStage(),
				this,
				this.stage 
				);
	}

	/**
	 * A clumsy implementation of localization.
	 */
	private void notifLanguageChanged(Actor actor, Language lang){
		// Localizable actors are notified before their children, so a parent sees the new language
		// first.
		if( actor instanceof Localizable ) ((Localizable)actor).onLanguageChanged(lang);
		if( actor instanceof Group )
			for( Actor a : ((Group)actor).getChildren() )
				notifLanguageChanged(a, lang);
	}

	/**
	 * Small helper that sizes the stage root and widens its culling area.
	 */
	private void resizeStage(int width, int height){
		stage.getRoot().setSize(width, height);
		// The culling rectangle is twice the root size and centred on it, so actors partly or
		// fully off-screen by up to half a screen in any direction still draw; for a 800x600 root
		// it spans -400..1200 by -300..900.
		stage.getRoot().setCullingArea(new Rectangle(-width/2f, -height/2f, width*2f, height*2f));
	}

	public void addAction(Action action){
		stage.addAction(action);
	}
	public void addActor(Actor actor){
		stage.addActor(actor);
	}
	public void addActors(Actor... actors){
		for( Actor a : actors )
			stage.addActor(a);
	}

	/**
	 * The label layer is created lazily on the first label and added as a stage actor once; later
	 * labels reuse it.
	 */
	protected Label addLabel(Label label){
		if( labelDrawLayer == null ){
			addActor(labelDrawLayer = new LabelDrawLayer());
		}
		labelDrawLayer.addLabel( label );
		return label;
	}

	public void dispose(){
		stage.dispose();
	}

	/**
	 * @return false to make sure following screen's will get these events too.
	 */
	@Override
	public boolean keyDown(int keycode) {
		// Back and Escape only pop when the navigation bar exists and is touchable, so a disabled
		// bar also blocks back navigation.
		if( Navigation.getInstance().isInputEnabled() && ( keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE ) ){
			// If there is no dialog shown treat it as a back key press.
			if( !DialogManager.getInstance().isDialogShown() ) ScreenManager.getInstance().popScreen();
		}
		else if( Debug.isDebugMode() ){
			// L
			if( keycode == Input.Keys.L ) {
				// Debug L key re-lays out every screen actor, then the navigation bar itself and
				// its children, recursing through groups.
				layoutActors(stage.getActors());
				Navigation.getInstance().getNavigationBar().layout();
				layoutActors(Navigation.getInstance().getNavigationBar().getChildren());
				Debug.log("Refreshed layout!");
			}
			// D
			else if( keycode == Input.Keys.D ){
				// Toggles debug drawing on the whole root tree; the second argument applies it
				// recursively to all children.
				stage.getRoot().setDebug( !stage.getRoot().getDebug(), true);
				Navigation.getInstance().getNavigationBar().setDebug( !Navigation.getInstance().getNavigationBar().getDebug(), true);
				Debug.log("Debug drawing toggled!");
			}
			// I
			else if( keycode == Input.Keys.I ){
				Log.log("Screen size: %dx%d", Gdx.graphics.getWidth(), Gdx.graphics.getHeight() );
				Log.log("Density: %f", Gdx.graphics.getDensity() );
				long javaHeap = Gdx.app.getJavaHeap();
				long nativeHeap = Gdx.app.getNativeHeap();
				// Heap sizes are shown in megabytes by dividing bytes by 1024 twice; 3145728 bytes
				// prints as 3.00 MB.
				Log.log("Java Heap: %.2f MB (%d bytes)", javaHeap/1024f/1024f, javaHeap );
				Log.log("Native Heap: %.2f MB (%d bytes)", nativeHeap/1024f/1024f, nativeHeap );
			}

		}
		// Return false so that we can handle the back(ESCAPE) button and then return to the screen when there is no dialog shown.
		// Without this the input multiplexer will stop when handled (true returned).
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	/**
	 * By overriding this method it is possible to layout custom widgets which are added directly to the screen.
	 * This method is called whenever screen is added or the screen size changes. Default implementation does nothing.
	 */
	public void layout(int width, int height){
	}

	public void layout(){
		layout(Gdx.graphics.getWidth(), Gdx.graphics.getHeight() );
	}

	/**
	 * Children are laid out before their parent group, depth first; a Group that is also a Layout
	 * is laid out after its children.
	 */
	protected void layoutActors( Array<Actor> actors )
	{
		for( Actor a : actors ){
			if( a instanceof Group ) layoutActors( ((Group)a).getChildren() );
			if( a instanceof Layout ) ((Layout)a).layout();
		}
	}

	@Override
	public void onLanguageChanged(Language lang) {
		notifLanguageChanged(stage.getRoot(), lang);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	protected Label removeLabel(Label label){
		if( labelDrawLayer != null ) labelDrawLayer.removeLabel( label );
		return label;
	}

	public void willShow(){
		// Moves the label layer above actors added after it, so labels draw on top when the screen
		// appears.
		if( labelDrawLayer != null ) labelDrawLayer.toFront();
	};
	public void didShow(){};
	public void willHide(){};
	public void didHide(){};

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void show() {
	}

	@Override
	public void hide(){
	}

	//
	// InputProcessor
	//

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float x, float y) {
		return false;
	}

	/**
	 * Called when screen is being shown and needs to setup actors.
	 */
	public abstract void setupStage(); 

	// We use the stage to draw
	@Override
	public void render(float delta) {
		// While a dialog is shown the screen's actions are frozen but it is still drawn, so the
		// dialog appears over a static scene.
		if( !DialogManager.getInstance().isDialogShown() ) stage.act(delta);
		stage.draw();
	}

	// Delegate to stage.
	@Override
	public void resize(int width, int height) {
		if( stage != null ){
			// Root size and culling area are reset before actors re-layout, since layouts read the
			// root's new size.
			resizeStage(width, height);
			layoutActors(stage.getActors());
			layout(width, height);

			// The viewport is updated after layout with centring on, so the camera origin matches
			// the new root size before the next draw.
			stage.getViewport().update(width, height, true);
		}
	}
	//
	// Transitioning
	//

	/**
	 * Return true if transition should display a banner when transitioning to this screen.
	 */
	public boolean hasBannerAd(){
		return false;
	}

	/**
	 * True if this screen uses a navigationbar.
	 */
	public boolean displaysNavigationBar(){
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}


	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public String toString(){
		return getClass().getName();
	}
}
