/*
 * Shows one in-house ad on a 480 by 720 stretched stage: close button, app-name image, icon,
 * screenshot, wrapped description and store button. show builds the layout with empty image
 * styles, then starts four threads that download the images through NetworkManager, decode them to
 * pixmaps off the render thread and post texture creation and the style swap back to it. Close and
 * back return to the dashboard; the store button also opens the ad's store link. Textures, font,
 * batch and stage belong to the screen and are freed in dispose, which ViolinTools calls when the
 * next ad replaces it.
 */
package com.alvanix.violintools.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.alvanix.violintools.ViolinTools;
import com.alvanix.violintools.network.NetworkManager;
import com.alvanix.violintools.tuanisads.TuanisAd;

public class AdScreen extends BaseScreen {

	private SpriteBatch batch;
	private ViolinTools main;
	private OrthographicCamera camera;
    /**
     * Stage and table are built in show rather than the constructor, so render and dispose expect
     * show to have run.
     */
    Stage stage;
    Table table;
    
    private Viewport viewport;
    private InputMultiplexer multiplexer;
    
    private ImageButton btnClose;
    private ImageButton imgName;
    private ImageButton imgIcon;
    private ImageButton imgScreenShot;
    private Label 		lblDescr;
    private ImageButton btnStore;

    /**
     * Supplies the description text and every URL used, read both in show and from the download
     * threads.
     */
    TuanisAd ad;
    // The downloaded images, freed with the screen.
    private final Array<Texture> textures = new Array<Texture>();

    
	public AdScreen(ViolinTools main, TuanisAd ad) {
		super(main);
		this.main = main;
		this.ad = ad;
		this.camera = new OrthographicCamera();
		// The 480 by 720 world matches the stage's viewport size set in show.
		this.camera.setToOrtho(false, 480.0F, 720.0F);
		this.batch = new SpriteBatch();
	}

	@Override
	public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.end();
		// The step is capped at 1/60 s, so after a 0.1 s stall actions advance by about 0.017 s
		// instead.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f));
        stage.draw();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// Handle back button
		Gdx.input.setCatchBackKey(true);
				
		this.multiplexer = new InputMultiplexer();
		// StretchViewport scales the fixed 480 by 720 layout to any window, distorting its aspect
		// ratio if needed.
		this.viewport = new StretchViewport(480.0F, 720.0F);
		this.stage = new Stage(viewport);
		
		// UI
		this.table = new Table();
		
        ImageButtonStyle ibs = new ImageButtonStyle();

        ibs.imageUp = this.main.getResourceManager()
        					   .getGuiSkin()
        					   .getDrawable("close_button");
        
        // The pressed drawable is set as imageOver, the image shown while the pointer is over the
        // button.
        ibs.imageOver = this.main.getResourceManager()
        		                 .getGuiSkin()
        						 .getDrawable("close_button_pressed");        

        this.btnClose = new ImageButton(ibs);

        ImageButtonStyle ibsStore = new ImageButtonStyle();
        // Starts with an empty style; the fourth download thread gives it images.
        this.btnStore = new ImageButton(ibsStore);
        
		// Single-cell rows span both columns so they line up with the icon and screenshot row, the
		// only row with two cells.
		this.table.row().expandX().colspan(2);
        this.table.add(this.btnClose).top().right().padRight(10).padTop(10);
        
        this.table.row().expandX().colspan(2);
        ImageButtonStyle ibsName = new ImageButtonStyle();
        this.imgName = new ImageButton(ibsName);
        this.table.add(this.imgName).top().center().padBottom(5).padTop(5);

        this.table.row().expandX();
        ImageButtonStyle ibsIcon = new ImageButtonStyle();
        this.imgIcon = new ImageButton(ibsIcon);
        // Both start on the same empty style object, but each loaded image sets a new style, so
        // the two never change together.
        this.imgScreenShot = new ImageButton(ibsIcon);
        this.table.add(this.imgIcon).bottom().center().padBottom(5).padTop(5);
        this.table.add(this.imgScreenShot).bottom().center().padBottom(5).padTop(5).padRight(5);
        
