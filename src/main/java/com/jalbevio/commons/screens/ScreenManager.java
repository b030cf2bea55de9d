/*
 * Keeps one instance per registered screen class and a stack of ScreenGraphAction entries that
 * records navigation history, whose top is the current screen. changeScreen, pushScreen and
 * popScreen all funnel into graphAction, which edits the stack, asks the Transitioner to move
 * between screens, and then updates the navigation bar and back button. The manager also owns a
 * stage that draws the navigation bar above screens. setScreenHandler must be called first, since
 * it creates that stage and the transitioner, and screens must be registered before they can be
 * shown.
 */
package com.jalbevio.commons.screens;

import com.jalbevio.commons.Manager;
import com.jalbevio.commons.graphics.AppBatch;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.lang.reflect.InvocationTargetException;

/**
 * ScreenManager is responsible for managing the screens and transitions between them.
 * Address to the currently active screen can be asked whenever by calling getActiveScreen(). 
 * See Manager for details about initialization.
 */
public class ScreenManager extends Manager implements Localizable
{
	/**
	 * One history entry: the screen reached and the transition and duration used to reach it; -1
	 * is stored when no duration is given.
	 */
	public static class ScreenGraphAction {
		/**
		 * The used transition to this action.
		 */
		public Transition 		transition;
		public AbstractScreen  	screen;
		public float     		duration;	// in seconds

		public ScreenGraphAction(Class<? extends AbstractScreen> screen, Transition transition) {
			this(screen, transition, -1);
		}

		public ScreenGraphAction(Class<? extends AbstractScreen> screen, Transition transition, float duration) {
			// Resolves the class through the registry, so an unregistered class gives an entry
			// with a null screen.
			this( ScreenManager.getInstance().getScreen(screen), transition, duration );
		}

		public ScreenGraphAction(AbstractScreen screen, Transition transition) {
			this(screen, transition, -1);
		}

		public ScreenGraphAction(AbstractScreen screen, Transition transition, float duration) {
			this.screen = screen;
			this.transition  = transition;
			this.duration = duration;
		}
	}

	enum GraphActionType {
		CHANGE, PUSH, POP;
	}

	private static ScreenManager 			instance;
	private final ObjectMap<Class<? extends AbstractScreen>, AbstractScreen> screens = new ObjectMap<Class<? extends AbstractScreen>, AbstractScreen>();
	/**
	 * Bottom entry is the root screen and peek() is the current one; its size decides whether the
	 * back button shows.
	 */
	private final Array<ScreenGraphAction> graph = new Array<ScreenGraphAction>();

	private Game      		 screenHandler;
	private Transitioner transitioner;
	private Stage 		 stage;

	/**
	 * Returns the Singleton instance of ScreenManager.
	 * 
	 * @return Singleton instance of ScreenManager
	 */
	public static ScreenManager getInstance() {
		if(instance == null){
			instance = new ScreenManager();
		}
		return instance;
	}

	private ScreenManager() {
	}

