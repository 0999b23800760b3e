/*
 * Runs a one-screen flashlight app with four features: a steady torch on the first listed camera,
 * a strobe, a compass, and an address lookup. For the strobe, a BlinkThread flips the torch at an
 * interval set from a SeekArc. The compass image is rotated from filtered accelerometer and
 * magnetometer readings, and the address comes from network-provider location updates passed
 * through a Geocoder. Sound, vibration, theme and start-up choices are int fields that buttons
 * toggle between 1 and 2; they are saved as short strings in SharedPreferences and restored in
 * onCreate, before onStart reads them. The UI thread and the blink thread share blinkLevel,
 * blinkThread, blinkDelay and torchState. Sensor and location listening is registered in onResume
 * and removed in onPause.
 */
package com.telberio.telberio;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import b.c.b.a.a.f;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.triggertrap.seekarc.SeekArc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements both listener interfaces so that the activity itself is passed as the listener to the
 * SensorManager and the LocationManager.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener, LocationListener {

    /**
     * Loop guard for BlinkThread. Starting the strobe sets it to 1, each blink adds 1, and
     * stopping writes -1000, which fails the loop's blinkLevel >= 1 test.
     */
    public int blinkLevel = 1;
    /**
     * The BlinkThread that may run. Stopping clears it and starting replaces it, so an older
     * thread ends its loop even if its blinkLevel++ overwrote the stop.
     */
    public volatile BlinkThread blinkThread;
    /**
     * Milliseconds the blink thread sleeps between torch flips, so one full on-off cycle takes
     * twice this value. It stays 1000 until the seek arc first reports progress, after which it
     * ranges from 900 down to 25.
     */
    public int blinkDelay = 1000;
    /**
     * Torch state as last set by BlinkThread: "0" means the next flip turns the torch on and "1"
     * means it turns it off. Steady-torch calls do not change it.
     */
    public String torchState = "0";
    public ImageView soundShadow, vibrateShadow, themeShadow, autoStartShadow, compassImage, torchIcon, glowIcon, blueTorchIcon, blueTorchIcon1, secondButton, soundIcon1, vibIcon1, modeIcon1, shareIcon1, nightIcon1, privacyIcon1;
    public TextView blinkingText, latitudeText, longitudeText, progressText;
    public Button locationButton;
    public SeekArc seekArc;
    public SharedPreferences preferences;

    /**
     * Each flag holds 1 or 2, and handlers test for 1 and then ++ or -- to flip. torchMode 1 is
     * torch off. flashState 1 is not blinking. soundMode and vibrateMode 1 are feedback off.
     * themeMode 1 is the light look. autoStart 1 turns the torch on in onStart.
     */
    public int vibrateMode = 1, themeMode = 1, soundMode = 1, torchMode = 1, flashState = 1, autoStart = 1;
    public View backgroundView;
    public Vibrator vibrator;
    /**
     * Replaced by each geocoder result and cleared when the location button is tapped.
     */
    public List<Address> addresses = new ArrayList<>();
    /**
     * Set once the location button asks for updates, so onResume asks again after onPause removed
     * them.
     */
    public boolean locationRequested = false;
    public ProgressBar progressBar;
    public SensorManager sensorManager;
    /**
     * Heading in degrees from 0 up to 360 that the compass was last turned to; the next
     * RotateAnimation starts from it.
     */
    public float lastAzimuth = 0f;
    /**
     * Smoothed accelerometer readings. They start at zero and are updated in place by
     * onSensorChanged.
     */
    public final float[] accelerometerValues = new float[3];
    /**
     * Smoothed magnetic-field readings, kept the same way as accelerometerValues.
     */
    public final float[] magnetValues = new float[3];


    /**
     * Runs after onCreate, so autoStart and the sound and vibration choices are already restored.
     * When autoStart is 1 and the torch is off, it lights the torch with the same feedback as the
     * toggle button and sets torchMode to 2. The click sound uses a new MediaPlayer that releases
     * itself on completion, because onCreate's clickSound is local to onCreate.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onStart() {
        super.onStart();
        if (autoStart==1)
        {
            if (torchMode == 1) {
                torchOn();
                torchIcon.setVisibility(View.VISIBLE);

                if (vibrateMode != 1) {
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(40);
                }

                if (soundMode != 1) {
                    MediaPlayer player = MediaPlayer.create(MainActivity.this, R.raw.on_off);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }
                torchMode++;
            }
        }

    }

    @Override
    public void onBackPressed() {

        // Turns off the steady torch and ends any blinking before f.a() runs, then leaves the
        // activity as Android's back does.
        if (torchMode != 1)
            torchOff();

        // flashState 2 means the strobe is running. Dropping blinkLevel below 1 and clearing
        // blinkThread makes the blink loop exit at its next check, and the loop turns the torch
        // off as it exits. Exceptions from the two stop calls are printed, so the back action
        // still goes ahead.
        if (flashState != 1) {
            blinkLevel = -1000;
            blinkThread = null;
            try {
                new SeekListenerThread().stop();
                new BlinkThread().stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        f.a();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is added, which is why this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Private preferences file that holds the keys "theme", "sound", "vib" and "auto" read
        // below.
        preferences = getSharedPreferences("data_base", MODE_PRIVATE);

        // Initializes the mobile ads SDK and then loads a banner into adView with a request built
        // from a default builder.
        MobileAds.getInstance().initialize(MainActivity.this, "ca-app-pub-0000000000000000~0000000000", null);
        AdView adView = findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();

        AdRequest adRequest = new AdRequest(builder, null);
        adView.loadAd(adRequest);
        final ImageView strobeButton = findViewById(R.id.torch);
        seekArc = findViewById(R.id.seek);

        final ImageView toggleButton = findViewById(R.id.button1);
        secondButton = findViewById(R.id.button2);
        torchIcon = findViewById(R.id.imageView);
        glowIcon = findViewById(R.id.imageView2);
        locationButton = findViewById(R.id.location);
        latitudeText = findViewById(R.id.latitude);
        longitudeText = findViewById(R.id.longitude);
        blinkingText = findViewById(R.id.blinking);
        final ImageView vibrateButton = findViewById(R.id.vib);
        ImageView autoStartButton = findViewById(R.id.mode);
        ImageView shareButton = findViewById(R.id.share);
        ImageView themeButton = findViewById(R.id.night);
        ImageView privacyButton = findViewById(R.id.privacy);
        soundIcon1 = findViewById(R.id.sound_1);
        vibIcon1 = findViewById(R.id.vib_1);
        modeIcon1 = findViewById(R.id.mode_1);
        shareIcon1 = findViewById(R.id.share_1);
        nightIcon1 = findViewById(R.id.night_1);
        privacyIcon1 = findViewById(R.id.privacy_1);
        soundShadow = findViewById(R.id.img_shd);
        vibrateShadow = findViewById(R.id.img_shd2);
        themeShadow = findViewById(R.id.img_shd3);
        autoStartShadow = findViewById(R.id.img_shd4);
        backgroundView = findViewById(R.id.background_view);
        progressBar = findViewById(R.id.progressBar);
        blueTorchIcon = findViewById(R.id.blue_torch);
        blueTorchIcon1 = findViewById(R.id.blue1_torch);
        progressText = findViewById(R.id.text_progress);
        compassImage = findViewById(R.id.compass_navigate);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        final ImageView soundButton = findViewById(R.id.sound);
        // One shared player for the click sound, used by the sound, toggle and strobe handlers.
        // Each start() plays it from wherever it stands.
        final MediaPlayer clickSound = MediaPlayer.create(MainActivity.this, R.raw.on_off);


        // "to" restores the dark look with themeMode 2, and "tf" restores the light look with
        // themeMode 1. Any other value, including the empty default on first run, keeps themeMode
        // 1 and the layout's own colors.
        String theme = preferences.getString("theme", "");
        if (theme.equals("to"))
        {
            themeMode = 2;
            backgroundView.setAlpha(1);

            latitudeText.setTextColor(getColor(R.color.white));
            longitudeText.setTextColor(getColor(R.color.white));
            blinkingText.setTextColor(getColor(R.color.white));
            compassImage.setColorFilter(getColor(R.color.white));
            progressText.setTextColor(getColor(R.color.white));
            locationButton.setTextColor(getColor(R.color.white));
            locationButton.setBackgroundResource(R.drawable.get_location);
            themeShadow.setVisibility(View.VISIBLE);
            soundIcon1.setVisibility(View.VISIBLE);
            vibIcon1.setVisibility(View.VISIBLE);
            modeIcon1.setVisibility(View.VISIBLE);
            shareIcon1.setVisibility(View.VISIBLE);
            nightIcon1.setVisibility(View.VISIBLE);
            privacyIcon1.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.VISIBLE);
        }
        else
        {
            if (theme.equals("tf"))
            {
                themeMode = 1;
                backgroundView.setAlpha(0);

                latitudeText.setTextColor(getColor(R.color.black));
                longitudeText.setTextColor(getColor(R.color.day_night));
                blinkingText.setTextColor(getColor(R.color.day_night));
                locationButton.setTextColor(getColor(R.color.black));
                locationButton.setBackgroundColor(getColor(R.color.day_night));
                locationButton.setTextColor(getColor(R.color.black));
                locationButton.setBackgroundResource(R.drawable.get_locate);
                compassImage.setVisibility(View.VISIBLE);
                themeShadow.setVisibility(View.INVISIBLE);
                soundIcon1.setVisibility(View.INVISIBLE);
                vibIcon1.setVisibility(View.INVISIBLE);
                modeIcon1.setVisibility(View.INVISIBLE);
                shareIcon1.setVisibility(View.INVISIBLE);
                nightIcon1.setVisibility(View.INVISIBLE);
                privacyIcon1.setVisibility(View.INVISIBLE);
                secondButton.setVisibility(View.INVISIBLE);
                progressText.setTextColor(getColor(R.color.black));
            }
        }

        themeButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                // Switches between the dark look (themeMode 2, stored as "to") and the light look
                // (themeMode 1, stored as "tf"). The change is saved with apply(), which writes
                // asynchronously.
                if (themeMode == 1)
                {
                    backgroundView.setAlpha(1);

                    latitudeText.setTextColor(getColor(R.color.white));
                    longitudeText.setTextColor(getColor(R.color.white));
                    blinkingText.setTextColor(getColor(R.color.white));
                    compassImage.setColorFilter(getColor(R.color.white));
                    progressText.setTextColor(getColor(R.color.white));
                    locationButton.setTextColor(getColor(R.color.white));
                    locationButton.setBackgroundResource(R.drawable.get_location);
                    themeShadow.setVisibility(View.VISIBLE);
                    soundIcon1.setVisibility(View.VISIBLE);
                    vibIcon1.setVisibility(View.VISIBLE);
                    modeIcon1.setVisibility(View.VISIBLE);
                    shareIcon1.setVisibility(View.VISIBLE);
                    nightIcon1.setVisibility(View.VISIBLE);
                    privacyIcon1.setVisibility(View.VISIBLE);
                    secondButton.setVisibility(View.VISIBLE);


                    SharedPreferences.Editor sharedPrefsEdit = preferences.edit();
                    sharedPrefsEdit.putString("theme", "to");
                    sharedPrefsEdit.apply();


                    themeMode++;
                }
                else
                {
                    backgroundView.setAlpha(0);

                    latitudeText.setTextColor(getColor(R.color.black));
                    longitudeText.setTextColor(getColor(R.color.day_night));
                    blinkingText.setTextColor(getColor(R.color.day_night));
                    compassImage.setColorFilter(getColor(R.color.black));
                    progressText.setTextColor(getColor(R.color.black));
                    locationButton.setTextColor(getColor(R.color.black));
                    locationButton.setBackgroundResource(R.drawable.get_locate);
                    themeShadow.setVisibility(View.INVISIBLE);
                    soundIcon1.setVisibility(View.INVISIBLE);
                    vibIcon1.setVisibility(View.INVISIBLE);
                    modeIcon1.setVisibility(View.INVISIBLE);
                    shareIcon1.setVisibility(View.INVISIBLE);
                    nightIcon1.setVisibility(View.INVISIBLE);
                    privacyIcon1.setVisibility(View.INVISIBLE);
                    secondButton.setVisibility(View.INVISIBLE);


                    SharedPreferences.Editor sharedPrefsEdit = preferences.edit();
                    sharedPrefsEdit.putString("theme", "tf");
                    sharedPrefsEdit.apply();


                    themeMode--;
                }
            }
        });
        // "so" and "sf" store sound on and off. soundShadow shows while sound is on.
        String sound = preferences.getString("sound","");
        if (sound.equals("so"))
        {
            soundMode = 2;
            soundShadow.setVisibility(View.VISIBLE);
        }
        else
        {
            if (sound.equals("sf"))
            {
                soundMode = 1;
                soundShadow.setVisibility(View.INVISIBLE);
            }
        }
        soundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Turning sound on plays clickSound once as a sample. Turning it off is silent.
                if (soundMode == 1) {
                    soundMode++;
                    soundShadow.setVisibility(View.VISIBLE);
                    clickSound.start();
                    SharedPreferences.Editor sharedPrefsEdit = preferences.edit();
                    sharedPrefsEdit.putString("sound", "so");
                    sharedPrefsEdit.apply();
                } else {
                    soundMode--;
                    soundShadow.setVisibility(View.INVISIBLE);
                    SharedPreferences.Editor sharedPrefsEdit = preferences.edit();
                    sharedPrefsEdit.putString("sound", "sf");
                    sharedPrefsEdit.apply();

                }
            }
        });

        // "es" stores autoStart 2 (no torch at start) and "fs" stores 1. autoStartShadow shows
        // while autoStart is 1.
        String autoStartStatus = preferences.getString("auto","");
        if (autoStartStatus.equals("es"))
        {
            autoStart =2;
            autoStartShadow.setVisibility(View.INVISIBLE);
        }
        else
        {
            if (autoStartStatus.equals("fs"))
            {
                autoStart = 1;
                autoStartShadow.setVisibility(View.VISIBLE);
            }
        }

        autoStartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // autoStart 1 goes to 2, stored as "es", and the toast says the torch will stay
                // off at start-up. The else branch reverses this, storing "fs".
                if (autoStart == 1) {
                    autoStartShadow.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(), "flash_triplight turn off at startup", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor sharedPrefsEdit = preferences.edit();
                    sharedPrefsEdit.putString("auto", "es");
                    sharedPrefsEdit.apply();
                    autoStart++;
                } else {
                    autoStartShadow.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "flash_triplight turn on at startup", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor sharedPrefsEdit = preferences.edit();
                    sharedPrefsEdit.putString("auto", "fs");
                    sharedPrefsEdit.apply();
                    autoStart--;
                }
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers the app's store link as plain text through a system chooser, so the user
                // picks the app that sends it.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.telberio.telberio");
                i.putExtra(Intent.EXTRA_SUBJECT, "Your sub");
                startActivity(Intent.createChooser(i, "Share using"));

            }
        });

        // Asks for both location permissions only when neither one is granted, using request code
        // 101. If either is already granted, no request is made.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, 101);
        }

        locationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clears the old result and replaces the button text with a visible progress bar.
                // onLocationChanged hides the bar again, on success or failure.
                addresses.clear();
                locationButton.setText("");
                progressBar.setVisibility(View.VISIBLE);

                requestLocation();
            }
        });

        toggleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // torchMode 1 means the steady torch is off, so this tap turns it on. Vibration
                // and sound feedback play only when their modes are 2.
                if (torchMode == 1) {
                    torchOn();

                    torchIcon.setVisibility(View.VISIBLE);

                    if (vibrateMode != 1) {
                        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(40);
                    }

                    if (soundMode != 1)
                        clickSound.start();

                    torchMode++;
                } else {
                    torchOff();

                    torchIcon.setVisibility(View.INVISIBLE);

                    if (vibrateMode != 1) {
                        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(40);
                    }
                    if (soundMode != 1)
                        clickSound.start();

                    torchMode--;
                }
            }
        });
        // "vo" and "vf" store vibration on and off. vibrateShadow shows while vibration is on.
        String vib = preferences.getString("vib","");
        if (vib.equals("vo"))
        {
            vibrateMode = 2;
            vibrateShadow.setVisibility(View.VISIBLE);
        }
        else
        {
            if (vib.equals("vf"))
            {
                vibrateMode = 1;
                vibrateShadow.setVisibility(View.INVISIBLE);
            }
        }
        vibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below Lollipop the tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Turning vibration on buzzes once for 40 ms as a sample. Turning it off is
                    // silent.
                    if (vibrateMode == 1) {

                        vibrateMode++;
                        vibrateShadow.setVisibility(View.VISIBLE);

                        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(40);


                        SharedPreferences.Editor sharedPrefsEdit = preferences.edit();
                        sharedPrefsEdit.putString("vib", "vo");
                        sharedPrefsEdit.apply();

                    }
                    else {
                        vibrateMode--;
                        vibrateShadow.setVisibility(View.INVISIBLE);


                        SharedPreferences.Editor sharedPrefsEdit = preferences.edit();
                        sharedPrefsEdit.putString("vib", "vf");
                        sharedPrefsEdit.apply();

                    }
                }
            }
        });


        privacyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://privacy.example/policy")));
            }
        });

        strobeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


                    // flashState 1 means the strobe is stopped, so this branch starts it.
                    // blinkLevel is set to 1 and blinkThread is assigned before start(), so the
                    // new thread's first loop test, blinkLevel >= 1 && blinkThread == this,
                    // passes. SeekListenerThread only attaches the seek arc listener that sets
                    // blinkDelay.
                    if (flashState == 1) {
                        blinkLevel = 1;
                        try {
                            new SeekListenerThread().start();
                            blinkThread = new BlinkThread();
                            blinkThread.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        if (vibrateMode != 1) {
                            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(40);
                        }


                        if (soundMode != 1) {
                            clickSound.start();
                        }

                        glowIcon.setVisibility(View.VISIBLE);
                        blueTorchIcon.setVisibility(View.VISIBLE);
                        blueTorchIcon1.setVisibility(View.VISIBLE);
                        seekArc.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.VISIBLE);
                        flashState++;
                    }
                    else
                    {
                        // Stops the strobe the same way onBackPressed does: blinkLevel -1000 and a
                        // null blinkThread make the running loop exit, and the loop turns the
                        // torch off as it exits.
                        blinkLevel = -1000;
                        blinkThread = null;
                        try {
                            new SeekListenerThread().stop();
                            new BlinkThread().stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (vibrateMode != 1) {
                            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(40);
                        }

                        if (soundMode != 1) {
                            clickSound.start();
                        }

                        glowIcon.setVisibility(View.INVISIBLE);
                        blueTorchIcon.setVisibility(View.INVISIBLE);
                        blueTorchIcon1.setVisibility(View.INVISIBLE);
                        seekArc.setVisibility(View.INVISIBLE);
                        progressText.setVisibility(View.INVISIBLE);
                        flashState--;
                        // The blink loop leaves the torch off, so the steady-torch state is reset
                        // to off as well, and the next toggle tap turns it on.
                        torchIcon.setVisibility(View.INVISIBLE);
                        torchMode = 1;

                    }

                }
            }
        });
    }

    /**
     * Lights the torch of the first id in getCameraIdList. A CameraAccessException is printed and
     * the torch is left as it was. torchMode is not changed here; callers keep it in step.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void torchOn() {
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            assert cameraManager != null;
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, true);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns off the torch of the same first camera id as torchOn, handling errors the same way.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void torchOff() {
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            assert cameraManager != null;
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, false);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    // Toggles the torch every blinkDelay ms while blinkLevel stays at 1 or above and it is still
    // blinkThread.
    public class BlinkThread extends Thread {
        @TargetApi(Build.VERSION_CODES.M)
        public void run() {

            // Each pass flips the torch once and then sleeps blinkDelay. blinkDelay is read again
            // on every pass, so a seek arc change takes effect at the next sleep. With blinkDelay
            // 400, the torch is on 400 ms and off 400 ms.
            CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            // The loop ends when blinkLevel drops below 1 or blinkThread refers to another thread
            // or null. Either change is seen only after the current sleep ends.
            while (blinkLevel >= 1 && blinkThread == this) {


                // torchState alternates, so consecutive passes turn the torch on, off, on and so
                // on, starting from whatever the previous strobe session left.
                if (torchState.equals("0")) {
                    torchState = "1";
                    try {
                        assert cameraManager != null;
                        String cameraId = cameraManager.getCameraIdList()[0];
                        cameraManager.setTorchMode(cameraId, true);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    torchState = "0";
                    try {
                        assert cameraManager != null;
                        String cameraId = cameraManager.getCameraIdList()[0];
                        cameraManager.setTorchMode(cameraId, false);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // An interrupt is printed and the loop continues.
                    Thread.sleep(blinkDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Incrementing keeps blinkLevel at 1 or above while blinking, so only an outside
                // write of a value below 1, or a change of blinkThread, ends the loop.
                blinkLevel++;
            }
            // Leaves the torch off after blinking ends, whichever flip the last pass made.
            torchOff();
        }
    }

    /**
     * Its run() only attaches a listener to seekArc. After the thread ends, the listener stays and
     * keeps updating blinkDelay and progressText.
     */
    public class SeekListenerThread extends Thread {
        public void run() {
            seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

                @Override
                public void onStartTrackingTouch(SeekArc seekArc) {

                }

                @Override
                public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {

                    // Maps progress to blinkDelay: 0 gives 900, each step up to 8 takes 100 off
                    // (progress 5 gives 400), 9 gives 50 and 10 gives 25. A value above 10 matches
                    // no branch and leaves blinkDelay unchanged.
                    if (progress == 0) {
                        blinkDelay = 900;
                    } else {
                        if (progress == 1) {
                            blinkDelay = 800;
                        } else {
                            if (progress <= 2) {
                                blinkDelay = 700;
                            } else {
                                if (progress <= 3) {
                                    blinkDelay = 600;
                                } else {
                                    if (progress <= 4) {
                                        blinkDelay = 500;
                                    } else {
                                        if (progress <= 5) {
                                            blinkDelay = 400;
                                        } else {
                                            if (progress <= 6) {
                                                blinkDelay = 300;
                                            } else {
                                                if (progress <= 7) {
                                                    blinkDelay = 200;
                                                } else {
                                                    if (progress <= 8) {
                                                        blinkDelay = 100;
                                                    } else {
                                                        if (progress <= 9) {
                                                            blinkDelay = 50;
                                                        } else {
                                                            if (progress <= 10) {
                                                                blinkDelay = 25;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Shows progress in tens of percent, so progress 5 shows "50%" while
                    // blinkDelay becomes 400.
                    progressText.setText(progress * 10 + "%");
                }
            });
        }
    }

    /**
     * Asks the network provider for updates at least 5000 ms and 5 m apart, sent to this
     * activity's onLocationChanged. Setting locationRequested first lets onResume ask again. A
     * SecurityException raised when permission is missing is printed.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void requestLocation() {

        locationRequested = true;
        try {

            LocationManager locationManager =
                    (LocationManager) getSystemService(
                            Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 5000, 5, this);

        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs for every location update, so the text and the long-press share action follow the
     * latest fix. The Geocoder lookup runs on the thread that delivers the update.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            Geocoder geocoder = new Geocoder(MainActivity.this, Locale.getDefault());

            // Asks for at most one address. An empty result makes get(0) throw, and the catch
            // below then hides the progress bar and says what is needed.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            final String address = addresses.get(0).getAddressLine(0);

                // Writes both coordinates into latitudeText as absolute values with hemisphere
                // letters. For example, latitude -33.5 and longitude 151.2 give "33.5° S, 151.2°
                // E".
                final String coordinates = Math.abs(location.getLatitude()) + (location.getLatitude() < 0 ? "° S" : "° N") + ", " + Math.abs(location.getLongitude()) + (location.getLongitude() < 0 ? "° W" : "° E");
                latitudeText.setText(coordinates);
                locationButton.setText(address);
                progressBar.setVisibility(View.INVISIBLE);


            // The share text is the address line, a newline, then the coordinates. The long-click
            // listener is set again on each update, so a long press shares the latest pair.
            final String shareText = address+"\n"+coordinates;
            locationButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, shareText);
                    i.putExtra(Intent.EXTRA_SUBJECT, "Your_msg");
                    startActivity(Intent.createChooser(i, "Share address"));
                    return false;
                }
            });
        } catch (Exception e) {
            progressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(),"Location and Internet connection should be enabled to view location", Toast.LENGTH_SHORT).show();
       }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Runs when the network provider is switched off. It shows the same message as a failed
     * lookup.
     */
    @Override
    public void onProviderDisabled(String provider) {
        Toast.makeText(getApplicationContext(),"Location and Internet connection should be enabled to view location", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both sensors are registered at game rate, so onSensorChanged receives interleaved
        // readings from each.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        // Location updates, once asked for, are likewise removed in onPause and asked again here.
        if (locationRequested)
            requestLocation();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes this listener from every sensor at once, and also removes its location updates,
        // so neither keeps running while the activity is paused.
        sensorManager.unregisterListener(this);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Runs for each reading from either sensor. It blends the reading into the matching array,
     * builds a rotation matrix from both arrays, and turns the compass image to the new heading.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Low-pass filter smoothing the raw sensor readings
        final float alpha = 0.97f;
        // Guards the shared arrays and lastAzimuth so that one update finishes before the next
        // begins.
        synchronized (this) {

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Each new reading moves the stored value 3% of the way toward it. For example, a
                // stored 0 and a reading of 10 give 0.3.
                accelerometerValues[0] = alpha * accelerometerValues[0] + (1 - alpha)
                        * event.values[0];
                accelerometerValues[1] = alpha * accelerometerValues[1] + (1 - alpha)
                        * event.values[1];
                accelerometerValues[2] = alpha * accelerometerValues[2] + (1 - alpha)
                        * event.values[2];

            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magnetValues[0] = alpha * magnetValues[0] + (1 - alpha)
                        * event.values[0];
                magnetValues[1] = alpha * magnetValues[1] + (1 - alpha)
                        * event.values[1];
                magnetValues[2] = alpha * magnetValues[2] + (1 - alpha)
                        * event.values[2];

            }

            // getRotationMatrix returns false when it cannot produce a matrix, and then the
            // compass is not moved for this reading.
            float[] rotationMatrix = new float[9];
            float[] inclinationMatrix = new float[9];
            boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues, magnetValues);
            if (success) {
                float[] orientation = new float[3];

                SensorManager.getOrientation(rotationMatrix, orientation);
                // getOrientation gives the azimuth in radians from -π to π. After conversion,
                // adding 360 and taking the remainder moves it into 0 to 360, so -90 becomes 270.
                float azimuth = (float) Math.toDegrees(orientation[0]);
                azimuth = (azimuth + 360) % 360;

                // Rotates about the image center from the previous heading to the new one, with
                // both angles negated so the image turns against the device's heading. For
                // example, going from 10 to 30 animates from -10° to -30°.
                Animation anim = new RotateAnimation(-lastAzimuth, -azimuth, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                lastAzimuth = azimuth;

                anim.setDuration(500);
                anim.setRepeatCount(0);
                // Keeps the image at the end angle after the 500 ms animation, so the next
                // animation starts where this one stopped.
                anim.setFillAfter(true);

                compassImage.startAnimation(anim);
            }

        }
    }
}