        this.table.row().expandX().colspan(2);
        // The font is loaded per screen and freed in dispose through the label's style.
        BitmapFont fFont = new BitmapFont(Gdx.files.internal("fonts/inapp.fnt"));
		fFont.setColor(Color.WHITE);
		LabelStyle lbs = new LabelStyle(fFont, Color.WHITE);
        this.lblDescr = new Label(this.ad.getDescription(), lbs);
        this.lblDescr.setWrap(true);
        // Wrapping within a 400-unit width keeps long text inside the 480-unit screen.
        this.table.add(this.lblDescr).bottom().center().padBottom(30).width(400);

        this.table.row().expandX().colspan(2);
        this.table.add(this.btnStore).bottom().center().padBottom(20);

        // The background is added before the table, so it is drawn beneath it.
        this.stage.addActor(new Image(this.main.getResourceManager().getGuiSkin().getDrawable("background_ad")));
		this.table.setFillParent(true);
		this.table.pack();
        this.stage.addActor(this.table);
        
		// Multiplexer
		this.multiplexer.addProcessor(this.stage);
		// The stage gets input first; the screen's own keyDown then sees keys such as back.
		this.multiplexer.addProcessor(this);
		Gdx.input.setInputProcessor(multiplexer);
		
		// Download textures and set actions
		this.loadTextures();
		this.setButtonActions();
		
