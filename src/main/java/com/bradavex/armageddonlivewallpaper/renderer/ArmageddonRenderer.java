/*
 * Drives a libGDX 3D live-wallpaper scene. A camera drifts on a sine path past textured rocks,
 * glowing halos, a planet, a rotating backdrop, an optional tunnel mesh and a stream of
 * point-sprite particles. Settings arrive through SharedPreferences: onSharedPreferenceChanged
 * turns stored indices into texture numbers and speed values, and render applies any pending
 * texture swap after it finishes drawing a frame. create must run prefs, shaders, textures, models
 * and particles in that order, because each step reads fields the one before it fills. The load
 * flag blocks render, resize and touch input while resources are missing or being rebuilt, and
 * resume can pick random scene settings by writing preferences back.
 */
package com.bradavex.armageddonlivewallpaper.renderer;

import android.content.SharedPreferences;
import android.hardware.Sensor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidInputLibGDX;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleController;
import com.badlogic.gdx.graphics.g3d.particles.ParticleShader;
import com.badlogic.gdx.graphics.g3d.particles.batches.PointSpriteParticleBatch;
import com.badlogic.gdx.graphics.g3d.particles.emitters.RegularEmitter;
import com.badlogic.gdx.graphics.g3d.particles.influencers.ColorInfluencer;
import com.badlogic.gdx.graphics.g3d.particles.influencers.DynamicsInfluencer;
import com.badlogic.gdx.graphics.g3d.particles.influencers.DynamicsModifier;
import com.badlogic.gdx.graphics.g3d.particles.influencers.RegionInfluencer;
import com.badlogic.gdx.graphics.g3d.particles.influencers.ScaleInfluencer;
import com.badlogic.gdx.graphics.g3d.particles.influencers.SpawnInfluencer;
import com.badlogic.gdx.graphics.g3d.particles.renderers.PointSpriteRenderer;
import com.badlogic.gdx.graphics.g3d.particles.values.RectangleSpawnShapeValue;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Sphere;
import com.badlogic.gdx.utils.UBJsonReader;
import com.bradavex.armageddonlivewallpaper.BaseRenderer;
import com.bradavex.armageddonlivewallpaper.BaseWallpaper;

import java.io.InputStream;

/**
 * Acts as the input processor and the preference-change listener for itself: create passes it to
 * Gdx.input.setInputProcessor, and the constructor registers it with the preferences.
 */
public class ArmageddonRenderer extends BaseRenderer {
	private static final int maxWH=1000;

	/**
	 * False during create, during loadTextures and loadObjects, during resume and after dispose.
	 * render, resize, touchDown and touchDragged do nothing while it is false.
	 */
	private boolean load = false;
	
	/**
	 * Set true in create and not cleared anywhere shown. It picks which fallback string, 20 or 1,
	 * is parsed for the frame setting.
	 */
	private boolean tab = false;
	/**
	 * Holds the parsed battery_pref code, which is not a frame rate. setFPS turns it into one; for
	 * example, 25 becomes 50 frames per second.
	 */
	private long FPS=25;
	
	private ModelInstance backInstance,asteroidBigInstance,asteroidS1Instance,asteroidS2Instance,asteroidS3Instance,asteroidS4Instance,asteroidS5Instance,asteroidS6Instance;
	private ModelInstance haloBigInstance,haloS1Instance,haloS2Instance,haloS3Instance,haloS4Instance,haloS5Instance,haloS6Instance,planetInstance;
	private ModelInstance tunelInstance,planetHaloInstance;
	private Model model;
	private AsteroidShader asteroidShader;
	private StaticShader staticShader = null;
	private StaticAlphaShader staticAlphaShader;
	private HaloShader haloShader;
	private TunelShader tunelShader;

	private Material materialBack,materialAster,materialHalo,materialPlanet,materialPlanetHalo,materialTunel;
	
	// textures
	private int asteroidTextureNr,haloTextureNr,backTextureNr,planetTextureNr,tunelTextureNr;
	/**
	 * The live GPU textures. loadTextures disposes each one before replacing it, and the materials
	 * built in loadObjects refer to whichever objects exist when they are built.
	 */
	private Texture asteroidTexture=null,haloTexture=null,backTexture=null,planetTexture=null,tunelTexture=null,planetAlphaTexture = null;
	
	//Particles
	private PointSpriteParticleBatch pointBatch;
	/**
	 * Owns the emitter and influencers for the particle stream. It writes into pointBatch, which
	 * render then submits to the model batch.
	 */
	private ParticleController particleController;
	private Texture particleTexture = null;
	private int particleTextureNr,planetAlphaTextureNr;

	
	private CameraInputController inputController;
	public CameraInputController camController;
	public boolean loading;
	
	/**
	 * Seconds since the last frame, after render clamps it. The starting value of 1 is overwritten
	 * before it is first used.
	 */
	private float delta = 1;
	/**
	 * The frame rate last chosen by setFPS. resume passes it to BaseWallpaper again so the rate is
	 * restored after a pause.
	 */
	private float fps;
	private SharedPreferences mPrefs;
	private int pref=0;
	
	// 3D moving objects
	private Vector3 as0Pos,as1Pos,as2Pos,as3Pos,as4Pos,as5Pos,as6Pos,h1Pos,h2Pos,h3Pos,h4Pos,h5Pos,h6Pos;
	private long t;
	float timer;
	/**
	 * Background rotation about Y, in degrees. It advances a fixed 0.04 per frame, so its speed
	 * follows the frame rate rather than delta.
	 */
	private float angle = 0;
	/**
	 * time2 is the phase of the camera path and the rock oscillation. It grows by delta times
	 * camSpeed.
	 */
	private float time=0,time2=0;
	final Vector3 tmp = new Vector3();
	
	private float touchStartX=0,touchStartY=0;
	public ModelBatch modelBatch;
	public Environment environment;
	
	//effect
	float dxx = 0,dyy = 0, speed = 0, distance = 25;
	float centerX=0;
	float centerY=0;
	float centerZ=0;
	private final Matrix4 mat4tmp = new Matrix4();
	private final Matrix3 mat3tmp = new Matrix3();
	Vector3 click = new Vector3();
	Sphere sph = new Sphere(new Vector3(),2);
	private int axi=0;
	/**
	 * create and resize point axT2 and ayT2 at the twenty-slot tables axT and ayT, in one order or
	 * the other depending on screen rotation. They are aliases, not copies, so a write through
	 * either name changes the shared array.
	 */
	float[] axT2,ayT2;
	float[] axT = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	float[] ayT = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	/**
	 * Sign multipliers of 1 or -1, set together with the table aliasing for each rotation.
	 */
	private float xadM=1;
	private float yadM=1;
	private boolean accON = false;
	private float dx,dy;
	private float ax,axd,ay,ayd;
	
	private int orient;
	private boolean updateAll = false;
	final Vector3 camPosTmp = new Vector3();
	final Vector3 start = new Vector3();
	final Vector3 end = new Vector3();
	
