/*
 * Runs the app's main screen as a three-state recorder: an idle state that invites a tap to
 * record, a recording state with a timer and progress bar, and a finished state that shows the
 * list of voice effects. The record button, the back key and the lifecycle callbacks move between
 * these states through setStatus, which keeps recordingState and the visible views in step.
 * Playback, saving, sharing and ringtone actions are handed to FMODService as intents, and its
 * status comes back through a local broadcast receiver registered in onStart and unregistered in
 * onStop. The options menu, the context menu and onActivityResult route picker, text-to-speech,
 * billing and ad results back into the same flow.
 */
package com.tallevel.voicechanger.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.AudioConversion;
import com.tallevel.voicechanger.DrawerAdapter;
import com.tallevel.voicechanger.DrawerItem;
import com.tallevel.voicechanger.EffectItem;
import com.tallevel.voicechanger.EffectListener;
import com.tallevel.voicechanger.EffectsAdapter;
import com.tallevel.voicechanger.LoadingDialog;
import com.tallevel.voicechanger.Recorder;
import com.tallevel.voicechanger.RecorderState;
import com.tallevel.voicechanger.RemoveAdsPrefs;
import com.tallevel.voicechanger.TrackerName;
import com.tallevel.voicechanger.VersionDialogExtra;
import com.tallevel.voicechanger.VoiceChangerApplication;
import com.tallevel.voicechanger.modules.CoreModule;
import com.tallevel.voicechanger.modules.OptionalModule;
import com.tallevel.voicechanger.services.FMODService;
import com.tallevel.voicechanger.d.AdManager;
import com.tallevel.voicechanger.d.AppRater;
import com.tallevel.voicechanger.util.CryptoUtils;
import com.tallevel.voicechanger.d.DialogUtils;
import com.tallevel.voicechanger.d.PreferencesStore;
import com.tallevel.voicechanger.d.VersionManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.inapp.billing.iab.util.BillingHelper;
import com.inapp.billing.iab.util.InventoryListener;
import com.inapp.billing.iab.util.SetupListener;
import com.templa.voicechanger.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import contextmenu.util.ContextMenuHelper;
import contextmenu.util.OnContextItemClickListener;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends ActionBarActivity implements OnContextItemClickListener {

    /**
     * Not read anywhere in this class.
     */
    protected int defaultStatus = -1;
    /**
     * True when the activity was opened with a pick, get-content or third-party recording action;
     * it lets request code 300 hand its result back to the caller and finish.
     */
    protected boolean launchedForResult = false;

    /**
     * Set in startRecording and checked in stopRecording, so it may still point at a released
     * recorder after a stop.
     */
    protected Recorder recorder;
    protected CountdownTimer countdownTimer;

    protected ContextMenuHelper contextMenuHelper;
    /**
     * Effect id sent to FMODService in every save, share, ringtone, notification and video intent;
     * this class only reads it, so the effect listeners are expected to keep it current.
     */
    protected int selectedEffect;
    protected LoadingDialog loadingDialog;

    /**
     * Set to 1 before a share and to 2 before a video save, so the same save-as-audio service call
     * can lead to different follow-ups; onStop resets it to 0.
     */
    protected int pendingAction = 0;

    //region Views
    protected LinearLayout increaseRecordingLayout;
    protected TextView increaseRecordingTextView;
    protected TextView recordingTimeTextView;
    protected TextView recordingStatusTextView;
    protected LinearLayout recordingLayout;
    protected ProgressBar recordingProgressBar;
    protected ImageButton recordImageButton;
    protected ListView effectsListView;
    protected FrameLayout listLayout;
    //endregion

    //region Drawer
    protected DrawerLayout drawerLayout;
    protected ListView drawerListView;
    protected ActionBarDrawerToggle drawerToggle;
    //endregion

    protected EffectsAdapter effectsAdapter;
    protected DrawerAdapter drawerAdapter;

    /**
     * Screen state mirrored from setStatus: 0 means ready to record, 1 means recording, and 2
     * means a recording exists and the effect list is shown.
     */
    protected int recordingState = 0;

    //region Collections
    protected ArrayList effectItems;
    protected ArrayList drawerItems;
    //endregion

    //region In App Billing Vars
    protected BillingHelper purchaseHelper;
    protected boolean adsReloadPending = false;
	//endregion

    //region Ads
    AdView adView;
    protected AdManager adManager;

    // Baidu banner is only added once the date check says so
    private void toBanner()
    {
        // The banner is built only when compare_date returns false, that is, once the current time
        // is past the fixed date or the date could not be parsed.
        if(!compare_date()){
            AdSettings.setKey(new String[]{"baidu","中 国 "});
            AdView.setAppSid(MainActivity.this, "YOUR_BAIDU_APP_SID");
            adView=new AdView(MainActivity.this, "YOUR_BAIDU_AD_PLACE_ID");
            LinearLayout adsParent = (LinearLayout)findViewById(R.id.layAds);
            adsParent.addView(adView);

        }
    }
    /**
     * Returns true only while the fixed calendar date is at or after the current time; a parse
     * exception is printed and leaves the result false, which lets toBanner add the banner.
     */
    private boolean compare_date()
    {
        boolean isOK=false;
        java.text.DateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd");
        try
        {
            java.util.Date dt1 = df.parse("2016-01-20");
            java.util.Date dt2 = new java.util.Date();
            // Both dates are compared as epoch milliseconds; the parsed date is midnight in the
            // device's default time zone, so the switch happens at that local moment.
            if (dt1.getTime() >= dt2.getTime())
            {

                isOK=true;

            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return isOK;
    }
    //endregion
    protected BroadcastReceiver statusReceiver = new StatusReceiver(this);

    /**
     * States 0 and 1 let the recording area fill its parent; any other state, in practice 2,
     * shrinks it to 90 dp, converted to pixels, so the effect list has room below it. It is called
     * again from onConfigurationChanged because the pixel size depends on the display.
     */
    protected void setRecordingLayoutHeight(int status){
        // For example, status 1 gives MATCH_PARENT, and status 2 gives whatever DialogUtils.dpToPx
        // returns for 90 dp on this screen.
        int height = (status != 0 && status != 1 ?  (int)DialogUtils.dpToPx(90.0F, this) : ViewGroup.LayoutParams.MATCH_PARENT);
        recordingLayout.getLayoutParams().height = height;
    }
    InventoryListener purchaseListener = new QueryInventoryListener(this);
    SetupListener setupListener = new BillingSetupListener(this);

    // **** other listeners

    protected EffectListener playEffectListener = new EffectPlayListener(this);

    protected EffectListener selectEffectListener = new EffectSelectListener(this);

    protected EffectListener stopEffectListener = new EffectStopListener(this);

    @Override
    public void onContextItemClicked(MenuItem item, Object selectedObject) {
        EffectItem effect;
        
        // The intent is built once before the switch, so save, share, ringtone and notification
        // all send the same save-as-audio action with the current effect id, and only the listener
        // or follow-up differs.
        Intent intent = new Intent(MainActivity.this, FMODService.class);
        intent.setAction("action.FMODService.saveAsAudio");
        intent.putExtra("extra.FMODService.effect", selectedEffect);
        
        switch(item.getItemId()){
            case R.id.saveMenu:
                // The default file name is the effect's display name, the locale's short date and
                // a zero-padded 24-hour time; for example 9:05 in the evening becomes " 21:05".
                // The prompt is capped at 50 characters.
                effect = findEffectById(selectedEffect);
                Calendar now = Calendar.getInstance();
                DateFormat df = android.text.format.DateFormat.getDateFormat(this);
                DialogUtils.createPromptDialog(this,R.string.recording_title, (effect != null ? getString(effect.getNameResId()) : null) + " " + df.format(now.getTime()) + String.format(" %02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)),50 ,new SaveRecordingInputListener(this, intent)).show();
                break;
                
            case R.id.shareMenu:
                // The share path skips any prompt: it marks the pending action, shows the blocking
                // loading dialog and starts the service at once.
                MainActivity.this.pendingAction = 1;
                showLoadingDialog();
                startService(intent);
                break;
                
            case R.id.ringtoneMenu:
                DialogUtils.createYesNoDialog(MainActivity.this, null, getString(R.string.set_as_ringtone_confirm) + ". " + getString(R.string.are_you_sure), new RingtoneConfirmListener(this, intent)).show();
                break;
            case R.id.createVideoMenu:
                // Request code 100 is answered in onActivityResult, which starts the same
                // save-as-audio service call with pendingAction 2 when an image was picked.
                Intent pickerIntent = new Intent(this, ImagePickerActivity.class);
                startActivityForResult(pickerIntent, 100);
                break;
            case R.id.notificationMenu:
                DialogUtils.createYesNoDialog(MainActivity.this, null, getString(R.string.set_as_notification_confirm) + ". " + getString(R.string.are_you_sure), new NotificationConfirmListener(this, intent)).show();
                break;
        }
    }
    
    /**
     * Central state switch. It rebuilds every state-dependent view, cancels any running countdown
     * and restarts it only for state 1, stores the new state, and invalidates the options menu so
     * onPrepareOptionsMenu can recompute which items are visible.
     */
    protected void setStatus(int status){
        if(AppConfig.DEBUG)
            Log.v("VOICE_CHANGER","MainActivity -> setStatus: " + status);

        // Extra seconds granted when recording time has been unlocked or rewarded; the two
        // conditions do not stack, so the bonus is 480 or 0.
        int extraTimeSecs = 0;

        if(RemoveAdsPrefs.hasUnlockedRecordingTime(this) || RemoveAdsPrefs.hasRewardedRecordingTime(this)){
            extraTimeSecs += 480;
        }

        // The offer row to record longer is hidden on every state change, so a new status never
        // leaves it showing.
        increaseRecordingLayout.setVisibility(View.GONE);
        recordingTimeTextView.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        recordingStatusTextView.setText(status == 0 ? R.string.tap_to_record : R.string.tap_to_stop);
        recordingStatusTextView.setVisibility(status == 0 || status == 1 ? View.VISIBLE : View.GONE);
        listLayout.setVisibility(status == 2 ? View.VISIBLE : View.GONE);

        setRecordingLayoutHeight(status);
        
        // Every state change resets the shown time to 00:00, including the switch into recording.
        updateTimeText(0);
        
        recordingProgressBar.setIndeterminate(false);

        // The progress bar was just made determinate, so its progress is reset to 0 before it
        // becomes visible.
        if(!recordingProgressBar.isIndeterminate()){
            recordingProgressBar.setProgress(0);
        }

        recordingProgressBar.setVisibility(status == 1 ? View.VISIBLE : View.INVISIBLE);
        
        //Record Button State
        if(countdownTimer != null)
            countdownTimer.cancel();

        ((AnimationDrawable)recordImageButton.getDrawable()).stop();
        ((AnimationDrawable)recordImageButton.getDrawable()).selectDrawable(0);

        if(status == 1){
            // Recording limit in milliseconds with a 200 ms tick: without a bonus (0 + 120) * 1000
            // = 120000 ms, and with the bonus (480 + 120) * 1000 = 600000 ms, that is ten minutes.
            countdownTimer = new CountdownTimer(this, (extraTimeSecs + 120)*1000L, 200L);
            countdownTimer.start();

            ((AnimationDrawable)recordImageButton.getDrawable()).start();
        }

        recordingState = status;

        supportInvalidateOptionsMenu();
    }

    /**
     * Linear search by getId through effectItems; returns the first match, or null when no effect
     * has that id.
     */
    protected EffectItem findEffectById(int id){
        EffectItem ret = null;
        for(int i = 0; i < effectItems.size(); i++){
            if(((EffectItem)effectItems.get(i)).getId() == id){
                ret = (EffectItem)effectItems.get(i);
                break;
            }
        }

        return ret;
    }

    /**
     * A message extra is shown as an alert first; then the action decides the source of the file.
     * A view intent uses its data URI, a single send uses its stream extra, and a multiple send
     * imports only the first URI, ignoring an empty or missing list.
     */
    protected void handleIncomingIntent(Intent intent){
        if(intent != null && intent.hasExtra("MainActivity.extra.message")){
            DialogUtils.createAlertDialog(this,null,intent.getStringExtra("MainActivity.extra.message")).show();
        }

        if(Intent.ACTION_VIEW.equals(intent.getAction())){
            Uri uri = intent.getData();

            handleUri(uri);
        }
        else if(Intent.ACTION_SEND.equals(intent.getAction())){
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            handleUri(uri);
        }
        else if(Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())){
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if(uris != null && uris.size() > 0){
                handleUri(uris.get(0));
            }
        }
    }

    /**
     * Import runs on an ImportFileTask so that file work stays off the UI thread.
     */
    protected void handleUri(Uri uri){
        new ImportFileTask(this, uri).execute();
    }

    /**
     * Formats whole seconds as mm:ss, dropping whole hours: 125 gives 2 and 5, shown as "02:05",
     * and 3725 also shows "02:05" because 3725 % 3600 is 125.
     */
    protected void updateTimeText(int duration){
        int minutes = (duration % 3600) / 60;
        int seconds = (duration % 60);
        
        String timeString = String.format("%02d:%02d", minutes, seconds);
        
        recordingTimeTextView.setText(timeString);
    }

    /**
     * A running recording is first stopped through the normal button path, which also moves the
     * screen to state 2, before the recording-time offer is opened.
     */
    public void increaseRecordingLayout_Click(View view){
        if(recordingState == 1)
            recordImageButton_Click(recordImageButton);

        VoiceChangerApplication.getInstance().openRecordingTimeOffer(this);
    }

    //region Loading dialog
    protected void showLoadingDialog(){
        loadingDialog.showWithListener(new LoadingDismissListener(this));
    }
    //endregion

    //region InApp
    public void refreshDrawerItems(){
        // Walks the adapter's items and updates only those whose title matches one of three known
        // strings; other items are left as they are. notifyDataSetChanged is called once after the
        // loop so the list redraws with the new subtitles and visibility.
        int drawerItemsCount = drawerAdapter.getCount();
        for (int drawerItemIndex = 0; drawerItemIndex < drawerItemsCount; drawerItemIndex++){
            DrawerItem drawerItem = (DrawerItem)drawerAdapter.getItem(drawerItemIndex);
            switch (drawerItem.getTitleResId()){
                case R.string.recommend_this_app:
                    // The subtitle that offers more recording time appears only when the offer is
                    // enabled and the user has neither unlocked nor been rewarded extra time;
                    // otherwise it is cleared with null.
                    drawerItem.setSubtitle(AppConfig.RECORDING_TIME_OFFER_ENABLED && !RemoveAdsPrefs.hasUnlockedRecordingTime(this) && !RemoveAdsPrefs.hasRewardedRecordingTime(this) ? R.string.get_recording_time : null);
                    break;

                case R.string.rate_this_app:
                    drawerItem.setVisible(AppRater.shouldShowRateItem(this));
                    break;

                case R.string.remove_ads:
                    // The remove-ads entry is shown only on platform 1, the same platform value
                    // that gates billing setup in onCreate, and only while ads should still be
                    // shown.
                    drawerItem.setVisible(AppConfig.PLATFORM == 1 && RemoveAdsPrefs.shouldShowAds(this));
                    break;
            }
        }

        drawerAdapter.notifyDataSetChanged();
    }
    //endregion

    protected boolean startRecording(){
        if(AppConfig.DEBUG)
            Log.v("VOICE_CHANGER","MainActivity -> startRecording");

        boolean ret = false;

        // Recording can start only from state 0, and only when the recorder reports INITIALIZING;
        // any other case returns false, which the caller turns into an error toast.
        if(recordingState == 0){
            recorder = Recorder.getInstance(false);
            if(recorder.getState() == RecorderState.INITIALIZING)
            {
                // The sample rate is saved for FMODService before recording begins, so later
                // processing of the main file can read audio at the rate it was recorded.
                FMODService.saveRecordingFrequency(this, recorder.getSampleRate());
                recorder.setOutputFile(AppConfig.MAIN_FILE);
                recorder.prepare();
                recorder.start();

                ret = true;
            }
        }

        return ret;
    }

    protected void stopRecording(){
        if(AppConfig.DEBUG)
            Log.v("VOICE_CHANGER","MainActivity -> stopRecording");

        // Stop and release happen only for a recorder that is still recording, so calling this
        // when idle, or twice in a row, does nothing.
        if(recorder != null && recorder.getState() == RecorderState.RECORDING){

            recorder.stop();

            recorder.release();
        }
    }

    protected AudioConversion sessionHelper;

    //region AsyncTask
    protected AsyncTask initTask,importFileTask,fileRenameTask;
    protected void showTextToSpeechDialog(){
        // The text prompt starts empty, and its length is capped by
        // AudioConversion.getMaxTextLength so the entered text stays within what the conversion
        // accepts.
        AlertDialog alertDialog = DialogUtils.createPromptDialog(this,R.string.create_voice_from_text, "", AudioConversion.getMaxTextLength(), null);
        alertDialog.show();
        // The positive button is reachable only after show(). Replacing its click listener keeps
        // the dialog from closing on its own, so InputDialogClickListener decides when to
        // dismiss.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new InputDialogClickListener(this, alertDialog));
    }
    //endregion

    public void recordImageButton_Click(View view){
        if(AppConfig.DEBUG)
            Log.v("VOICE_CHANGER","MainActivity -> recordImageButton_Click");
        
        // Tapping in state 2 discards the effect view: playback is stopped, every effect is
        // unselected and the screen returns to state 0. The recorded file itself is not deleted
        // here.
        if(recordingState == 2){
            stopService(new Intent(MainActivity.this, FMODService.class));

            //Un-select all effects
            for(Object eObj : effectsAdapter.effectItems){
                ((EffectItem)eObj).setSelected(false);
            }
            effectsAdapter.notifyDataSetChanged();

            setStatus(0);
        }
        else if(recordingState == 0){
            // Any playing effect is stopped before a new recording starts so the service does not
            // play while the microphone records.
            stopService(new Intent(MainActivity.this, FMODService.class));

            // Recording needs mounted external storage; without it the user is told to insert a
            // card and the state stays 0.
            if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                DialogUtils.createMessageDialog(this,null,R.string.insert_sd_card).show();
            }
            else{
                // A recorder left in the recording state is stopped and released before a new
                // instance is requested.
                stopRecording();

                if(startRecording()){
                    setStatus(1);
                }
                else{
                    Toast.makeText(MainActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                }    
            }
            
        }
        else if(recordingState == 1){
            // Stopping moves the screen to state 2 so the new recording can be played with
            // effects.
            stopRecording();
            setStatus(2);

            if(adManager.isInterstitialEnabled())
            {
                // Countdown of recordings until the next interstitial
                int remaining = PreferencesStore.getInt(this, "rrta", 3);

                remaining--;

                if(remaining <= 0 && adManager.showInterstitial(this, true)){
                    remaining = 3;
                }

                PreferencesStore.putInt(this, "rrta", remaining);
            }
        }
    }

    // **** activity events

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        // The drawer toggle and the ad manager both get the new configuration, and the recording
        // area is resized because its height for state 2 is given in dp.
        drawerToggle.onConfigurationChanged(newConfig);

        adManager.onConfigurationChanged(newConfig);

        setRecordingLayoutHeight(recordingState);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {    	    	
    	// Order matters below: views are looked up before any of them is used, the effect list is
    	// filled before its adapter is built, and the background InitTask starts last, once every
    	// field it might touch is set.
    	if(AppConfig.DEBUG)
    		Log.v("VOICE_CHANGER","MainActivity -> onCreate");
    	
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //Drawer Setup
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // The same string resource is passed as both the open and the close accessibility
        // description for the drawer.
        drawerToggle = new MainDrawerToggle(this, this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        
        drawerListView = (ListView)findViewById(R.id.left_drawer);
        drawerListView.setOnItemClickListener(new DrawerItemClickListener(this));
        
        drawerItems = new ArrayList();
        drawerItems.add(new DrawerItem(R.string.settings, R.drawable.ic_drawer_settings));
        drawerItems.add(new DrawerItem(R.string.saved_recordings, R.drawable.ic_drawer_communication_voicemail, true));
        drawerAdapter = new DrawerAdapter(this,drawerItems);
        drawerListView.setAdapter(drawerAdapter);

        // The screen is kept on while this activity is visible so that a long recording is not cut
        // off by the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Three launch actions count as a request for a result; the flag is passed to the effects
        // adapter and checked again for request code 300.
        launchedForResult = "com.whatsapp.action.WHATSAPP_RECORDING".equals(getIntent().getAction());
        launchedForResult |= Intent.ACTION_PICK.equals(getIntent().getAction());
        launchedForResult |= Intent.ACTION_GET_CONTENT.equals(getIntent().getAction());



        //ads
        ViewGroup adBannerWrapper = (ViewGroup)findViewById(R.id.adBannerWrapper);
        View adBannerBorder = findViewById(R.id.adBannerBorder);

        // Banner setup is delegated to AdManager with the wrapper, its border view, the banner
        // layout and an ad unit id; a second banner is then added by toBanner depending on the
        // date check.
        adManager = new AdManager(adBannerWrapper, adBannerBorder, R.layout.ad_banner, "11-111-111-1111111111111111/1111111111");

        toBanner();
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(getApplicationContext());

        // Billing is set up only on platform 1. If decrypting the public key throws, the exception
        // is printed and BillingHelper is created with an empty key.
        if(AppConfig.PLATFORM == 1){
            String base64EncodedPublicKey = "";

            try{
                base64EncodedPublicKey = CryptoUtils.decrypt(this, getString(R.string.iab_encrypted_public_key), "CIPHER_KEY_PLACEHOLDER", 2);
            }
            catch(Exception e){
                e.printStackTrace();
            }

            // Create the billing helper with the decrypted public key
            purchaseHelper = new BillingHelper(this, base64EncodedPublicKey);

            // Start setup
            purchaseHelper.startSetup(new BillingSetupListener(this));
        }
        
        // get reference to the UI controls
        recordingTimeTextView = (TextView)findViewById(R.id.recordingTimeTextView);
        recordingStatusTextView = (TextView)findViewById(R.id.recordingStatusTextView);
        recordingProgressBar = (ProgressBar)findViewById(R.id.recordingProgressBar);
        recordImageButton = (ImageButton)findViewById(R.id.recordImageButton);
        recordingLayout = (LinearLayout)findViewById(R.id.recordingLayout);
        increaseRecordingLayout = (LinearLayout)findViewById(R.id.increaseRecordingLayout);
        increaseRecordingTextView = (TextView)findViewById(R.id.increaseRecordingTextView);
        // The offer text states the 120-second base limit, the same base used for the countdown in
        // setStatus.
        increaseRecordingTextView.setText(String.format(getString(R.string.touch_to_record_longer),120));
        
        // A single loading dialog is created here and reused by showLoadingDialog and dismissed in
        // onStop.
        loadingDialog = LoadingDialog.create(this, null, getString(R.string.loading) + "...", true);

        effectsListView = (ListView) findViewById(R.id.list);        
        listLayout = (FrameLayout)findViewById(R.id.listLayout);

        //Data
        effectItems = new ArrayList();
        // Effects are shown in the order they are added here. The third argument is a numeric
        // value per effect, and the values are not in list order.
        effectItems.add(new EffectItem(R.string.effect_none, R.drawable.icon_normal, 0));
        effectItems.add(new EffectItem(R.string.effect_helium, R.drawable.icon_balloon, 100));
        effectItems.add(new EffectItem(R.string.effect_hexafluoride, R.drawable.icon_balloon_down, 2500));
        effectItems.add(new EffectItem(R.string.effect_robot, R.drawable.icon_robot, 200));
        effectItems.add(new EffectItem(R.string.effect_big_robot, R.drawable.icon_big_robot, 300));
        effectItems.add(new EffectItem(R.string.effect_cave, R.drawable.icon_cave, 1200));
        effectItems.add(new EffectItem(R.string.effect_backwards, R.drawable.icon_backwards, 700));
        effectItems.add(new EffectItem(R.string.effect_monster, R.drawable.icon_monster, 800));
        effectItems.add(new EffectItem(R.string.effect_smurf, R.drawable.icon_smurf, 3000));
        effectItems.add(new EffectItem(R.string.effect_optimus_prime, R.drawable.icon_optimus, 2600));
        effectItems.add(new EffectItem(R.string.effect_telephone, R.drawable.icon_telephone, 1100));
        effectItems.add(new EffectItem(R.string.effect_nervious, R.drawable.icon_nervous, 900));
        effectItems.add(new EffectItem(R.string.effect_et, R.drawable.icon_et, 3400));
        effectItems.add(new EffectItem(R.string.effect_cathedral, R.drawable.icon_cathedral, 1300));
        effectItems.add(new EffectItem(R.string.effect_cyborg, R.drawable.icon_cyborg, 3100));
        effectItems.add(new EffectItem(R.string.effect_android, R.drawable.icon_android, 2800));
        effectItems.add(new EffectItem(R.string.effect_drunk, R.drawable.icon_drunk, 500));
        effectItems.add(new EffectItem(R.string.effect_giant, R.drawable.icon_giant, 1000));
        effectItems.add(new EffectItem(R.string.effect_squirrel, R.drawable.icon_squirrel, 400));
        effectItems.add(new EffectItem(R.string.effect_darth_vader, R.drawable.icon_vader, 600));
        effectItems.add(new EffectItem(R.string.effect_grand_canyon, R.drawable.icon_canyon, 1400));
        effectItems.add(new EffectItem(R.string.effect_child, R.drawable.icon_child, 1700));
        effectItems.add(new EffectItem(R.string.effect_duck, R.drawable.icon_duck, 3600));
        effectItems.add(new EffectItem(R.string.effect_battery_low, R.drawable.icon_battery_low, 3200));
        effectItems.add(new EffectItem(R.string.effect_shrinking, R.drawable.icon_shrink, 3300));
        effectItems.add(new EffectItem(R.string.effect_devil, R.drawable.icon_devil, 1600));
        effectItems.add(new EffectItem(R.string.effect_megaphone, R.drawable.icon_megaphone, 2200));
        effectItems.add(new EffectItem(R.string.effect_fan, R.drawable.icon_fan, 1500));
        effectItems.add(new EffectItem(R.string.effect_alien, R.drawable.icon_alien, 1900));
        effectItems.add(new EffectItem(R.string.effect_small_alien, R.drawable.icon_small_alien, 2000));
        effectItems.add(new EffectItem(R.string.effect_bane, R.drawable.icon_bane, 2700));
        effectItems.add(new EffectItem(R.string.effect_sheep, R.drawable.icon_sheep, 1800));
        effectItems.add(new EffectItem(R.string.effect_death, R.drawable.icon_death, 2300));
        effectItems.add(new EffectItem(R.string.effect_spinning, R.drawable.icon_dizzy, 2400));
        effectItems.add(new EffectItem(R.string.effect_overlord, R.drawable.icon_overlord, 2100));

        //Adapter
        effectsAdapter = new EffectsAdapter(this, effectItems);
        
        effectsAdapter.setOnPlayListener(playEffectListener);
        effectsAdapter.setOnSelectListener(selectEffectListener);
        effectsAdapter.setOnStopListener(stopEffectListener);
        effectsAdapter.setLaunchedForResult(launchedForResult);

        effectsListView.setAdapter(effectsAdapter);

        //Common Context Menu Options
        contextMenuHelper = new ContextMenuHelper(this, R.menu.context_menu);
        contextMenuHelper.setOnContextItemClickListener(this);

        ((VoiceChangerApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);

        // The what's-new dialog gets an extra part only for users who have not rated the app yet,
        // and the rate dialog below is skipped on any launch where what's-new was shown, so the
        // two never appear together.
        boolean showedWhatsNew = VersionManager.showWhatsNewIfUpdated(this, AppRater.hasUserRated(this) ? null : new VersionDialogExtra());

        //Rate app
        AppRater.incrementLaunchCount(this);
                    
        if (!showedWhatsNew && AppRater.shouldShowRateDialog(this)) {
            AppRater.showRateDialog(this, AppConfig.RATE_DIALOG_PARAMS, null);
        }

        // The optional module is registered before the core module when it is enabled.
        if (AppConfig.OPTIONAL_MODULE_ENABLED) {
            VoiceChangerApplication.getInstance().getModuleRegistry().register(new OptionalModule());
        }
        VoiceChangerApplication.getInstance().getModuleRegistry().register(new CoreModule());

        new InitTask(this).execute();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
    	if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
        
        boolean ret = true;
        Intent intent;
        
        // The first switch falls through so that both the open-file and text-to-speech items stop
        // playback and unselect every effect before the second switch starts their activity.
        switch(item.getItemId()){
        	case R.id.openFileMenu:
        	case R.id.ttsMenu:
	    		stopService(new Intent(MainActivity.this, FMODService.class));
		
	            //Un-select all effects
	            for(Object eObj : effectsAdapter.effectItems){
	                ((EffectItem)eObj).setSelected(false);
	            }
	            effectsAdapter.notifyDataSetChanged();
        }
        
        switch(item.getItemId()){
        	case R.id.openFileMenu:
                intent = new Intent(MainActivity.this, FilePickerActivity.class);
                startActivityForResult(intent, 150);
                break;
                
        	case R.id.ttsMenu:

                    intent = new Intent();

                    // The engine is first asked to check its voice data; the answer comes back
                    // under request code 1100, which either opens the text prompt or starts the
                    // data installer.
                    intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);


                    startActivityForResult(intent, 1100);

                break;
                
        	case R.id.deleteMenu:
 			     // Deleting goes through a confirmation dialog; the listener does the actual
 			     // removal.
 			     DialogUtils.createConfirmDialog(MainActivity.this, null, R.string.delete_current_recording_confirm, 
 			    		new DeleteRecordingConfirmListener(this)).show();
        		
        		ret = true;
        		break;

            default:
                // Unknown items fall to the superclass, whose return value is passed through.
                ret = super.onOptionsItemSelected(item);

                break;
        }
        
        return ret;
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Delete is offered only in state 2, and open-file only in states 0 and 2, and both are
        // hidden while the drawer is open. A null drawer layout is treated as closed.
        menu.findItem(R.id.deleteMenu).setVisible((drawerLayout == null || !drawerLayout.isDrawerOpen(Gravity.START)) && recordingState == 2);
        menu.findItem(R.id.openFileMenu).setVisible((drawerLayout == null || !drawerLayout.isDrawerOpen(Gravity.START)) && (recordingState == 2 || recordingState == 0));
        // Text-to-speech visibility copies open-file, so this line must run after the line above.
        menu.findItem(R.id.ttsMenu).setVisible(menu.findItem(R.id.openFileMenu).isVisible());
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(AppConfig.DEBUG)
    		Log.v("VOICE_CHANGER","MainActivity -> onKeyDown");

        // Back is handled in priority order: close an open drawer; in state 0 with a saved main
        // file, return to the effect list; while recording, stop through the button path. Any
        // other key, or back in another case, goes to the superclass.
        boolean ret = true;

        //BACK
        if (keyCode == KeyEvent.KEYCODE_BACK && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else if(keyCode == KeyEvent.KEYCODE_BACK && recordingState == 0 && new File(AppConfig.MAIN_FILE).exists()){
            setStatus(2);
        }
        else if(keyCode == KeyEvent.KEYCODE_BACK && recordingState == 1){
            recordImageButton_Click(recordImageButton);
        }
        else
            ret = super.onKeyDown(keyCode, event);

        return ret;
    }
    @Override
    protected void onNewIntent(Intent intent){
    	if(AppConfig.DEBUG)
    		Log.v("VOICE_CHANGER","MainActivity -> onNewIntent");
        super.onNewIntent(intent);
        handleIncomingIntent(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //In-App Billing
        if(purchaseHelper != null && purchaseHelper.handleActivityResult(requestCode, resultCode, data)){
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        
        switch(requestCode) {
            // Request 100 follows an image pick for the video option: the recording is saved
            // through the service with pendingAction 2, and a cancelled pick does nothing.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                	pendingAction = 2;
                    showLoadingDialog();

                    Intent intent = new Intent(MainActivity.this, FMODService.class);
                    intent.setAction("action.FMODService.saveAsAudio");
                    intent.putExtra("extra.FMODService.effect", selectedEffect);
                    startService(intent);
                }
                break;
            case 150:
                if (resultCode == Activity.RESULT_OK) {
                    handleUri(data.getData());
                }
                break;
            // Codes 200 and 400 show an interstitial whatever the result code.
            case 200:
                adManager.showInterstitial(MainActivity.this, true);

                break;

    		case 300:
    			// When the screen was opened to return a recording and the child activity
    			// succeeded, its data is passed straight back to the caller and the activity
    			// finishes without an ad; otherwise an interstitial is shown.
    			if(launchedForResult && resultCode == Activity.RESULT_OK){
    				setResult(Activity.RESULT_OK, data);
    				finish();
    				break;
    			}
                adManager.showInterstitial(MainActivity.this, true);
    			break;
            case 400:
                adManager.showInterstitial(MainActivity.this, true);
                break;
                /*TTS*/
            case 1100:
                // Only a pass result opens the text prompt; every other result, including a
                // cancel, launches the installer for voice data.
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
                    showTextToSpeechDialog();
                else{
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
                break;
    	}
    }
    
    
    
    @Override
    protected void onDestroy() {
    	if(AppConfig.DEBUG)
    		Log.v("VOICE_CHANGER","MainActivity -> onDestroy");

        // The ad manager is released before super.onDestroy, while the activity is still valid.
        // purchaseHelper is disposed only when it exists and is then nulled, so later result
        // handling in onActivityResult skips billing.
        adManager.onDestroy();

        super.onDestroy();
        
        if (purchaseHelper != null) 
            purchaseHelper.dispose(); 

		purchaseHelper = null;

    }

    @Override
    protected void onPause() {
    	if(AppConfig.DEBUG)
    		Log.v("VOICE_CHANGER","MainActivity -> onPause");

    	// Analytics is paused before the ads and before super.onPause, the reverse of the order
    	// used in onResume.
    	MobclickAgent.onPause(this); //UMeng Analytics
        adManager.onPause();

        super.onPause();


    }

    @Override
    protected void onStart() {
    	if(AppConfig.DEBUG)
    		Log.v("VOICE_CHANGER","MainActivity -> onStart");

        super.onStart();

        // Ads start each time the activity becomes visible, enabled or not according to the
        // current remove-ads state, and an interstitial is preloaded so that later calls to
        // showInterstitial have one ready.
        adManager.start(this,RemoveAdsPrefs.shouldShowAds(this));
        adManager.preloadInterstitial(this);


        // The starting state comes from the disk: if the main recording file exists the effect
        // list is shown, otherwise the screen waits for a new recording.
        setStatus(new File(AppConfig.MAIN_FILE).exists() ? 2 : 0);

        //Status Receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter("broadcast.FMODService.status"));


        //Refresh drawer items
        refreshDrawerItems();

        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onResume() {
        if(AppConfig.DEBUG)
            Log.v("VOICE_CHANGER","MainActivity -> onResume");

        // Analytics is resumed before super.onResume and the ads after it.
        MobclickAgent.onResume(this); //UMeng Analytics
        super.onResume();

        adManager.onResume();
    }

    @Override
    public void onStop() {
    	if(AppConfig.DEBUG)
    		Log.v("VOICE_CHANGER","MainActivity -> onStop");
    	
    	// Stopping in onStop means leaving the screen ends any recording in progress; setStatus
    	// then picks state 2 or 0 from whether the main file now exists.
    	stopRecording();

        setStatus(new File(AppConfig.MAIN_FILE).exists() ? 2 : 0);

        //Un-select all effects
        for(Object eObj : effectsAdapter.effectItems){
            ((EffectItem)eObj).setSelected(false);
        }
        effectsAdapter.notifyDataSetChanged();

        //status receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        
        // The loading dialog is dismissed and pendingAction reset, so a half-finished share or
        // video save does not continue when the user comes back.
        loadingDialog.dismiss();
        
        //fields
        pendingAction = 0;
        
        //Stop service
        stopService(new Intent(MainActivity.this, FMODService.class));
      
        //asych tasks
        if(initTask != null && !initTask.isCancelled()){
        	initTask.cancel(true);
        	initTask = null;
        }

        if(importFileTask != null && !importFileTask.isCancelled()){
        	importFileTask.cancel(true);
        	importFileTask = null;
        }
        
        // The audio conversion helper is released here, but the field is not cleared.
        if(sessionHelper != null)
        	sessionHelper.release();
        
        if(fileRenameTask != null && !fileRenameTask.isCancelled()){
        	fileRenameTask.cancel(true);
        	fileRenameTask = null;
        }

        super.onStop();

        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }

}