		// Increment times played 
		this.main.incrementTimesPlayed();	
	}
	
	private void loadTextures() {
		
		// Each of the four threads blocks on its own download of up to about 10 seconds, so they
		// run side by side. A null result only logs, and the matching button keeps its empty
		// style.
		Thread t1 = new Thread(new Runnable() {public void run() {
	         			byte[] nameBytes = NetworkManager.downloadData(AdScreen.this.ad.getAppNameUrl());
	         			if (nameBytes == null) {
							Gdx.app.log("ViolinTools", "Problem getting app name image (null)");
	         			}
	         			else {
							Gdx.app.log("ViolinTools", "Finished screenshot app name: " + nameBytes.length);
	         				// The pixmap is decoded on this worker thread; the texture must be
	         				// created on the render thread, where the GL context lives, hence
	         				// postRunnable.
	         				final Pixmap pixmap = new Pixmap(nameBytes, 0, nameBytes.length);
	
	         				Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									Texture gdxTexture = AdScreen.this.toTexture(pixmap);
									gdxTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
									ImageButtonStyle ibs = new ImageButtonStyle();
			        				ibs.imageUp = new TextureRegionDrawable(new TextureRegion(gdxTexture));
			        				AdScreen.this.imgName.setStyle(ibs);
								}
	         				});
	         			}
					}});
		t1.start();

		
		Thread t2 = new Thread(new Runnable() {public void run() {
	         			byte[] screenshotBytes = NetworkManager.downloadData(AdScreen.this.ad.getScreenshot1());
						if (screenshotBytes == null) {
							Gdx.app.log("ViolinTools", "Problem getting screenshot (null)");
	         			}
	         			else {
							Gdx.app.log("ViolinTools", "Finished screenshot download: " + screenshotBytes.length);
	         				final Pixmap pixmap = new Pixmap(screenshotBytes, 0, screenshotBytes.length);
	
	         				Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									Texture gdxTexture = AdScreen.this.toTexture(pixmap);
									gdxTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
									ImageButtonStyle ibs = new ImageButtonStyle();
			        				ibs.imageUp = new TextureRegionDrawable(new TextureRegion(gdxTexture));
			        				AdScreen.this.imgScreenShot.setStyle(ibs);
								}
	         				});
	         			}
					}});
		t2.start();
        
        
		Thread t3 = new Thread(new Runnable() {public void run() {
	         			byte[] iconBytes = NetworkManager.downloadData(AdScreen.this.ad.getAppIconUrl());
	         			if (iconBytes == null) {
							Gdx.app.log("ViolinTools", "Problem getting icon (null)");
	         			}
	         			else {
							Gdx.app.log("ViolinTools", "Finished icon download: " + iconBytes.length);
 		         			final Pixmap pixmap = new Pixmap(iconBytes, 0, iconBytes.length);

 		         			Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									Texture gdxTexture = AdScreen.this.toTexture(pixmap);
									gdxTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			 						ImageButtonStyle ibs = new ImageButtonStyle();
			 						ibs.imageUp = new TextureRegionDrawable(new TextureRegion(gdxTexture));
			 						AdScreen.this.imgIcon.setStyle(ibs);
								}
							});
	         			}
					}});
		t3.start();
        

		// The store button needs both images; the two downloads run one after the other, so this
		// thread can take about 20 seconds, and if either is null neither image is used.
		Thread t4 = new Thread(new Runnable() {public void run() {
	         			byte[] storeBtnBytes = NetworkManager.downloadData(AdScreen.this.ad.getStoreButtonUrl());
	         			byte[] storeBtnPressedBytes = NetworkManager.downloadData(AdScreen.this.ad.getStoreButtonPressedUrl());
	         			if (storeBtnBytes == null || storeBtnPressedBytes == null) {
							Gdx.app.log("ViolinTools", "Problem getting store textures (null)");
	         			}
	         			else {
							Gdx.app.log("ViolinTools", "Finished store buttons downloads: " + storeBtnBytes.length + " - " + storeBtnPressedBytes.length);
	         				
		         			final Pixmap pixmap1 = new Pixmap(storeBtnBytes, 0, storeBtnBytes.length);
		         			final Pixmap pixmap2 = new Pixmap(storeBtnPressedBytes, 0, storeBtnPressedBytes.length);

		         			Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
 
									Texture gdxTexture1 = AdScreen.this.toTexture(pixmap1);
									Texture gdxTexture2 = AdScreen.this.toTexture(pixmap2);
									gdxTexture1.setFilter(TextureFilter.Linear, TextureFilter.Linear);
									gdxTexture2.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			 						ImageButtonStyle ibs = new ImageButtonStyle();
			 						ibs.imageUp = new TextureRegionDrawable(new TextureRegion(gdxTexture1));
			 						ibs.imageOver = new TextureRegionDrawable(new TextureRegion(gdxTexture2));
									Gdx.app.log("ViolinTools", "Done getting store textures");
			 						AdScreen.this.btnStore.setStyle(ibs);
								}
							});
	         			}
	         }});
		t4.start();
	}
	
	/**
	 * Makes a texture from a downloaded image on the render thread. The pixmap is freed, and the
	 * texture is kept to be freed with the screen.
	 */
	private Texture toTexture(Pixmap pixmap) {
		Texture texture = new Texture(pixmap);
		pixmap.dispose();
		this.textures.add(texture);
		return texture;
	}
	
	private void setButtonActions() {
		// Both buttons record a screen-view event with the platform handler before leaving for the
		// dashboard.
		this.btnClose.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AdScreen.this.main.platformHandler.trackScreenView("TuanisAd close");
				AdScreen.this.main.gotoDashboard();
			}
		});	
		
		this.btnStore.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				AdScreen.this.main.platformHandler.trackScreenView("TuanisAd click");
				// The store link opens first, then the screen switches, so returning to the app
				// lands on the dashboard.
				Gdx.net.openURI(AdScreen.this.ad.getStoreUrl());
				AdScreen.this.main.gotoDashboard();
			}
		});	
	}
	
	/**
	 * Frees what this screen made: the stage, batch, font and downloaded images. The screen is
	 * disposed when the next ad replaces it.
	 */
	@Override
	public void dispose() {
		this.stage.dispose();
		this.batch.dispose();
		// No field holds the font, so it is reached through the label's style.
		this.lblDescr.getStyle().font.dispose();
		for (Texture texture : this.textures)
			texture.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		// Back leads to the dashboard; returning false still reports the key as unhandled.
		if (keycode == Keys.BACK)
			this.main.gotoDashboard();
		return false;
	}
}
