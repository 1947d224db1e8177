/*
 * Ear-training screen: it plays one random violin note, then listens through the microphone and
 * judges whether the player answered with the same note. show() builds the UI, starts recording
 * and starts a YinAnalystThread. Pressing the button runs clickPlay, then generateAndPlayNote,
 * whose timer thread plays the note and then turns listening on. handleDetectedPitch, on the
 * analysis thread, splits recognized pitches into held notes in notesForEval; after enough silence
 * it calls evaluate, which scores the longest note, allows one retry and schedules the next round.
 * The round state is shared across the render, timer and analysis threads, and most scene changes
 * are posted with Gdx.app.postRunnable.
 */
package com.alvanix.violintools.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.alvanix.violintools.Utils;
import com.alvanix.violintools.ViolinTools;
import com.alvanix.violintools.sound.CoreSoundException;
import com.alvanix.violintools.sound.ISoundGenerator;
import com.alvanix.violintools.sound.MusicalNote;
import com.alvanix.violintools.sound_analysis.DetectedPitchHandler;
import com.alvanix.violintools.sound_analysis.NoteRecognizer;
import com.alvanix.violintools.sound_analysis.SoundException;
import com.alvanix.violintools.sound_analysis.Yin;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class EarTrainer extends BaseScreen {

	Skin skin;
	private Sprite fondo;

	TextButton btnPlay;
	
	CustomDialog explicacionDialog;

	Image modalBackground;
	
	Image correctImg;
	Image incorrectImg;
	
	Label lblMatch;
	Label lblWrong;
	Label lblMessage;
		
	/**
	 * Running totals of right and wrong answers, shown in lblMatch and lblWrong after each
	 * evaluation.
	 */
	int correct;
	int incorrect;
	/**
	 * Either 0 or 1: a wrong answer while it is 0 earns one more try on the same note.
	 */
	int retries;
	
	/**
	 * Name of the note played this round; it is also used as a skin region name and as a resource
	 * string key. When it is null, the next clickPlay generates a new note; otherwise it replays
	 * this one.
	 */
	String currentPlayingNote;
	
	boolean playing = false;
	/**
	 * Written by timer threads and read by the analysis thread; pitches are processed only while
	 * it is true.
	 */
	volatile boolean listening = false;
	/**
	 * Set once a recognized note has been heard since listening resumed; silence triggers
	 * evaluation only after that.
	 */
	boolean detection = false;

	/**
	 * String chosen by generateNote, 1 to 4, from G to E.
	 */
	int currentString;
	
	private Sprite nota;
	boolean showingResult = false;
	
	Table table;
		
	/**
	 * Seconds, in the pitch detector's time units, that must pass from the start of the current
	 * note before a silent frame triggers evaluation.
	 */
	final float SILENCE_DURATION_FOR_RESET = 1.5f;
	/**
	 * Loop condition of YinAnalystThread; it is cleared by pause, dispose and transitionToMain to
	 * end the thread.
	 */
	private volatile boolean isRunning = false;	
	/**
	 * When true, the next recognized note only starts timing and does not close a previous note.
	 */
	private boolean firstDetection = true;
	private float currentTime = 0.0f;
	private float currentFreq = 0.0f;
	/**
	 * Note currently being held, with "" meaning none; currentTime is when it began.
	 */
	String currentNote = "";
	
	/**
	 * One table per string, keyed by note name. generateNote reads only the keys, by index, so
	 * insertion order sets which index maps to which note.
	 */
	private ArrayMap<String,Float> notesFrequenciesG = new ArrayMap<String,Float>();
	private ArrayMap<String,Float> notesFrequenciesD = new ArrayMap<String,Float>();
	private ArrayMap<String,Float> notesFrequenciesA = new ArrayMap<String,Float>();
	private ArrayMap<String,Float> notesFrequenciesE = new ArrayMap<String,Float>();

	/**
	 * Held notes gathered while listening; a new list is made before each listening period, and
	 * the list is cleared on a retry.
	 */
	private Array<MusicalNote> notesForEval;

	private YinAnalystThread hilo;

	ISoundGenerator soundGenerator;
	
	public EarTrainer(ViolinTools _main) {
		super(_main);

		soundGenerator = _main.getSoundGenerator();

		setNotesFrequencies();
	}

	/**
	 * The G and D strings get seven semitones each (G3 to C4#, D4 to G4#), the A string gets seven
	 * (A4 to E5b) and the E string gets eight (E5 to B5). generateNote picks the string first, so
	 * each E-string note comes up with chance 1/32 and each other note with 1/28.
	 */
	void setNotesFrequencies() {
		
		//first string - G
		notesFrequenciesG.put("G3", 196.0f);
		notesFrequenciesG.put("G3#", 207.7f);
		
		notesFrequenciesG.put("A3", 220.0f);
		notesFrequenciesG.put("B3b", 233.1f);
		
		notesFrequenciesG.put("B3", 246.9f);
		notesFrequenciesG.put("C4", 261.6f);
		notesFrequenciesG.put("C4#", 277.2f);
		
		
		//second string - D
		notesFrequenciesD.put("D4", 293.7f);
		notesFrequenciesD.put("E4b", 311.1f);
		
		notesFrequenciesD.put("E4", 329.6f);
		notesFrequenciesD.put("F4", 349.2f);
		notesFrequenciesD.put("F4#", 370.0f);
		
		notesFrequenciesD.put("G4", 392.0f);
		notesFrequenciesD.put("G4#", 415.3f);
		
		
		//third string - A
		notesFrequenciesA.put("A4", 440.0f);
		notesFrequenciesA.put("B4b", 466.2f);
		
		notesFrequenciesA.put("B4", 493.9f);
		notesFrequenciesA.put("C5", 523.3f);
		notesFrequenciesA.put("C5#", 554.4f);
		
		notesFrequenciesA.put("D5", 587.3f);
		notesFrequenciesA.put("E5b", 622.3f);
		
		//fourth string - E
		notesFrequenciesE.put("E5", 659.3f);
		notesFrequenciesE.put("F5", 698.5f);
		notesFrequenciesE.put("F5#", 740.0f);
		
		notesFrequenciesE.put("G5", 784.0f);
		notesFrequenciesE.put("G5#", 830.6f);
		
		notesFrequenciesE.put("A5", 880.0f);
		notesFrequenciesE.put("B5b", 932.3f);
		
		notesFrequenciesE.put("B5", 987.8f);
	}
	
	/**
	 * Se enmcarga de dibujar la pantalla de JUEGO.
	 */
	@Override
	public void render (float delta) {
		
		Gdx.gl.glClearColor(BACKGROUND_COLOR.r, BACKGROUND_COLOR.g, BACKGROUND_COLOR.b, BACKGROUND_COLOR.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		
		batch.begin();
			fondo.draw(batch);
			
			if(showingResult) {
				nota.draw(batch);
			}
		batch.end();

		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Actions are advanced by at most 1/60 s per frame, so a 0.1 s frame still moves fades
		// forward by only about 0.0167 s.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1/60f));
		
		try{ stage.draw(); } catch (StringIndexOutOfBoundsException WeirdBugFromError) {  }		
		
	}

	/**
	 * Restarts recording and analysis. If recording cannot resume, the first failure asks for
	 * permission 1 and shows the restart dialog; the "restart_shown" preference keeps later
	 * failures silent.
	 */
	public void showRestart() {
		
		try {
			Yin.resumeRecording();
			
			Gdx.app.log("ViolinTools", "Recording? " + Yin.isRecording());
			hilo = new YinAnalystThread();
			hilo.start();
		} catch(IllegalStateException e) {
			Preferences prefs = Gdx.app.getPreferences(ViolinTools.class.getName());
			boolean shown = prefs.getBoolean("restart_shown", false);
			
			if(!shown) {
				main.platformHandler.trackScreenView("Restart app permission shown");
				main.getPlatformHandler().askPermission(1);
				
				prefs.putBoolean("restart_shown", true);
				prefs.flush();
				
				//Ultimo paso, mostrar el dialogo de RESTART
				CustomDialog restartDialog = new CustomDialog("Continue", skin, "pro-dialog").text(main.getResourceManager().getString("restart")).button("OK", new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						stage.getRoot().removeActor(modalBackground);
					}
				});
				restartDialog.setProportions(0.98f, 0.5f);			
				restartDialog.show(stage);
			}
		}
	}
	
	/**
	 * When OK is pressed, the modal background is removed and permission 2 is requested.
	 */
	public void showPermissionWarning() {
		
		//Mostrar el dialogo de permisos
		CustomDialog restartDialog = new CustomDialog("Continue", skin, "pro-dialog").text(main.getResourceManager().getString("permission")).button("OK", new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				stage.getRoot().removeActor(modalBackground);
				main.getPlatformHandler().askPermission(2);
			}
		});
		restartDialog.setProportions(0.98f, 0.5f);			
		restartDialog.show(stage);
	}

	
	/**
	 * Se invoca cada vez que se quiere levantar esta pantalla de juego.
	 */
	@Override
	public void show() {	
		// The round state and scores are reset each time the screen is shown, so a return visit
		// starts at 0 / 0.
		showingResult = false;
		
		Gdx.app.log("ViolinTools", "SHOW");
		
		correct = 0;
		incorrect = 0;
		
		firstDetection = true;
		
		
		//Catch the BACK key so this screen handles it
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(false);
		
		// This must be set before the thread starts, because its run loop exits as soon as
		// isRunning is false.
		isRunning = true;
		
		try {
			Yin.resumeRecording();
			hilo = new YinAnalystThread();
			hilo.start();
		} catch (IllegalStateException e) {
			// If recording cannot resume, no analysis thread is started here; only the permission
			// request is made.
			main.getPlatformHandler().askPermission(2);
		}
		
		//New SpriteBatch for the background
		batch = new SpriteBatch();

		//Common configuration for the new 2D camera and viewport
		camera = new OrthographicCamera();
		// Layout uses a fixed 480×720 virtual area stretched to the window, so the pixel positions
		// in showNoteSprite are in these units.
		viewport = new StretchViewport(480, 720, camera);

		multiplexer = new InputMultiplexer();
		
		//Resources
		skin = main.getResourceManager().getGuiSkin();
		
		fondo = new Sprite(skin.getRegion("background1"));
		fondo.setPosition(0, 0);
		
		modalBackground = new Image(skin.getDrawable("modalBackground"));
		
		correctImg = new Image(skin.getDrawable("correct"));
		incorrectImg = new Image(skin.getDrawable("wrong"));
		
		btnPlay = new TextButton(getString("start"), skin, "play");
				
		stage = new Stage(viewport);
		
		lblMatch = new Label("0", skin, "big_recorder");
		lblWrong = new Label("0", skin, "big_recorder");
		
		lblMessage = new Label("", skin, "mensajes");
		lblMessage.setFontScale(0.75f);
		
		//Build the main table
		table = new Table();
		table.align(Align.top);
		
		// The rows hold, in order: the correct and wrong icons, their counts, a message row that
		// takes the spare height, and the play button at the bottom.
		table.row().align(Align.top).padTop(100f).expandX();
		table.add(correctImg).align(Align.left).padLeft(20f);
		table.add(incorrectImg).align(Align.right).padRight(20f);
		
		table.row().align(Align.top).padBottom(20f).expandX();
		table.add(lblMatch).align(Align.left).padLeft(25);
		table.add(lblWrong).align(Align.right).padRight(25);
		
		table.row().align(Align.bottom).padTop(10f).padBottom(100f).expandX().expandY().colspan(2);
		table.add(lblMessage).align(Align.center);
		lblMessage.setAlignment(Align.center);
				
		table.row().align(Align.bottom).padBottom(50f).expandX().expandY().colspan(2);
		table.add(btnPlay);
		
		/**
		 * CONSTRUCTION OF THE DIALOGS AND LISTENERS
		 */
		buildDialogs();
		
		setButtonsActions();
		
		stage.addActor(table);
		table.addAction(Actions.fadeIn(0.01f));
		
		table.setFillParent(true);
		table.pack();
		
		fondo.setRegion(skin.getRegion("background1"));
		
		//Show the explanation dialog

		stage.addActor(modalBackground);
		explicacionDialog.show(stage);
		
		// The stage comes first, so UI widgets handle input before this screen does.
		multiplexer.addProcessor(stage);
		multiplexer.addProcessor(this);
		Gdx.input.setInputProcessor(multiplexer);
		
		//Increase the 'times played'
		main.incrementTimesPlayed();	
		
		Preferences prefs = Gdx.app.getPreferences(ViolinTools.class.getName());
		boolean permission = prefs.getBoolean("write", false);
		//Pedir permisos de escritura solo la primera vez
		if (!permission) {
			main.platformHandler.trackScreenView("Write permission asked");
			main.getPlatformHandler().askPermission(2);
			
			prefs.putBoolean("write", true);
			prefs.flush();
		}
	}	
	
	private void buildDialogs() {
		
		explicacionDialog = new CustomDialog(main.getResourceManager().getString("practice"), skin, "pro-dialog").text(main.getResourceManager().getString("eartrainer")).button("OK", new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				stage.getRoot().removeActor(modalBackground);
			}
		});
		explicacionDialog.setProportions(0.8f, 0.55f);			
	}
	
	
	/**
	 * MathUtils.random(a, b) and random(n) include both ends. For example, string 2 with index 4
	 * gives "F4#" from the D table. The default branch cannot be reached for results 1 to 4.
	 */
	String generateNote() throws Exception {
		
		currentString = MathUtils.random(1, 4);
		
		String nota = null;
		
		switch(currentString) {
			case 1:
				nota = notesFrequenciesG.getKeyAt(MathUtils.random(notesFrequenciesG.size - 1));
				break;
				
			case 2:
				nota = notesFrequenciesD.getKeyAt(MathUtils.random(notesFrequenciesD.size - 1));
				break;
				
			case 3:
				nota = notesFrequenciesA.getKeyAt(MathUtils.random(notesFrequenciesA.size - 1));
				break;
				
			case 4: 
				nota = notesFrequenciesE.getKeyAt(MathUtils.random(notesFrequenciesE.size - 1));
				break;

			default:
				throw new Exception("THIS IS IMPOSSIBLE");
		}
		
		return nota;
	}
	
	/**
	 * When replayNote is null, a new note is drawn and stored as currentPlayingNote; otherwise the
	 * given note is played again.
	 */
	void generateAndPlayNote(String replayNote) throws Exception {
		
		String notastr = replayNote;
		
		if(replayNote == null) { //Generar una nota nueva
			notastr = generateNote();
			currentPlayingNote = notastr;
		}
		
		final Array<MusicalNote> all_notes = new Array<MusicalNote>();
		// The single note is given duration 4.0 and start time 0.0, using the same argument order
		// that addNote uses.
		all_notes.add(new MusicalNote(0.0f, 4.0f, notastr, 0.0f));

		// Disabled while the note plays, so a second click cannot start an overlapping run. The
		// scene is changed only on the render thread; the timer posts its changes there.
		btnPlay.setDisabled(true);
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				
				// The timer thread runs the round: wait 0.5 s, render and play the audio, wait 4.5
				// s, show "your turn", fade it after 1 s, and wait 0.75 s more. Only then is the
				// button turned back on, now labelled replay, and listening enabled, about 6.75 s
				// after the click plus the rendering time.
				Utils.sleep(500L);
				
				String filename = main.getSoundGenerator().createAudio(all_notes, 60, "violintools");
				
				try {
					soundGenerator.startPlaying(filename);
					Gdx.app.log("ViolinTools", "Playing sound: " + filename);
				} catch (CoreSoundException e) {
					// If playback fails, the round still continues to the listening stage.
					Gdx.app.log("ViolinTools", "Shit, sound error");
				}
				
				Utils.sleep(4500L);
				
				Gdx.app.postRunnable(() -> {
					lblMessage.addAction(Actions.sequence(Actions.show(), Actions.fadeIn(0.1f)));
					lblMessage.setText(main.getResourceManager().getString("yourturn"));
				});
				
				Utils.sleep(1000L);
				
				Gdx.app.postRunnable(() -> lblMessage.addAction(Actions.sequence(Actions.fadeOut(1f), Actions.hide())));
				
				Utils.sleep(750L);
				
				Gdx.app.postRunnable(() -> {
					btnPlay.setText(main.getResourceManager().getString("replay"));
					btnPlay.setDisabled(false);
				});
				// A fresh list is allocated just before listening turns on, so the pitch handler
				// never sees a null list while listening is true. A note heard before a replay is
				// forgotten, so it is not judged as the answer.
				notesForEval = new Array<MusicalNote>();
				currentNote = "";
				firstDetection = true;
				detection = false;
				listening = true;
			}
		}, 0);
	}
	
	/**
	 * Listening is switched off first, so no pitch the microphone picks up during playback is
	 * collected. Any exception from generating or playing the note is dropped.
	 */
	void clickPlay() {
		listening = false;
		showingResult = false;
		lblMessage.setText("");
		lblMessage.setFontScale(0.75f);
		
		try {
			generateAndPlayNote(currentPlayingNote);
		} catch (Exception e) { }
	}
	
	void setButtonsActions() {
		btnPlay.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				// A disabled button still reports clicks to the listeners added to it.
				if (!btnPlay.isDisabled())
					clickPlay();
			}					
		});
	}
	
	/**
	 * If no thread was ever started, hilo is null and the interrupt is skipped by the catch.
	 */
	@Override
	public void dispose() {
		super.dispose();
		isRunning = false;
		
		try {
			hilo.interrupt();
		} catch(Exception e) {}
		
		Yin.stop();
	}
	
	
	@Override
	public void pause() {
		Gdx.app.log("ViolinTools", "PAUSE");
		super.pause();
		
		isRunning = false;
		
		try {
			hilo.interrupt();
		} catch(Exception e) {}
		
		Yin.stop();
	}
	
	@Override
	public void resume() {
		Gdx.app.log("ViolinTools", "RESUME");
		super.resume();
		
		isRunning = true;
		
		try {
			Yin.resumeRecording();
			
			hilo = new YinAnalystThread();
			hilo.start();
		} catch (IllegalStateException e) {	}
	}
	
	@Override
	public void transitionToMain() {
		playing = false;
		
		try { main.getResourceManager().getAudioManager().stopPlaying(); } catch (Exception e) { }
		try { main.getResourceManager().getAudioManager().stopRecording(); } catch (Exception e) { }
		
		try {
			hilo.interrupt();
		} catch(Exception e) {}
		
		Yin.stop();
		
		isRunning = false;
		
		super.transitionToMain();
	}
	
	
	/**
	 * Runs on the analysis thread. Segments shorter than 0.5 s are dropped, so a 0.4 s note is
	 * never judged. The message label is updated on the render thread.
	 */
	private void addNote(String strNote, float freq, float duration, float currTime) {
		
		if(duration < 0.50) {	return;	}
		
		Gdx.app.log("ViolinTools", "Nota agregada: " + strNote + " - " + duration);
		
		MusicalNote n = new MusicalNote(freq, duration, strNote, currTime);
		notesForEval.add(n);
		
		Gdx.app.postRunnable(() -> {
			try {
				lblMessage.setText(main.getResourceManager().getString(strNote));
				lblMessage.addAction(Actions.sequence(Actions.show(), Actions.fadeIn(0.1f)));
			} catch (Exception e) {}
		});
	}
		

	/**
	 * currentPlayingNote names the skin region to draw, so callers must run this before clearing
	 * it. render draws the sprite while showingResult is true.
	 */
	void showNoteSprite() {
		nota = new Sprite(skin.getRegion(currentPlayingNote));
		nota.setPosition(170, 90);
		showingResult = true;
	}
		
	/**
	 * The longest collected note is the answer, and on a tie the earlier note is kept because the
	 * comparison is strict. For example, A4 for 0.6 s and B4 for 1.2 s are judged as B4.
	 */
	void evaluate() {
		
		MusicalNote evalNote = null;
			
		for(MusicalNote note : notesForEval) {
			Gdx.app.log("ViolinTools", "Note in list: " + note.getOriginalNote());
			
			if(evalNote == null || note.getDuration() > evalNote.getDuration()) {
				evalNote = note;
			}
		}

		// With nothing collected, the round is reset so the button starts a new note; listening is
		// left as it is.
		if(evalNote == null) {
			Gdx.app.log("ViolinTools", "SUPER WEIRD CASE"); //No debería ocurrir nunca
			
			currentPlayingNote = null;
			currentNote = "";
			firstDetection = true;
			detection = false;
			
			Gdx.app.postRunnable(() -> btnPlay.setText(main.getResourceManager().getString("start")));
			retries = 0;
		}
			
		else { //Revisar la nota mas larga
			
			Gdx.app.log("ViolinTools", "Evaluando: " + evalNote.getOriginalNote() + " -- " + currentPlayingNote);
			
			// Correct: listening stops, and a timer shows "correct" with the note sprite. After
			// 2.5 s the round state is cleared, and 1 s later clickPlay starts a fresh note
			// because currentPlayingNote is null.
			if(evalNote.getOriginalNote().equals(currentPlayingNote)) {
				correct++;
				listening = false;
				
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						
						Gdx.app.postRunnable(() -> {
							lblMessage.addAction(Actions.sequence(Actions.show(), Actions.fadeIn(0.1f)));
							lblMessage.setText(main.getResourceManager().getString("correct"));
							showNoteSprite();
						});
						
						Utils.sleep(1000L);
					
						Gdx.app.postRunnable(() -> lblMessage.addAction(Actions.sequence(Actions.fadeOut(2.0f), Actions.hide())));
						
						Utils.sleep(1500L);
						
						currentPlayingNote = null;
						currentNote = "";
						
						firstDetection = true;
						detection = false;
						
						Gdx.app.postRunnable(() -> btnPlay.setText(main.getResourceManager().getString("start")));
						retries = 0;
						
						Utils.sleep(1000L);
						Gdx.app.postRunnable(() -> clickPlay());
					}
				}, 0);
			} 
			
			else {
				

				if(retries == 0) { //ENVIAR A REINTENTAR
					retries++;
					// Off at once, so a silent frame that comes before the timer runs does not
					// judge this attempt again.
					listening = false;
					
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							
							Gdx.app.postRunnable(() -> {
								lblMessage.addAction(Actions.sequence(Actions.show(), Actions.fadeIn(0.1f)));
								lblMessage.setText(main.getResourceManager().getString("tryagain"));
							});
							
							// currentPlayingNote is kept, so the same note is asked again, and a
							// replay button press plays it once more. Listening resumes 2.5 s
							// later with timing reset.
							notesForEval.clear();
							listening = false;
							detection = false;
							
							Utils.sleep(1000L);
							
							Gdx.app.postRunnable(() -> lblMessage.addAction(Actions.sequence(Actions.fadeOut(2.0f), Actions.hide())));
							
							Utils.sleep(1500L);
							
							firstDetection = true;
							listening = true;
							currentNote = "";
						}
					}, 0);
				}
				
				
				else {
					// Second wrong answer: after 1.5 s the right note name is shown in a smaller
					// font with its sprite, and the round is cleared in the same posted runnable,
					// after the sprite is made. Three seconds later a new note is played.
					incorrect++;
					retries = 0;
					listening = false;
					
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							
							Gdx.app.postRunnable(() -> {
								lblMessage.addAction(Actions.sequence(Actions.show(), Actions.fadeIn(0.1f)));
								lblMessage.setFontScale(0.75f);
								
								lblMessage.setText(main.getResourceManager().getString("incorrect"));
							});
							
							Utils.sleep(1500L);
							Gdx.app.postRunnable(() -> {
								lblMessage.setFontScale(0.5f);
								
								try {
									lblMessage.setText(main.getResourceManager().getString("correctnote") + ": " + main.getResourceManager().getString(currentPlayingNote));	
								} catch(Exception e) {
									lblMessage.setText(main.getResourceManager().getString("correctnote") + ":  -ERROR-");
								}
								
								showNoteSprite();
								
								currentPlayingNote = null;
								currentNote = "";
								
								detection = false;
								firstDetection = true;
								btnPlay.setText(main.getResourceManager().getString("start"));
							});
							
							Utils.sleep(3000L);
							Gdx.app.postRunnable(() -> clickPlay());
						}
					}, 0);
				}
			}
			
			// The score labels are refreshed after every evaluation that found a note, including
			// the retry case, where the counts do not change.
			Gdx.app.postRunnable(() -> {
				lblMatch.setText(""+correct);
				lblWrong.setText(""+incorrect);
			});
		}
	}
		
	
	/**
	 * The thread calls Yin.processStream repeatedly with itself as the pitch handler until
	 * isRunning is cleared. A SoundException is logged and the loop tries again.
	 */
	private class YinAnalystThread extends Thread implements DetectedPitchHandler {

		private Queue<Float> needleDegrees = new LinkedList<Float>();

		@Override
		public void run() {
			
			while (isRunning) {
				try {
					Yin.processStream(this);
				}
				catch (SoundException ex) {
					
					System.out.println("Error in YinAnalystThread.run: " + ex.getMessage());
					Gdx.app.log("ViolinTools", "Error in YinAnalystThread.run: " + ex.getMessage());
				}
			}
			
			super.run();
		}

		@Override
		public void handleDetectedPitch(float time, float pitch) {
			
			// A positive pitch that NoteRecognizer cannot match does nothing: it is counted
			// neither as a note nor as silence.
			if(pitch > 0 && isRunning && listening) {
				
				NoteRecognizer.ComparisonResult c = NoteRecognizer.identifyNote(pitch);
				
				//Hay una nota lo bastante cercana?
				if(c != null && c.note != null) {
					// Only a sound that is a note is judged when silence follows.
					detection = true;
					String strNote = c.note.getString(c.note.getCode()).replace(" ", "");
					
					//Mostrar el texto correspondiente a la nota detectada
					Gdx.app.postRunnable(() -> {
						try {
							lblMessage.setText(main.getResourceManager().getString(strNote));
							lblMessage.addAction(Actions.sequence(Actions.show(), Actions.fadeIn(0.1f)));
						} catch(Exception e) {}
					});
					
					//Si la nota detectada es igual a lo anterior, simplemente continuar
					if(!currentNote.equals(strNote)) {
						
						if(firstDetection) { //Caso especial cuando apenas se empieza a tocar
							firstDetection = false;
							currentTime = time;
							currentNote = strNote;
						}
						
						else {
							float duration = time - currentTime;
							if(duration > 0.25) {
								
								if(!currentNote.equals("")) {
	
									try {
										addNote(currentNote, 0.0f, duration, time); //La frecuencia no se usa
									} catch(Exception e) {}
								}
								
								currentTime = time;
								currentNote = strNote;
							}
						}
					}
				}
				
			}
			
			else if(listening) { //NO HAY MAS SONIDO
				
				// The time is measured from the start of the current note, not from when the sound
				// stopped. So a note begun at t=3.0 and released at 4.0 is judged at the first
				// silent frame after t=4.5, and a note held longer than 1.5 s is judged at the
				// first silent frame.
				float duration = time - currentTime;
				
				if(detection && duration > SILENCE_DURATION_FOR_RESET) {

					// The still-open note is added only when nothing has been collected yet; if
					// earlier notes exist, the last held note is left out of the judgement.
					if(notesForEval.size == 0 && !currentNote.equals("")) { //Agregar esta nota
						addNote(currentNote, 0.0f, duration, time);
					}
					
					Gdx.app.log("ViolinTools", "SILENCE DETECTED! " + time + " --- " + currentTime + " - " + duration);
					evaluate();
				}
			}
		}
	}
}