	private boolean planeON;
	private Texture planeTex;
	private ModelInstance plane;
	private boolean shipsON;
	private int planeTexNr;
	private boolean animLR,animUD,updateTex=false;
	private float dxc,dyc,density;
	
	private PerspectiveCamera cam;
	
	int touchCount = 0;
	long touchTime = 0;
	private float dyaw,dpitch;
	
	FPSLogger logger = new FPSLogger();
	//gyro
	private boolean orientGyro = true;//is gyro horizontal? default here=true
	private float orientGyroSignX = 1;//sign for orientation of gyro for pitch
	private float orientGyroSignY = 1;//sign for orientation of gyro for yaw
	/**
	 * pitch and yaw are camera offsets from the gyroscope; render adds to them and lets them decay
	 * toward zero. gyroSpeed scales each gyroscope delta and is set by setGyroSpeed.
	 */
	private float pitch,yaw,gyroSpeed;
	private boolean gyroON = false;
	Quaternion qMove = new Quaternion();
	
	/**
	 * Registers for preference changes at construction time; dispose unregisters.
	 */
	public ArmageddonRenderer(SharedPreferences s){
		super();
		mPrefs = s;
		s.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void create () {
		// Must be set before the onSharedPreferenceChanged call below, because that call uses it
		// to pick the frame-setting fallback.
		tab = true;
		density = Gdx.graphics.getDensity();
		//set camera control
		dxc = 13*density;
		dyc = 13*density;
		/* -------- MODEL BATCH ---------- */
        modelBatch = new ModelBatch(null,null,new RenderableSorterLW());

		/* ----------- ENVIRONMENT --------- */
		environment = new Environment();
		
		// render overwrites the camera's position and orientation every frame. From this setup
		// only near, far and the field of view carry over.
		cam = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		cam.position.set(600, 50, 50);
		cam.lookAt(-100, 0, -50);
		cam.near = 0.1f;
		cam.far = 50000f;
		cam.rotate(cam.direction, 30);
		cam.update();
		
		// A null key makes onSharedPreferenceChanged read every setting. That fills the texture
		// numbers, speeds and gyro state the loading steps below depend on.
		onSharedPreferenceChanged(mPrefs, null);
		
		// The touch handlers all return false, so events passed to this processor are never
		// consumed.
		Gdx.input.setInputProcessor(this);
		//set FOV
		if (Gdx.graphics.getWidth()<Gdx.graphics.getHeight()) cam.fieldOfView = 87;
		else cam.fieldOfView = 67;

		orient = 0;

		// Defaults for an unrotated screen. They stay in place when getRotation returns anything
		// other than 0, 90, 180 or 270.
		axT2=axT;
		ayT2=ayT;
		xadM=1;
		yadM=1;
		Input.Orientation o = Gdx.input.getNativeOrientation();
		int x =Gdx.input.getRotation();
		// Native orientation plus the current rotation decide the aliasing and the signs. For
		// example, a natively portrait device turned 90 degrees gets axT2=ayT, ayT2=axT, xadM=-1
		// and yadM=1.
		if (o == Input.Orientation.Portrait) {
			if (x==0){
				axT2=axT;
				ayT2=ayT;
				xadM=1;
				yadM=1;
			}else if (x==180){
				axT2=axT;
				ayT2=ayT;
				xadM=-1;
				yadM=-1;
			}else if (x==90){
				axT2=ayT;
				ayT2=axT;
				xadM=-1;
				yadM=1;
			}else if (x==270){
				axT2=ayT;
				ayT2=axT;
				xadM=1;
				yadM=-1;
			}
			
		}else if (o == Input.Orientation.Landscape) {
			if (x==0){
				axT2=ayT;
				ayT2=axT;
				xadM=-1;
				yadM=1;
			}else if (x==180){
				axT2=ayT;
				ayT2=axT;
				xadM=1;
				yadM=-1;
			}else if (x==90){
				axT2=axT;
				ayT2=ayT;
				xadM=-1;
				yadM=-1;
			}else if (x==270){
				axT2=axT;
				ayT2=ayT;
				xadM=1;
				yadM=1;
			}
		}
		//gyro options
		if (o == Input.Orientation.Portrait) {
			// Natively portrait and natively landscape devices get the same gyro settings.
			// Rotation 0 or 180 keeps orientGyro true, with both signs -1 or both +1; 90 or 270
			// sets it false and gives the signs opposite values. Any other rotation leaves the
			// earlier values, starting from the field defaults.
			if (x == 0){
				orientGyro = true;
				orientGyroSignX = -1f;
				orientGyroSignY = -1f;
			} else if (x == 180){
				orientGyro = true;
				orientGyroSignX = 1f;
				orientGyroSignY = 1f;
			} else if (x == 90){
				orientGyro = false;
				orientGyroSignX = -1f;
				orientGyroSignY = 1f;
			} else if (x == 270){
				orientGyro = false;
				orientGyroSignX = 1f;
				orientGyroSignY = -1f;
			}
		} else if (o == Input.Orientation.Landscape) {
			if (x == 0){
				orientGyro = true;
				orientGyroSignX = -1f;
				orientGyroSignY = -1f;
			} else if (x == 180){
				orientGyro = true;
				orientGyroSignX = 1f;
				orientGyroSignY = 1f;
			} else if (x == 90){
				orientGyro = false;
				orientGyroSignX = -1f;
				orientGyroSignY = 1f;
			} else if (x == 270){
				orientGyro = false;
				orientGyroSignX = 1f;
				orientGyroSignY = -1f;
			}
		}
		//-----------------
		ShaderProgram.pedantic = false;
        // All five shaders share one Renderable template that carries the environment, and differ
        // by their second argument, 0 to 4. Each is initialised here, before render can use it.
        Renderable heightMapRenderable = new Renderable();
        heightMapRenderable.environment = environment;
		asteroidShader = new AsteroidShader(heightMapRenderable,0);
		asteroidShader.init();
        staticShader = new StaticShader(heightMapRenderable,1);
        staticShader.init();
        staticAlphaShader = new StaticAlphaShader(heightMapRenderable,2);
        staticAlphaShader.init();
        tunelShader = new TunelShader(heightMapRenderable,3);
        tunelShader.init();
        haloShader = new HaloShader(heightMapRenderable,4);
        haloShader.init();
		// The texture numbers were just filled from preferences. The shown setters never assign
		// the halo, particle, tunnel and planet-alpha numbers, so they still hold 0 here, pass the
		// >=0 test, and those four textures are loaded once.
		loadTextures(asteroidTextureNr,haloTextureNr,backTextureNr,planetTextureNr,particleTextureNr,tunelTextureNr,planetAlphaTextureNr);
		// -1 marks a slot as loaded. A later preference change sets only the affected slot to a
		// non-negative number, so render reloads only that texture. Example: planet_pref becoming
		// 2 sets planetTextureNr to 10 while every other slot stays -1.
		asteroidTextureNr=-1;
		haloTextureNr=-1;
		backTextureNr=-1;
		planetTextureNr=-1;
		particleTextureNr=-1;
		tunelTextureNr = -1;
		planetAlphaTextureNr=-1;
		// Must follow loadTextures, because the materials built there capture the texture objects
		// that exist at that moment.
		loadObjects();
		// Needs particleTexture and cam already set, since the point batch is bound to both.
		createParticles();
		Gdx.gl.glClearColor(0, 0, 0, 1);
		// Only from here can render draw; every instance, shader and batch it touches now exists.
		load = true;
	}
	
	@Override
	public void dispose () {
		// Stops render and touch handling before any resource is released.
		load=false;
		// Any exception ends the method and is printed. Releases after the failing step are not run.
		try{
			
		// Unregisters first so that no change callback arrives while textures are being freed.
		mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		mPrefs=null;

		((KtxTextureData)asteroidTexture.getTextureData()).dispose();
		((KtxTextureData)haloTexture.getTextureData()).dispose();
		((KtxTextureData)backTexture.getTextureData()).dispose();
		((KtxTextureData)planetTexture.getTextureData()).dispose();
		asteroidTexture.dispose();
		haloTexture.dispose();
		backTexture.dispose();
		planetTexture.dispose();
        particleTexture.dispose();
        tunelTexture.dispose();
		planetAlphaTexture.dispose();
		asteroidTexture=null;
		haloTexture=null;
		backTexture=null;
		planetTexture=null;
        particleTexture=null;
        tunelTexture=null;
        planetAlphaTexture=null;
        
        pointBatch=null;

		modelBatch.dispose();
		model.dispose();
		asteroidShader.dispose();
		staticShader.dispose();
		staticAlphaShader.dispose();
		tunelShader.dispose();
		haloShader.dispose();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void resize (int width, int height) {
		// Ignores resize calls that come before create has finished or after dispose.
		if (load){
			cam.viewportHeight=height;
			cam.viewportWidth=width;
			// Resets to the unrotated defaults, then repeats create's rotation mapping, since a
			// resize can come with a new screen rotation.
			orient = 0;
			axT2=axT;
			ayT2=ayT;
			xadM=1;
			yadM=1;
			// A screen taller than wide gets an 87 degree vertical field of view; any other gets
			// 67.
			if (Gdx.graphics.getWidth()<Gdx.graphics.getHeight()) cam.fieldOfView = 87;
			else cam.fieldOfView = 67;
			
			Input.Orientation o = Gdx.input.getNativeOrientation();
			int x =Gdx.input.getRotation();
			if (o == Input.Orientation.Portrait) {
				if (x==0){
					axT2=axT;
					ayT2=ayT;
					xadM=1;
					yadM=1;
				}else if (x==180){
					axT2=axT;
					ayT2=ayT;
					xadM=-1;
					yadM=-1;
				}else if (x==90){
					axT2=ayT;
					ayT2=axT;
					xadM=-1;
					yadM=1;
				}else if (x==270){
					axT2=ayT;
					ayT2=axT;
					xadM=1;
					yadM=-1;
				}
				
			}else if (o == Input.Orientation.Landscape) {
				if (x==0){
					axT2=ayT;
					ayT2=axT;
					xadM=-1;
					yadM=1;
				}else if (x==180){
					axT2=ayT;
					ayT2=axT;
					xadM=1;
					yadM=-1;
				}else if (x==90){
					axT2=axT;
					ayT2=ayT;
					xadM=-1;
					yadM=-1;
				}else if (x==270){
					axT2=axT;
					ayT2=ayT;
					xadM=1;
					yadM=1;
				}
			}
			//gyro options
			if (o == Input.Orientation.Portrait) {
				if (x == 0){
					orientGyro = true;
					orientGyroSignX = -1f;
					orientGyroSignY = -1f;
				} else if (x == 180){
					orientGyro = true;
					orientGyroSignX = 1f;
					orientGyroSignY = 1f;
				} else if (x == 90){
					orientGyro = false;
					orientGyroSignX = -1f;
					orientGyroSignY = 1f;
				} else if (x == 270){
					orientGyro = false;
					orientGyroSignX = 1f;
					orientGyroSignY = -1f;
				}
			} else if (o == Input.Orientation.Landscape) {
				if (x == 0){
					orientGyro = true;
					orientGyroSignX = -1f;
					orientGyroSignY = -1f;
				} else if (x == 180){
					orientGyro = true;
					orientGyroSignX = 1f;
					orientGyroSignY = 1f;
				} else if (x == 90){
					orientGyro = false;
					orientGyroSignX = -1f;
					orientGyroSignY = 1f;
				} else if (x == 270){
					orientGyro = false;
					orientGyroSignX = 1f;
					orientGyroSignY = -1f;
				}
			}
		}
	}
	
	@Override
	public void resume() {
		// Keeps rendering off while preferences may be rewritten below.
		load=false;
		
		BaseWallpaper.setFPS(fps);
		// Random scene rotation happens only on resume, and only once randCount milliseconds have
		// passed since randTimer. With the default random_count_pref of 1800 that is 1,800,000 ms,
		// or 30 minutes.
		if (randPlanet || randBack || randAsteroids){
			if(System.currentTimeMillis()>=randTimer+randCount){

				SharedPreferences.Editor e = mPrefs.edit();
				// Restarts the interval before writing, so the next random pick waits another full
				// period.
				randTimer = System.currentTimeMillis();
				int rand;
				if (randPlanet){
					// MathUtils.random(6) returns 0 to 6 inclusive, and the loop draws again until
					// the value differs from the previous pick. lastrandPlanet starts at 0, so the
					// first planet pick is never 0.
					do rand = MathUtils.random(6); while (lastrandPlanet == rand);
					e.putString("planet_pref", String.valueOf(rand));
					lastrandPlanet = rand;
				}
				if (randBack){
					do rand = MathUtils.random(6); while (lastrandBack == rand);
					e.putString("back_pref", String.valueOf(rand));
					lastrandBack = rand;
				}
				if (randAsteroids){
					// Asteroid sets use five indices, 0 to 4.
					do rand = MathUtils.random(4); while (lastrandAster == rand);
					e.putString("aster_pref", String.valueOf(rand));
					lastrandAster = rand;
				}

				// commit writes the values and notifies the registered listener. Its per-key
				// branches convert the new indices to texture numbers and set updateTex.
				e.commit();
			}
		}
		load=true;
		pref=-1;
	}
	
	@Override
	public void render () {
		if (load){
			/* ----------- C L E A R ---------*/
			Gdx.gl.glClearColor(0, 0, 0, 1);
			// Clears depth as well as color so that depth values from the last frame cannot hide
			// this frame's geometry.
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
			
			/* ----------- D E L T A ---------- */
			delta = Gdx.graphics.getRawDeltaTime();
			// Keeps delta at 0.0001 s or more, and treats any gap over 0.1 s as zero so the camera
			// does not jump after a stall.
			delta = Math.max(delta,0.0001f);
			if (delta > 0.1f) delta = 0;
			
			//rotate objects
			angle += 0.04f;if (angle>360) angle-=360;
			// Example: at camSpeed 0.2, time2 gains 0.2 per second, so one full 2π sine cycle
			// takes about 31 seconds at any frame rate.
			time2 += delta*camSpeed;
			
			// Gyro input is used only when the setting is on and the input backend reports a
			// gyroscope. The cast requires the Android backend.
			if (gyroON && ((AndroidInputLibGDX) Gdx.input).gyroscopeAvailable) {
				Quaternion q = ((AndroidInputLibGDX) Gdx.input).getGyroscopeDeltaQuaternion();
				//pitch
				dpitch = q.getPitch();
				// Deltas below 0.01 count as noise. Larger ones are scaled by gyroSpeed and
				// subtracted from the running angle.
				if (Math.abs(dpitch)<0.01f) dpitch = 0;
				else pitch -= dpitch * gyroSpeed;
				// The running angle loses 1% per frame and snaps to zero below 0.01, so the view
				// eases back. A pitch of 1 drops to about 0.37 after 100 still frames.
				if (Math.abs(pitch)<0.01f) pitch = 0;
				else pitch *= 0.99f;
				//yaw
				dyaw = q.getYaw();
				if (Math.abs(dyaw)<0.01f) dyaw = 0;
				else yaw -= dyaw * gyroSpeed;
				if (Math.abs(yaw)<0.01f) yaw = 0;
				else yaw *= 0.99f;
			}
			
			// s and c swing between -300 and 300 and drive the rock and halo oscillation. wave is
			// a ±50 bob running four times faster.
			float sn = (float) (Math.sin ( time2 ));
			float cs = (float) (Math.cos ( time2 ));
			float s = sn*300;
			float c = cs*300;
			float wave = (float) (Math.sin ( time2*4 ))*50;
			// Tilts the camera slightly about the X axis through the origin. The position is
			// overwritten on the next lines, so only the change to direction and up carries over.
			cam.rotateAround(zero, Vector3.X, cs*0.5f - 0.5f*sn);
			// radius runs from -200 to 600 as cs goes from -1 to 1. At time2=0 it is 600, which
			// puts the camera near x=101, y=-99, z=-699 before the wave push.
			float radius = 400*cs + 200;
			// Adds 0 to 2 units of random jitter to each coordinate every frame, which gives a
			// slight shake.
			cam.position.set((MathUtils.random()*2f+100f)+sn*radius, (MathUtils.random()*2f-100f)+wave, (MathUtils.random()*2f-100f)-radius*cs);
			
			// Moves the camera up to 50 units forward or back along its view direction, following
			// wave.
			tmp.set(cam.direction);
			cam.position.add(tmp.scl(wave));
			
			// look is the camera position mirrored through the origin. The gyro offsets rotate the
			// camera around that point.
			look.set(cam.position).scl(-1);
			// When orientGyro is true, yaw turns about the up axis and pitch about the right axis
			// (up crossed with direction). When false, the two angles trade axes. The signs come
			// from create or resize.
			if (orientGyro){
				if (yaw != 0) cam.rotateAround(look, cam.up, yaw*orientGyroSignY);
				tmp.set(cam.up).crs(cam.direction).nor();
				if (pitch != 0) cam.rotateAround(look, tmp, pitch*orientGyroSignX);
			} else {
				// axes are swapped in this orientation
				if (pitch != 0) cam.rotateAround(look, cam.up, pitch*orientGyroSignX);
				tmp.set(cam.up).crs(cam.direction).nor();
				if (yaw != 0) cam.rotateAround(look, tmp, yaw*orientGyroSignY);
				}
			// Aims at the mirrored point plus 0 to 2 units of jitter, so the line of sight always
			// passes close to the origin.
			cam.lookAt(-cam.position.x+MathUtils.random()*2f, -cam.position.y+MathUtils.random()*2f, -cam.position.z+MathUtils.random()*2f);
			cam.update();
			
	        // Particles are updated and drawn into the point batch before modelBatch.begin; the
	        // filled batch is submitted to the model batch further down.
	        pointBatch.begin();
			particleController.update();
			particleController.draw();
			pointBatch.end();
			
			// Instances are submitted in this order, but the RenderableSorterLW given to the batch
			// decides the final draw order.
			modelBatch.begin(cam);
			
			//asteroids not blend
			modelBatch.render(asteroidBigInstance,asteroidShader);
			
			// Each small rock sits at its base translation from loadObjects plus a z offset that
			// oscillates. At time2=0, c is 300 and s is 0, so rock 1 is at its base z and rock 3
			// is 5 units below its base.
			asteroidS1Instance.transform.setToTranslation(as1Pos.x, as1Pos.y, as1Pos.z + 300 - c);
			asteroidS2Instance.transform.setToTranslation(as2Pos.x, as2Pos.y, as2Pos.z - 300 + c);
			asteroidS3Instance.transform.setToTranslation(as3Pos.x, as3Pos.y, as3Pos.z - 5 + s);
			asteroidS4Instance.transform.setToTranslation(as4Pos.x, as4Pos.y, as4Pos.z + 5 - s);
			asteroidS5Instance.transform.setToTranslation(as5Pos.x, as5Pos.y, as5Pos.z - 300 + c);
			asteroidS6Instance.transform.setToTranslation(as6Pos.x, as6Pos.y, as6Pos.z + 1 - s);
			modelBatch.render(asteroidS1Instance,asteroidShader);
			modelBatch.render(asteroidS2Instance,asteroidShader);
			modelBatch.render(asteroidS3Instance,asteroidShader);
			modelBatch.render(asteroidS4Instance,asteroidShader);
			modelBatch.render(asteroidS5Instance,asteroidShader);
			modelBatch.render(asteroidS6Instance,asteroidShader);

			modelBatch.render(asteroidS6Instance,asteroidShader);
			//planets blend
			modelBatch.render(planetInstance,staticShader);
			
	        //back rotate
			backInstance.transform.setToRotation(Vector3.Y, angle);
			// The rotation is rebuilt from angle each frame instead of being added to the previous
			// transform.
			modelBatch.render(backInstance,staticShader);
			
			// materialPlanetHalo uses standard alpha blending.
			modelBatch.render(planetHaloInstance,staticAlphaShader);
			// The tunnel is drawn only while the spaceships preference is on.
			if (shipsON){
				modelBatch.render(tunelInstance,tunelShader);
			}
			
			// Halos 1 to 6 get exactly the same offsets as rocks 1 to 6, so each one moves with
			// the rock that has the same number.
			haloS1Instance.transform.setToTranslation(h1Pos.x, h1Pos.y, h1Pos.z + 300 - c);
			haloS2Instance.transform.setToTranslation(h2Pos.x, h2Pos.y, h2Pos.z - 300 + c);
			haloS3Instance.transform.setToTranslation(h3Pos.x, h3Pos.y, h3Pos.z - 5 + s);
			haloS4Instance.transform.setToTranslation(h4Pos.x, h4Pos.y, h4Pos.z + 5 - s);
			haloS5Instance.transform.setToTranslation(h5Pos.x, h5Pos.y, h5Pos.z - 300 + c);
			haloS6Instance.transform.setToTranslation(h6Pos.x, h6Pos.y, h6Pos.z + 1 - s);
			// materialHalo blends with GL_ONE as the destination factor, so overlapping halos add
			// up and get brighter.
			modelBatch.render(haloBigInstance,haloShader);
			modelBatch.render(haloS1Instance,haloShader);
			modelBatch.render(haloS2Instance,haloShader);
			modelBatch.render(haloS3Instance,haloShader);
			modelBatch.render(haloS4Instance,haloShader);
			modelBatch.render(haloS5Instance,haloShader);
			modelBatch.render(haloS6Instance,haloShader);

			// Submits the particles filled earlier so they are drawn with this camera inside the
			// batch.
			modelBatch.render(pointBatch);
			
			modelBatch.end();
			//reload textures if needed
			if (updateTex){
				// Swaps happen after modelBatch.end, so no texture is disposed while the batch
				// might still be using it. Only slots holding a non-negative number are reloaded
				// and rebound.
				loadTextures(asteroidTextureNr,haloTextureNr,backTextureNr,planetTextureNr,particleTextureNr,tunelTextureNr,planetAlphaTextureNr);
				updateMaterials(asteroidTextureNr,haloTextureNr,backTextureNr,planetTextureNr,particleTextureNr,tunelTextureNr,planetAlphaTextureNr);
				// Setting every slot back to -1 marks them all as handled, so the next change
				// reloads only its own texture.
				asteroidTextureNr=-1;
				haloTextureNr=-1;
				backTextureNr=-1;
				tunelTextureNr=-1;
				planetTextureNr=-1;
				particleTextureNr=-1;
				planetAlphaTextureNr=-1;
				updateTex=false;
			}
		}
	}
	
	// TOUCH CONTROLS
	@Override
	public boolean touchUp (int x, int y, int pointer, int button) {
		// Returns false so other processors still get the event.
		return false;
		}
	
	
	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {
		// Stores the starting point of a drag for touchDragged.
		if (load){
			touchStartX = x;
			touchStartY = y;
		}
		return false;
	}
	
	
	@Override
	public boolean touchDragged (int x, int y, int pointer) {
		if (load) {
			// Only the first pointer counts as a drag.
			if (pointer != 0) return false;
			dxx = x - touchStartX;
			// Converts pixels to units of 0.09 inch. At 160 ppi the divisor is 14.4, so a
			// 144-pixel drag gives dxx=10.
			dxx/=(Gdx.graphics.getPpiX()*0.09f); //Yes on medium screen DPI
			// dx grows only while its magnitude is 80 or less. The check runs before the addition,
			// so dx=79 plus dxx=10 gives 89, and later drags in that direction stop adding.
			if (Math.abs(dx)<=80) dx+=dxx;

			// Moves the reference point so the next event measures only the new movement.
			touchStartX = x;
			touchStartY = y;
	}	
		
		return false;
	}
	
	/**
	 * look and zero are reused every frame: look as the gyro rotation centre, zero as the centre
	 * of the camera tilt.
	 */
	final Vector3 look = new Vector3();
	private Vector3 zero = new Vector3(0,0,0);
	
	/**
	 * Maps the battery_pref code to a frame rate: 40 gives 30, 30 gives 40, 25 gives 50, and 1 or
	 * any other value gives 60. The fallback code 20 therefore gives 60.
	 */
	private void setFPS( long n){

		fps=60;
		if (n==40){
			fps=30;
		}else if (n==30){
			fps=40;
		}else if (n==25){
			fps=50;
		}else if (n==1){
			fps=60;
		}
		BaseWallpaper.setFPS(fps);
	}
	
	//======= SHARED PREF =====//
	@Override
	public void onSharedPreferenceChanged(SharedPreferences settings, String key) {
			// A null key, as passed by create, reloads every setting. Any other key runs only its
			// own branch.
			if (key==null){
				randPlanet=settings.getBoolean("planet_rand_pref", false);
				randBack=settings.getBoolean("back_rand_pref", false);
				randAsteroids=settings.getBoolean("asteroid_rand_pref", false);
				// Stored in seconds and kept in milliseconds, so 1800 becomes 1,800,000. A value
				// that is not a number makes parseInt throw.
				randCount=Integer.parseInt(settings.getString("random_count_pref", "1800"))*1000;
				randTimer=System.currentTimeMillis();
				animLR=settings.getBoolean("animLR_pref", true);
				gyroON=settings.getBoolean("gyro_pref", true);
				shipsON=settings.getBoolean("spaceships_box_pref", true);
				setBackType(Integer.parseInt(settings.getString("back_pref", "0")));
				setPlanetType(Integer.parseInt(settings.getString("planet_pref", "0")));
				setAsteroidType(Integer.parseInt(settings.getString("aster_pref", "0")));
				setCameraSpeed(Integer.parseInt(settings.getString("cameraSpeed_pref", "2")));
				setGyroSpeed(Integer.parseInt(settings.getString("gyroSpeed_pref", "2")));
				// Registers the gyroscope sensor only if it is not already in use, so repeated
				// full reloads do not register it twice.
				if (gyroON) {
					if (!((AndroidInputLibGDX) Gdx.input).config.useGyroscope) {
						((AndroidInputLibGDX) Gdx.input).config.useGyroscope = true;
						//Initialize gyro
						((AndroidInputLibGDX) Gdx.input)
								.registerSensorListener(Sensor.TYPE_GYROSCOPE);
					}
				} else {
					((AndroidInputLibGDX) Gdx.input)
							.unregisterSensorListener(Sensor.TYPE_GYROSCOPE);
					((AndroidInputLibGDX) Gdx.input).config.useGyroscope = false;
				}
				
				String sfps = settings.getString("battery_pref", "");
				if(sfps == ""){
					if (tab) sfps = "20";
					else sfps = "1";
				}
				
				// Long.parseLong throws NumberFormatException on text that is not numeric. The
				// parsed code goes to setFPS.
				FPS=Long.parseLong(sfps);
				setFPS(FPS);
			}else{
			// Each key updates only its own fields. Texture keys also set updateTex, so render
			// reloads the texture after its next finished frame.
			if (key.equalsIgnoreCase("spaceships_box_pref")) {
				shipsON=settings.getBoolean("spaceships_box_pref", true);
			}else if (key.equalsIgnoreCase("planet_rand_pref")) {
				randPlanet=settings.getBoolean(key, false);
				// Switching any random option restarts the interval.
				randTimer=System.currentTimeMillis();
			}else if (key.equalsIgnoreCase("back_rand_pref")) {
				randBack=settings.getBoolean(key, false);
				randTimer=System.currentTimeMillis();
			}else if (key.equalsIgnoreCase("asteroid_rand_pref")) {
				randAsteroids=settings.getBoolean(key, false);
				randTimer=System.currentTimeMillis();
			}else if (key.equalsIgnoreCase("random_count_pref")) {
				randCount=Integer.parseInt(settings.getString("random_count_pref", "1800"))*1000;
				randTimer=System.currentTimeMillis();
			}else if (key.equalsIgnoreCase("scenes_pref")) {
				// setSceneType writes and commits several keys, and each key whose value changes
				// comes back through this method as its own call, which sets that texture number.
				// updateTex is set here as well.
				setSceneType(Integer.parseInt(settings.getString("scenes_pref", "0")));
				//setup textures
				updateTex=true;
			}else if (key.equalsIgnoreCase("back_pref")) {
				setBackType(Integer.parseInt(settings.getString("back_pref", "0")));
				updateTex=true;
			}else if (key.equalsIgnoreCase("planet_pref")) {
				setPlanetType(Integer.parseInt(settings.getString("planet_pref", "0")));
				updateTex=true;
			}else if (key.equalsIgnoreCase("aster_pref")) {
				setAsteroidType(Integer.parseInt(settings.getString("aster_pref", "0")));
				updateTex=true;
			}else if (key.equalsIgnoreCase("cameraSpeed_pref")) {
				setCameraSpeed(Integer.parseInt(settings.getString("cameraSpeed_pref", "2")));
			}else if (key.equalsIgnoreCase("gyroSpeed_pref")) {
				setGyroSpeed(Integer.parseInt(settings.getString("gyroSpeed_pref", "2")));
			}else if (key.equalsIgnoreCase("gyro_pref")) {
				gyroON=settings.getBoolean("gyro_pref", true);
				// Unlike the full-reload path, this branch registers the gyroscope sensor even
				// when useGyroscope was already true.
				if (gyroON) {
					((AndroidInputLibGDX) Gdx.input).config.useGyroscope = true;
					((AndroidInputLibGDX) Gdx.input)
							.registerSensorListener(Sensor.TYPE_GYROSCOPE);
				} else {
					((AndroidInputLibGDX) Gdx.input)
							.unregisterSensorListener(Sensor.TYPE_GYROSCOPE);
					((AndroidInputLibGDX) Gdx.input).config.useGyroscope = false;
				}
			}else if (key.equalsIgnoreCase("battery_pref")) {
				String sfps = settings.getString(key, "");
				if(sfps == ""){
					if (tab) sfps = "20";
					else sfps = "1";
				}
				
				FPS=Long.parseLong(sfps);
				setFPS(FPS);
			}
			}
			
			
	}
	
	
	
	/**
	 * Maps asteroid index 0 to 4 to a texture number for BaseWallpaper.getKTX_ETC_Texture; index
	 * 1, for example, gives 2. Any other index leaves the field as it is, so after the -1 reset
	 * nothing is reloaded.
	 */
	private void setAsteroidType(int type){
		switch (type){
		case 0:
			asteroidTextureNr = 3;
			break;
		case 1:
			asteroidTextureNr = 2;
			break;
		case 2:
			asteroidTextureNr = 1;
			break;
		case 3:
			asteroidTextureNr = 4;
			break;
		case 4:
			asteroidTextureNr = 5;
			break;
		}
	}
	/**
	 * Same scheme for planets, indices 0 to 6; index 6 gives 35.
	 */
	private void setPlanetType(int type){
		switch (type){
		case 0:
			planetTextureNr = 13;
			break;
		case 1:
			planetTextureNr = 15;
			break;
		case 2:
			planetTextureNr = 10;
			break;
		case 3:
			planetTextureNr = 12;
			break;
		case 4:
			planetTextureNr = 14;
			break;
		case 5:
			planetTextureNr = 11;
			break;
		case 6:
			planetTextureNr = 35;
			break;
		}
		
	}
	/**
	 * Same scheme for backdrops, indices 0 to 6.
	 */
	private void setBackType(int type){
		switch (type){
		case 0:
			backTextureNr = 25;
			break;
		case 1:
			backTextureNr = 28;
			break;
		case 2:
			backTextureNr = 23;
			break;
		case 3:
			backTextureNr = 27;
			break;
		case 4:
			backTextureNr = 24;
			break;
		case 5:
			backTextureNr = 26;
			break;
		case 6:
			backTextureNr = 34;
			break;
		}
	}
	
	//cam
	private float camSpeed = 0.2f; //0.1-0.25
	/**
	 * camSpeed multiplies delta in render. The default preference index 2 gives 0.2, and an
	 * unknown index keeps the current value.
	 */
	private void setCameraSpeed(int type){
		switch (type){
		case 0:
			camSpeed = 0.1f;
			break;
		case 1:
			camSpeed = 0.15f;
			break;
		case 2:
			camSpeed = 0.2f;
			break;
		case 3:
			camSpeed = 0.25f;
			break;
		}
	}
	
	/**
	 * Indices 0 to 3 give factors from 0.05 to 0.2, applied to each gyro delta. Unknown indices
	 * keep the previous value, which is 0 until preferences are first read.
	 */
	private void setGyroSpeed(int type){
		switch (type){
		case 0:
			gyroSpeed = 0.05f;
			break;
		case 1:
			gyroSpeed = 0.1f;
			break;
		case 2:
			gyroSpeed = 0.15f;
			break;
		case 3:
			gyroSpeed = 0.2f;
			break;
		}
	}
	
	final float ang = 15;
	
	//set all shared pref by Scenes
	private void setSceneType(int type){
		// Every scene first resets camera and gyro speed to index 2, then writes its planet,
		// backdrop and asteroid indices. An unknown type writes only the speeds.
		SharedPreferences.Editor e = mPrefs.edit();
		e.putString("cameraSpeed_pref", "2");
		e.putString("gyroSpeed_pref", "2");
		switch (type){
		case 0:
			e.putString("planet_pref","0");
			e.putString("back_pref","0");
			e.putString("aster_pref","0");
			break;
		case 1:
			e.putString("planet_pref","1");
			e.putString("back_pref","4");
			e.putString("aster_pref","1");
			break;
		case 2:
			e.putString("planet_pref","2");
			e.putString("back_pref","3");
			e.putString("aster_pref","2");
			break;
		case 3:
			e.putString("planet_pref","3");
			e.putString("back_pref","5");
			e.putString("aster_pref","3");
			break;
		case 4:
			e.putString("planet_pref","4");
			e.putString("back_pref","1");
			e.putString("aster_pref","4");
			break;
		case 5:
			e.putString("planet_pref","5");
			e.putString("back_pref","5");
			e.putString("aster_pref","4");
			break;
		case 6:
			e.putString("planet_pref","6");
			e.putString("back_pref","6");
			e.putString("aster_pref","1");
			break;
		}
		
		// commit calls onSharedPreferenceChanged for each changed key, and those calls set the
		// texture numbers and speeds.
		e.commit();
	}
	
	//=============== LOAD MODELS
	private boolean randBack, randPlanet,randAsteroids;
	/**
	 * Time in milliseconds when the random interval last restarted.
	 */
	private long randTimer;
	/**
	 * randCount is the interval in milliseconds. The lastrand fields hold the previous random
	 * picks and start at 0.
	 */
	private int randCount,lastrandPlanet,lastrandBack,lastrandAster;
	
	/**
	 * For each slot with a non-negative number, disposes the old texture (its KTX data first, for
	 * compressed textures) and loads a new one. Dispose errors are printed and ignored so loading
	 * continues. The halo, planet-alpha, particle and tunnel slots always load fixed resource
	 * numbers; their argument only decides whether to reload.
	 */
	private void loadTextures(int asteroidTNr, int haloTNr, int backTNr, int planetTNr,int particleTNr, int tunelTNr,int planetAlphaTexTNr){
		//load textures
		load = false;
		if (asteroidTNr>=0){
		if (asteroidTexture!=null){ 
		try {
			((KtxTextureData)asteroidTexture.getTextureData()).dispose();
			asteroidTexture.dispose();
		} catch (Exception e) {
			System.out.println("ERROR DISPOSE a");
		}
		}
		asteroidTexture = BaseWallpaper.getKTX_ETC_Texture(asteroidTNr);
		// Every texture loaded here uses Nearest filtering; all except the particle texture also
		// use Repeat wrapping.
		asteroidTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		asteroidTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		}
		if (haloTNr>=0){
			if (haloTexture!=null) {
				try {
					((KtxTextureData) haloTexture.getTextureData()).dispose();
					haloTexture.dispose();
				} catch (Exception e) {
					System.out.println("ERROR DISPOSE h");
				}
			}
		haloTexture = BaseWallpaper.getKTX_ETC_Texture(18);
		haloTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		haloTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		}
		if (backTNr>=0){
			if (backTexture!=null) {
				try {
					((KtxTextureData) backTexture.getTextureData()).dispose();
					backTexture.dispose();
				} catch (Exception e) {
					System.out.println("ERROR DISPOSE b");
				}
			}
		backTexture = BaseWallpaper.getKTX_ETC_Texture(backTNr);
		backTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		backTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		}
		if (planetTNr>=0){
			if (planetTexture!=null) {
				try {
					((KtxTextureData) planetTexture.getTextureData()).dispose();
					planetTexture.dispose();
				} catch (Exception e) {
					System.out.println("ERROR DISPOSE p");
				}
			}
		planetTexture = BaseWallpaper.getKTX_ETC_Texture(planetTNr);
		planetTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		planetTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		}

		if (planetAlphaTexTNr>=0){
			if (planetAlphaTexture!=null) {
				try {
					((KtxTextureData) planetAlphaTexture.getTextureData()).dispose();
					planetAlphaTexture.dispose();
				} catch (Exception e) {
					System.out.println("ERROR DISPOSE pa");
				}
			}
			planetAlphaTexture = BaseWallpaper.getKTX_ETC_Texture(9);
			planetAlphaTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			planetAlphaTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		}

		if (particleTNr>=0){
			if (particleTexture!=null) {
				try {
					particleTexture.dispose();
				} catch (Exception e) {
					System.out.println("ERROR DISPOSE par");
				}
			}
			// The particle texture is an uncompressed RGBA4444 image, so it is disposed directly
			// without the KTX cast.
			particleTexture = BaseWallpaper.getTexture(8,Pixmap.Format.RGBA4444,false);
			particleTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			// Clamped at the edges rather than repeated, unlike the other textures.
			particleTexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
		}

		if (tunelTNr>=0){
			if (tunelTexture!=null) {
				try {
					tunelTexture.dispose();
				} catch (Exception e) {
					System.out.println("ERROR DISPOSE par");
				}
			}
			tunelTexture = BaseWallpaper.getTexture(30,Pixmap.Format.RGBA4444,false);
			tunelTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			tunelTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		}

		// load is set back to true even when render is the caller, since render checked it only at
		// entry.
		load=true;
	}

	/**
	 * Builds the single model and every instance from it. It must run after loadTextures, because
	 * the materials capture the current textures.
	 */
	private void loadObjects() {
		load= false;
		
		// Parses the model from a binary g3db stream. The FileHandle subclass overrides read, so
		// the bytes come from BaseWallpaper.loadInputStream(0) and not from the named path.
		G3dModelLoader loader = new G3dModelLoader(new UBJsonReader());
		model = new Model(loader.parseModel(new FileHandle("ar.g3db") {
			@Override
			public InputStream read() {
				return BaseWallpaper.loadInputStream(0);
			}
		}), new MyTextureProvider());
		
		// Materials built here replace the material of each instance's first part, whatever the
		// model file specified.
		materialBack = new Material("back");
		materialBack.set(TextureAttribute.createDiffuse(backTexture));
		materialAster = new Material("aster");
		materialAster.set(TextureAttribute.createDiffuse(asteroidTexture));
		materialPlanet = new Material("planet");
		materialPlanet.set(TextureAttribute.createDiffuse(planetTexture));

		materialHalo = new Material("halo");
		materialHalo.set(TextureAttribute.createDiffuse(haloTexture));
		// Additive blending (source alpha, one) for halos.
		materialHalo.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE));

		materialPlanetHalo = new Material("planetHalo");
		materialPlanetHalo.set(TextureAttribute.createDiffuse(planetTexture));
		// The planet halo combines the planet's diffuse texture with planetAlphaTexture as an
		// emissive layer, blended by standard alpha.
		materialPlanetHalo.set(TextureAttribute.createEmissive(planetAlphaTexture));
		materialPlanetHalo.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));