	@SuppressWarnings("unchecked")
	private <T extends AbstractScreen> T graphAction(GraphActionType type, Class<T> screen, Transition transition, float duration){
		T theNewScreen = null;
		// A class that was never registered leaves theNewScreen null, so nothing below runs and
		// null is returned; a null class is a pop.
		if( screen != null ){
			theNewScreen = getScreen(screen);
		}
		if( theNewScreen != null || screen == null ){
			// Popping with one or zero entries exits the app instead, except on iOS, and leaves
			// the stack unchanged.
			if( type == GraphActionType.POP && graph.size <= 1 ){
				// If we are in the same screen, truly exit.
				if( Gdx.app.getType() != Application.ApplicationType.iOS ) Gdx.app.exit();
			}
			else {
				// If we still don't have any actions, fill with initial.
				if( graph.size == 0 ){
					// The very first action sets the screen directly with no transition.
					graph.add( new ScreenGraphAction( theNewScreen, transition, duration ));
					screenHandler.setScreen(theNewScreen);
				}
				else {
					final ScreenGraphAction head = graph.peek();

					switch( type ){
						case CHANGE:
							// leave it empty and add new action as initial
							graph.clear();
							graph.add( new ScreenGraphAction( theNewScreen, head.transition, duration) );
							transitioner.transition(head.screen, theNewScreen, transition, duration);
							break;
						case PUSH:
							graph.add( new ScreenGraphAction( theNewScreen, transition, duration) );
							transitioner.transition(head.screen, theNewScreen, transition, duration);
							break;
						case POP:
							// The popped entry still holds how its screen was reached; with no
							// transition given, that transition and duration are reused and true
							// is passed. Example: push B with swipeLeft and 0.5, then popScreen()
							// runs swipeLeft, 0.5, true back to the new top.
							graph.pop();
							transitioner.transition(head.screen, graph.peek().screen, 
									transition == null ? head.transition : transition, 
											transition == null ? head.duration : duration, 
													transition == null );
							break;
					}

				}
				// For a pop theNewScreen is null, so the screen now shown is read from the new top
				// of the stack.
				final AbstractScreen shownScreen = type == GraphActionType.POP ? graph.peek().screen : theNewScreen;
				if( shownScreen != null ){
					final Navigation nav = Navigation.getInstance();
					if( shownScreen.displaysNavigationBar() ) {
						nav.show();
						// Example: after a push the stack holds two entries, so the back button
						// shows; after a change or a pop back to the root it holds one and is
						// hidden.
						if( graph.size <= 1 ) nav.hideBackButton();
						else nav.showBackButton();
					}
					else {
						nav.hide();
					}
				}
			}
		}
		return theNewScreen;
	}

	private void layout(int width, int height){
		if( Navigation.getInstance().getNavigationBar() != null ){
			Navigation.getInstance().getNavigationBar().layout();
		}
	}