		materialTunel = new Material("tunel");
		materialTunel.set(TextureAttribute.createDiffuse(tunelTexture));
		materialTunel.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
		
		//create instances
		backInstance = new ModelInstance(model,"_BACK2");
		// Each instance is built from one node id in the file, and the first part of its first
		// node gets the material. A missing id or an empty node throws here.
		backInstance.nodes.get(0).parts.get(0).material = materialBack;
		
		asteroidBigInstance = new ModelInstance(model,"rock_001");
		asteroidBigInstance.nodes.get(0).parts.get(0).material = materialAster;
		asteroidS1Instance = new ModelInstance(model,"rock_002");
		asteroidS1Instance.nodes.get(0).parts.get(0).material = materialAster;
		asteroidS2Instance = new ModelInstance(model,"rock_003");
		asteroidS2Instance.nodes.get(0).parts.get(0).material = materialAster;
		asteroidS3Instance = new ModelInstance(model,"rock_004");
		asteroidS3Instance.nodes.get(0).parts.get(0).material = materialAster;
		asteroidS4Instance = new ModelInstance(model,"rock_005");
		asteroidS4Instance.nodes.get(0).parts.get(0).material = materialAster;
		asteroidS5Instance = new ModelInstance(model,"rock_006");
		asteroidS5Instance.nodes.get(0).parts.get(0).material = materialAster;
		asteroidS6Instance = new ModelInstance(model,"rock_007");
		asteroidS6Instance.nodes.get(0).parts.get(0).material = materialAster;

		
		// Saves each rock's untransformed translation into a new vector. render replaces the
		// transform with setToTranslation every frame, so these bases must be read now.
		asteroidS1Instance.transform.getTranslation(as1Pos=new Vector3());
		asteroidS2Instance.transform.getTranslation(as2Pos=new Vector3());
		asteroidS3Instance.transform.getTranslation(as3Pos=new Vector3());
		asteroidS4Instance.transform.getTranslation(as4Pos=new Vector3());
		asteroidS5Instance.transform.getTranslation(as5Pos=new Vector3());
		asteroidS6Instance.transform.getTranslation(as6Pos=new Vector3());

		haloBigInstance = new ModelInstance(model,"HALO2_001");
		haloBigInstance.nodes.get(0).parts.get(0).material = materialHalo;
		haloS1Instance = new ModelInstance(model,"HALO2_002");
		haloS1Instance.nodes.get(0).parts.get(0).material = materialHalo;
		haloS2Instance = new ModelInstance(model,"HALO2_003");
		haloS2Instance.nodes.get(0).parts.get(0).material = materialHalo;
		haloS3Instance = new ModelInstance(model,"HALO2_004");
		haloS3Instance.nodes.get(0).parts.get(0).material = materialHalo;
		haloS4Instance = new ModelInstance(model,"HALO2_005");
		haloS4Instance.nodes.get(0).parts.get(0).material = materialHalo;
		haloS5Instance = new ModelInstance(model,"HALO2_006");
		haloS5Instance.nodes.get(0).parts.get(0).material = materialHalo;
		haloS6Instance = new ModelInstance(model,"HALO2_007");
		haloS6Instance.nodes.get(0).parts.get(0).material = materialHalo;

		// Same for the halos, whose bases render offsets exactly as it offsets the rocks.
		haloS1Instance.transform.getTranslation(h1Pos=new Vector3());
		haloS2Instance.transform.getTranslation(h2Pos=new Vector3());
		haloS3Instance.transform.getTranslation(h3Pos=new Vector3());
		haloS4Instance.transform.getTranslation(h4Pos=new Vector3());
		haloS5Instance.transform.getTranslation(h5Pos=new Vector3());
		haloS6Instance.transform.getTranslation(h6Pos=new Vector3());
		