	/**
	 * A clumsy implementation of localization.
	 */
	private void notifLanguageChanged(Actor actor, Language lang){
		if( actor instanceof Localizable ) ((Localizable)actor).onLanguageChanged(lang);
		if( actor instanceof Group )
			for( Actor a : ((Group)actor).getChildren() )
				notifLanguageChanged(a, lang);
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractScreen> T changeScreen( final Class<T> clazz ){
		return changeScreen(clazz, Transition.swipeLeft);
	}

	public void disableInput() {
		// With a null processor no screen receives events; enableInput restores the active
		// screen's multiplexer.
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void dispose() {
		for( AbstractScreen s : screens.values() ){
			s.dispose();
		}
		stage.dispose();
	}

	public void enableInput() {
		if( getActiveScreen() != null ){
			Gdx.input.setInputProcessor( getActiveScreen().input );
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractScreen> T getActiveScreen(){
		// While a transition runs, the destination counts as active, so callers act on the screen
		// that is coming in.
		if( transitioner != null 
				&& transitioner.isTransitioning() 
				&& transitioner.to != null ) {
			return (T)transitioner.to;
		}
		return graph.size > 0 ? (T)graph.peek().screen : null;
	}

	public Array<ScreenGraphAction> getGraph(){
		return graph;
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractScreen> T getScreen(Class<T> clazz){
		return (T) screens.get(clazz);
	}

	public Stage getStage(){
		return stage;
	}

	@Override
	public void onLanguageChanged( Language lang) {
		for( AbstractScreen s : screens.values() ){
			s.onLanguageChanged(lang);
		}
		notifLanguageChanged(stage.getRoot(), lang);
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractScreen> T popScreen() {
		return popScreen(null);
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractScreen> T pushScreen( final Class<T> clazz ){
		return pushScreen(clazz, Transition.swipeLeft);
	}

	/**
	 * The checked class must have a public accessible parameterless constructor!
	 */
	@SuppressWarnings("unchecked")
	public <T extends AbstractScreen> T registerScreen( final Class<T> clazz ){
		AbstractScreen screen = getScreen(clazz);

		if( screen == null ){
			try {
				// Registering is idempotent; on a reflection failure the trace is printed, nothing
				// is stored and null is returned.
				screens.put(clazz, screen = clazz.getDeclaredConstructor().newInstance());
			}
			catch( InstantiationException e){
				e.printStackTrace();
			}
			catch( IllegalAccessException e){
				e.printStackTrace();
			}
			catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		return (T) screen;
	}

	@SafeVarargs
	public final void registerScreens(Class<? extends AbstractScreen>... screens){
		for( Class<? extends AbstractScreen> obj : screens ){
			registerScreen(obj);
		}
	}

	/**
	 * Registers a listener to monitor transitions.
	 */
	public void registerTransitionListener( TransitionListener listener ){
		// A listener added before setScreenHandler is silently dropped, because no transitioner
		// exists yet.
		if( transitioner != null )
			transitioner.addListener( listener );
	}

	// We use the stage to draw
	@Override
	public void render(float delta) {
		stage.act(delta);
		stage.draw();
	}

	// Delegate to stage.
	@Override
	public void resize(int width, int height) {
		if( stage != null ){
			stage.getRoot().setSize(width, height);
			// The culling area reaches half the size past each edge: for 800x600 it starts at
			// (-400,-300) and is 1600x1200.
			stage.getRoot().setCullingArea(new Rectangle(-width/2f, -height/2f, width*2f, height*2f));

			// Re-layout the navigation bar if present
			layout(width, height);
			stage.getViewport().update(width, height, true);
		}
	}

	/**
	 * Can be used to override screen transition.
	 */
	@SuppressWarnings("unchecked")
	public <T extends AbstractScreen> T setActiveScreen(final Class<T> screen ){
		// Switches screens with no animation and resets the history to one entry. Hooks run in the
		// order willHide, willShow, setScreen, didHide, didShow, then input goes to the new
		// screen.
		AbstractScreen newScreen = getScreen(screen);

		if( newScreen != null ){
			AbstractScreen oldScreen = (AbstractScreen)screenHandler.getScreen();
			if( oldScreen != null ) oldScreen.willHide();
			newScreen.willShow();
			
			screenHandler.setScreen( newScreen );

			graph.clear();
			graph.add( new ScreenGraphAction( newScreen, Transition.none, -1 ) );

			if( oldScreen != null ) oldScreen.didHide();
			newScreen.didShow();

			Gdx.input.setInputProcessor( newScreen.input );
		}
		return (T) newScreen;
	}

	public void setScreenHandler( Game game ) {
		screenHandler = game;
		// render, resize, dispose and setupStage all use this stage, so they depend on this call
		// having run.
		stage = new Stage( new ScreenViewport(), AppBatch.getInstance() );
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight() );

		transitioner = new Transitioner();
		transitioner.setScreenHandler( game );
	}

	/**
	 * Can be used to setup a screen beforehand.
	 */
	public <T extends AbstractScreen> void setupStage( final Class<T> clazz ){
		AbstractScreen scr = getScreen( clazz );
		if(scr != null){
			scr.setupStage();
			scr.layout();
		}
	}

	/**
	 * Internal method! Calls each Screen's setupStage and layout.
	 */
	public void setupStages(){
		// Every screen builds its actors at the current window size, then the navigation bar is
		// added to the manager's stage, so the bar must already be set in Navigation.
		int w = Gdx.graphics.getWidth();
		int h = Gdx.graphics.getHeight();

		for( AbstractScreen scr : screens.values() ){
			scr.setupStage();
			scr.layout(w, h);
		}

		// Finally set up the manager's own stage.
		setupStage();
		layout(w, h);
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractScreen> T changeScreen( final Class<T> clazz, final Transition transition ){
		return changeScreen(clazz, transition, -1);
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractScreen> T popScreen( final Transition transition ){
		return popScreen(transition, -1);
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractScreen> T pushScreen( final Class<T> clazz, final Transition transition ){
		return pushScreen(clazz, transition, -1);
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractScreen> T changeScreen( final Class<T> clazz, final Transition transition, float duration ){
		return graphAction( GraphActionType.CHANGE, clazz, transition, duration );
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractScreen> T popScreen(Transition transition, float duration) {
		return graphAction( GraphActionType.POP, null, transition, duration );
	}


	@SuppressWarnings("unchecked")
	public <T extends AbstractScreen> T pushScreen(final Class<T> clazz, Transition transition, float duration) {
		return graphAction( GraphActionType.PUSH, clazz, transition, duration );
	}

	private void setupStage(){
		// The same bar instance is added here, so it is drawn by this stage rather than by each
		// screen.
		stage.addActor( Navigation.getInstance().getNavigationBar() );
	}
}