		planetInstance = new ModelInstance(model,"planeta");
		planetInstance.nodes.get(0).parts.get(0).material = materialPlanet;
		planetHaloInstance = new ModelInstance(model,"planetaHalo");
		planetHaloInstance.nodes.get(0).parts.get(0).material = materialPlanetHalo;

		tunelInstance = new ModelInstance(model,"tunel");
		tunelInstance.nodes.get(0).parts.get(0).material = materialTunel;
		
		load= true;
	}
	
	/**
	 * Rebinds diffuse textures for slots that were just reloaded. Only the asteroid, backdrop and
	 * planet materials are rebound, matching the only slots that change after create.
	 */
	private void updateMaterials(int asteroidTNr, int haloTNr, int backTNr, int planetTNr,int particleTNr, int tunelTNr,int planetAlphaTNr){
		//update material objects
		if (asteroidTNr>=0){
			// A new attribute is needed because the old one still refers to the disposed texture
			// object.
			materialAster.set(TextureAttribute.createDiffuse(asteroidTexture));
		}
		if (backTNr>=0){
			materialBack.set(TextureAttribute.createDiffuse(backTexture));
		}
		if (planetTNr>=0){
			materialPlanet.set(TextureAttribute.createDiffuse(planetTexture));
			// The planet halo uses the planet's diffuse texture too, so it is updated together
			// with the planet.
			materialPlanetHalo.set(TextureAttribute.createDiffuse(planetTexture));
		}
	}

	//Particles
	private void createParticles(){
		// Point-sprite particle shaders are built from gzipped sources 33 and 32 read through
		// BaseWallpaper. The batch holds up to 1000 particles.
		ParticleShader.Config shaderConfig = new ParticleShader.Config();
		shaderConfig.type = ParticleShader.ParticleType.Point;
		shaderConfig.vertexShader = BaseWallpaper.GZtoString(BaseWallpaper.getFileGZ(33));
		shaderConfig.fragmentShader = BaseWallpaper.GZtoString(BaseWallpaper.getFileGZ(32));
		pointBatch = new PointSpriteParticleBatch(1000, shaderConfig);
		pointBatch.setTexture(particleTexture);
		pointBatch.setCamera(cam);
		//particle controllers
		int m = 25;
		// With m=25, at most 200 particles are alive at once, emission ranges from 0 to 100, and
		// life ranges from 0 to 2000.
		RegularEmitter e = new RegularEmitter();
		e.setMinParticleCount(0);
		e.setMaxParticleCount(m*8);
		e.getEmission().setLow(0);
		e.getEmission().setHigh(m*4);
		e.getLife().setLow(0);
		e.getLife().setHigh(m*80);
		
		RectangleSpawnShapeValue rectangleSpawn = new RectangleSpawnShapeValue();
		// Particles spawn inside a 1000 by 1000 by 50 box centred on the controller's position.
		rectangleSpawn.setDimensions(1000, 1000, 50);
		SpawnInfluencer spawnRegular = new SpawnInfluencer(rectangleSpawn);
		
		// High scale runs from 2 to 8.
		ScaleInfluencer s = new ScaleInfluencer();
		s.value.setHigh(2,8);

		ColorInfluencer.Single c = new ColorInfluencer.Single();
		c.colorValue.setTimeline(new float[]{1});
		c.alphaValue.setHigh(1);
		
		// Acceleration strength is picked between 500 and 900, with phi fixed at 90 and theta at
		// -90.
		DynamicsModifier.PolarAcceleration pa = new DynamicsModifier.PolarAcceleration();
		pa.strengthValue.setHigh(500,900);
		pa.strengthValue.setLow(0);
		pa.phiValue.setHigh(90);
		pa.thetaValue.setHigh(-90);
		
		DynamicsInfluencer acc = new DynamicsInfluencer();
		acc.velocities.add(pa);
		
		// Clears the default region, then adds the four 128-pixel quadrants of a 256 by 256 area
		// so each particle gets one of four sprites.
		RegionInfluencer.Random rI = new RegionInfluencer.Random();
		rI.regions.clear();
		rI.add(new TextureRegion(particleTexture,0,0,128,128));
		rI.add(new TextureRegion(particleTexture,128,0,128,128));
		rI.add(new TextureRegion(particleTexture,0,128,128,128));
		rI.add(new TextureRegion(particleTexture,128,128,128,128));
		
		// The controller applies its influencers in the order they are listed here.
		particleController = new ParticleController("Point Controller",e,new PointSpriteRenderer(pointBatch),new RegionInfluencer.Single(particleTexture),spawnRegular,s,c,rI,acc);
		// Moves the emitter to z=700. init must run before start, and both before the first update
		// in render.
		particleController.translate(new Vector3(0, 0, 700));
		particleController.init();
		particleController.start();
	}

	/**
	 * Key, mouse and scroll events are not handled; returning false passes them on to other
	 * processors.
	 */
	@Override
	public boolean keyDown(int keycode) {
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

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public void offsetChange(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		
	}

	@Override
	public void setType(int type) {
		
	}

	@Override
	public void previewStateChange(boolean isPreview) {
		
	}

	@Override
	public void pause() {
		
	}
	
}
