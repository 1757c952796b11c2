/*
 * Hosts the main screen by starting and binding MainService, which owns the sounds. When the
 * binding arrives, connect builds a horizontal grid of sound boxes, the master and item
 * controllers and the sleep-timer label, and routes their callbacks to the service's
 * SoundBoxOperator. Monetization runs on its own path: unless SharedValues already marks the user
 * as pro, it loads a banner ad and sets up in-app billing. Billing's inventory query runs after
 * setup and on each onResume, and writes the pro flag back to SharedValues. Activity and
 * permission results go to whichever OnActivityResultListener was registered last.
 */
package com.telvaza.calm.music;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvaza.calm.music.controller.ItemController;
import com.telvaza.calm.music.controller.MasterController;
import com.telvaza.calm.music.helper.AdManager;
import com.telvaza.calm.music.helper.Converter;
import com.telvaza.calm.music.helper.NotificationHelper;
import com.telvaza.calm.music.helper.SharedValues;
import com.telvaza.calm.music.sound.RecordedSound;
import com.telvaza.calm.music.sound.SoundBox;
import com.telvaza.calm.music.sound.StorageSound;
import com.telvaza.calm.music.util.IabHelper;
import com.telvaza.calm.music.util.IabResult;
import com.telvaza.calm.music.util.Inventory;
import com.telvaza.calm.music.util.Purchase;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.hoanganhtuan95ptit.library.MeteorView;
import com.kobakei.ratethisapp.RateThisApp;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Loaded from SharedValues at the end of initMonetization for pro and non-pro users alike;
     * nothing in this class changes it afterward.
     */
    public int clickCounter;

    /**
     * Callback through which the SoundBoxOperator asks the UI to redraw one sound box; connect
     * installs it and onDestroy sets the operator's reference back to null.
     */
    public interface NotifyRequester {
        void requestVolumeViewRefresh(SoundBox soundBox);
        /**
         * The view shows position as a percentage of duration; for example, position 30 of
         * duration 120 sets progress to 25.
         */
        void requestMediaTimeViewRefresh(int adapterPosition, int position, int duration);
    }

    /**
     * Null either when billing was never started (pro users skip setup) or after onDestroy
     * disposed it; both billing listeners return early in that case.
     */
    IabHelper mHelper;
    SharedValues sharedValues;
    /**
     * Holds the last answer from billing and is copied into SharedValues each time it is set.
     */
    boolean isProPref;
    AdView mAdView;
    DrawerLayout drawerLayout;
    NotifyRequester notifyRequester;

    // SKU for items to be bought
    static final String BOTH_SKU = "both_calm_purchased";
    static final String ADS_SKU ="ads_calm_purchased";
    static final String UNLOCK_SKU ="unlock_calm_purchased";

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * This field and the ones below it up to spanCount are assigned only in connect, after the
     * service binding arrives; until then they are null or zero.
     */
    MainService mainService;
    Intent mainServiceIntent;
    SoundBoxOperator soundBoxOperator;
    RecyclerView rvSoundBoxes;
    MasterController masterController;
    ItemController itemController;
    FrameLayout itemControllerLayout, masterControllerLayout;
    TextView tvSleepTimer;
    SleepTimer sleepTimer;
    SleepTimer.OnTimerTickListener onTimerTickListener;
    GridLayoutManager gridLayoutManager;
    SoundBoxAdapter soundBoxAdapter;
    /**
     * Holds only one listener; onActivityResult and onRequestPermissionsResult forward to
     * whichever was set last.
     */
    OnActivityResultListener listener;
    int spanCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        mainServiceIntent = new Intent(this, MainService.class).setAction("com.telvaza.calm.music.default");
        startService(mainServiceIntent);
        // Flag 0 means the binding does not create the service. The startService call just above
        // creates it and keeps it running after onDestroy unbinds. The connection callback arrives
        // on the main thread after onCreate returns, so the views found below already exist when
        // connect runs.
        bindService(mainServiceIntent, mainServiceConnection, 0);
        setContentView(R.layout.activity_main);
        tvSleepTimer = findViewById(R.id.tvSleepTimer);
        itemControllerLayout = findViewById(R.id.flItemController);
        masterControllerLayout = findViewById(R.id.flMasterController);
        rvSoundBoxes = findViewById(R.id.rvSoundBoxes);
        // Must be assigned before initMonetization, which reads isPro and the click counter from
        // it.
        sharedValues = SharedValues.getSharedValues(this);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        initMonetization();
        initMeteorView();
        setupRatePopUp();
    }

    /**
     * Hides the banner until an ad actually loads. Billing is set up only for users not already
     * marked pro, so once a user is stored as pro, no later launch queries the inventory again.
     */
    private void initMonetization() {
        mAdView = findViewById(R.id.ad_view);
        mAdView.setVisibility(View.INVISIBLE);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        if(!sharedValues.isPro()) {

            new AdManager(this);

            // The listed test devices receive test ads rather than live ones.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("50895FDEFA37DF9093030B929211C892").addTestDevice("9485B1637FF1EB5A8BD3096E35FEC989").addTestDevice("05E04C31C27798F43F95C4BB06A16E02").build();
            mAdView.loadAd(adRequest);
            // After an ad is opened the banner becomes GONE, so a tapped ad does not come back
            // during this activity's life.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                }

                // A failed load leaves the banner INVISIBLE, so it still takes its space in the
                // layout.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        mAdView.setVisibility(View.GONE);
                    } catch (Exception ignored) {

                    }
                }
            });
            String base64EncodedPublicKey = this.getString(R.string.license_key);
            try {
                // The null guard limits setup to once per activity instance.
                if (mHelper == null) {
                    mHelper = new IabHelper(getApplicationContext(), base64EncodedPublicKey);
                    // Setup is asynchronous; only a successful result triggers the first inventory
                    // query. An IllegalStateException from the query is dropped, and so is any
                    // exception from the outer block, which leaves the stored pro flag unchanged.
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(IabResult result) {
                            if (result.isSuccess()) {
                                try {
                                    mHelper.queryInventoryAsync(mGotInventoryListener);
                                } catch (IllegalStateException e) {

                                }
                            }
                        }
                    });

                }
            } catch (Exception e) {

            }
        }else {
            mAdView.setVisibility(View.GONE);
        }
        clickCounter = sharedValues.getClickCounter();
    }

    /**
     * Each successful query overwrites the stored pro flag. If BOTH_SKU is owned, it sets true,
     * shows the verified toast and hides the banner; otherwise it sets false. A failed query or a
     * disposed helper leaves the flag as it was. A user who buys during this session sees the
     * toast again on each later onResume query.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;
            if (result.isFailure()) {
                return;
            }
            Purchase purchaseStateBoth = inventory.getPurchase(BOTH_SKU);
            boolean proPurchased = purchaseStateBoth != null;
            if (proPurchased) {
                isProPref = true;
                Toast.makeText(MainActivity.this, R.string.purchase_verified, Toast.LENGTH_LONG).show();
                mAdView.setVisibility(View.GONE);
            } else {
                isProPref = false;
            }
            sharedValues.setPro(isProPref);
        }
    };

    /**
     * Does nothing until setup has finished, or while another async operation is running. That
     * way, an onResume that comes before setup completes just returns, and the setup callback runs
     * the first query itself.
     */
    private void queryPurchasedItems() {

        if (mHelper != null && mHelper.isSetupDone() && !mHelper.isAsyncInProgress()) {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        queryPurchasedItems();
    }

    /**
     * Only a successful purchase whose SKU is BOTH_SKU grants pro; a failed purchase changes
     * neither the flag nor the banner.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;
            if (!result.isFailure() && purchase.getSku().equals(BOTH_SKU)) {
                    isProPref = true;
                    sharedValues.setPro(isProPref);
                    Toast.makeText(MainActivity.this, R.string.pro_purchased, Toast.LENGTH_LONG).show();
                    mAdView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mainServiceConnection);
        // The service outlives this activity, so its timer, sounds and play/pause listener let go
        // of it. mainService is still null when the connection has not arrived yet.
        if (mainService != null) {
            // sleepTimer, soundBoxOperator and onTimerTickListener are assigned in connect
            // together with mainService, so the mainService check also covers them.
            sleepTimer.removeOnTimerTickListener(onTimerTickListener);
            soundBoxOperator.setNotifyRequester(null);
            mainService.setOnGlobalPlayPauseListener(null);
            // The service is stopped only when idle, so sounds that are still playing keep running
            // after the activity closes.
            if(mainService.isIdle()) {
                mainService.stopService();
            }
        }
        if (mHelper != null) {
            mHelper.dispose();
            // Setting the helper to null makes billing callbacks that arrive later return at their
            // null check.
            mHelper = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(softCheckActionNameIsNotNull(intent) && isTimerRequest(intent) && soundBoxAdapter != null) {
            soundBoxOperator.getSleepTimer().openTimerDialog(this);
        }
    }

    /**
     * Runs before isTimerRequest in every condition, and the && short-circuit keeps isTimerRequest
     * from calling equals on a null action.
     */
    private boolean softCheckActionNameIsNotNull(Intent intent) {
        return intent.getAction() != null;
    }

    private boolean isTimerRequest(Intent intent) {
        return intent.getAction().equals("com.telvaza.calm.music.timer");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is forwarded, and the requestCode is passed through unchanged so the
        // listener can tell its own requests apart; cancelled results go nowhere.
        if(resultCode == RESULT_OK) {
            listener.onActivityResult(requestCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted permission lets the panel's listener retry its Open or Record action.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first grant result is checked, and data is null on this path, unlike the
            // activity-result path.
            listener.onActivityResult(requestCode, null);
        }
    }

    /**
     * Runs once the binding arrives. Building the grid waits for the first layout pass, because
     * the row count depends on the RecyclerView's measured height. The controllers, timer and
     * listeners are set up right away, so they already exist by the time the adapter's click
     * listeners can fire.
     */
    private void connect(IBinder binder) {
        mainService = ((MainService.MainServiceBinder) binder).getService();
        soundBoxOperator = mainService.getSoundBoxOperator();
        // This local is the operator's SharedValues and shadows the field; every inner class below
        // reads and writes through it.
        final SharedValues sharedValues = soundBoxOperator.getSharedValues();
        final List<SoundBox> soundBoxList = soundBoxOperator.getSoundBoxList();

        rvSoundBoxes.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once, so the grid and adapter are built only on the first layout pass
                // and not on every later one.
                rvSoundBoxes.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = rvSoundBoxes.getMeasuredHeight();

                int desireHeight = Converter.dpToPx(MainActivity.this, 160);
                // Each row should be about 160dp tall, and the result is held between 3 and 4. At
                // density 2 a row is 320px. A 700px height gives 2, which is raised to 3; 1400px
                // gives 4; 1700px gives 5, which is capped at 4.
                spanCount = Math.min(height / desireHeight, 4);

                if(spanCount < 3) spanCount = 3;


                // With HORIZONTAL orientation, spanCount is the number of rows and the boxes
                // scroll sideways.
                gridLayoutManager = new GridLayoutManager(MainActivity.this, spanCount, GridLayoutManager.HORIZONTAL, false);
                soundBoxAdapter = new SoundBoxAdapter(MainActivity.this, soundBoxList, spanCount, sharedValues);

                rvSoundBoxes.setHasFixedSize(true);
                rvSoundBoxes.setLayoutManager(gridLayoutManager);
                rvSoundBoxes.setAdapter(soundBoxAdapter);

                soundBoxAdapter.setOnSoundBoxViewClicked(new SoundBoxAdapter.OnSoundBoxViewClickListener() {
                    @Override
                    public void onClick(int id, boolean selected) {

                        // Selecting a box opens its controls in the item controller, and
                        // deselecting hides them; either way the service then refreshes its
                        // status.
                        if(selected) {
                            itemController.drawController(soundBoxList.get(id));
                        }else {
                            itemController.hideView();
                        }
                        mainService.updateStatus();
                    }
                });

                soundBoxAdapter.setOnStopRecordingListener(new SoundBoxAdapter.OnStopRecordingListener() {
                    @Override
                    public void onStopRecording(int adapterPosition) {
                        itemController.aRecordingIsStoppedFromOutside(adapterPosition);
                    }
                });
            }
        });

        // Starts with the master volume and balance stored in SharedValues.
        masterController = new MasterController(mainService, masterControllerLayout, sharedValues.getMasterVolume(), sharedValues.getMasterBalance());
        itemController = new ItemController(this, mainService, itemControllerLayout);
        sleepTimer = soundBoxOperator.getSleepTimer();

        notifyRequester = new NotifyRequester() {
            @Override
            public void requestVolumeViewRefresh(SoundBox soundBox) {
                // findViewHolderForAdapterPosition returns null for boxes that are not laid out on
                // screen, so those are skipped.
                SoundBoxAdapter.SoundBoxViewHolder viewHolder = (SoundBoxAdapter.SoundBoxViewHolder) rvSoundBoxes.findViewHolderForAdapterPosition(soundBox.getAdapterPosition());
                if (viewHolder != null) soundBoxAdapter.setViews(viewHolder, soundBox);

            }

            @Override
            public void requestMediaTimeViewRefresh(int adapterPosition, int position, int duration) {
                SoundBoxAdapter.SoundBoxViewHolder viewHolder = (SoundBoxAdapter.SoundBoxViewHolder) rvSoundBoxes.findViewHolderForAdapterPosition(adapterPosition);
                if (viewHolder != null) viewHolder.pbMediaPosition.setProgress(position * 100f / duration);
            }
        };

        soundBoxOperator.setNotifyRequester(notifyRequester);
        // Any scroll hides the item controller, so its panel never stays open while the boxes move
        // underneath it.
        rvSoundBoxes.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                itemController.hideView();
            }
        });

        // Kept in a field so that onDestroy can remove this same instance from the service-owned
        // timer.
        onTimerTickListener = new SleepTimer.OnTimerTickListener() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onTick(long millisecond) {
                String text = "Timer off: " + Converter.millisToTimeString(millisecond);
                tvSleepTimer.setText(text);
            }

            @Override
            public void onFinish() {
                // When the timer finishes, the label is cleared and the master controls are
                // redrawn.
                tvSleepTimer.setText("");
                masterController.updateViews();
            }
        };
        sleepTimer.addOnTimerTickListener(onTimerTickListener);

        masterController.setOnMasterControlValueChangeListener(new MasterController.OnMasterControlValueChangeListener() {
            @Override
            public void onMasterVolumeChange(float percentage) {
                // The new value is saved before updateVolumesAndBalances is called, and the
                // operator shares this SharedValues instance, so the recompute sees the change.
                sharedValues.setMasterVolume(percentage);
                soundBoxOperator.updateVolumesAndBalances();
            }

            @Override
            public void onMasterBalanceChange(float percentage) {
                sharedValues.setMasterBalance(percentage);
                soundBoxOperator.updateVolumesAndBalances();
            }

            @Override
            public void onStopAllButtonClick() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Stop All Sounds?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms; Cancel just closes the dialog.
                        soundBoxOperator.globalPause();
                        mainService.updateStatus();
                    }
                }).setNegativeButton("Cancel",null).show();
            }

            @Override
            public void onTimerButtonClick() {
                soundBoxOperator.getSleepTimer().openTimerDialog(MainActivity.this);
            }

            @Override
            public void onMasterGlobalPauseClick() {
                // The status is read after the toggle, so 1 leads to the "resumed" toast and any
                // other value to the "paused" toast.
                soundBoxOperator.toggleGlobalPlayPause();
                masterController.updateViews();
                if(sharedValues.getMasterGlobalPauseStatus() == 1) {

                    Toast.makeText(MainActivity.this, "All sounds is resumed", Toast.LENGTH_LONG).show();
                }
                else Toast.makeText(MainActivity.this, "All sounds is paused", Toast.LENGTH_LONG).show();

                int masterId = 99999;
                // The notification's play/pause button is refreshed with the same status test as
                // the toast.
                NotificationHelper.refreshPlayPauseButton(masterId, soundBoxOperator.getSharedValues().getMasterGlobalPauseStatus() == 1);
                mainService.updateStatus();
            }
        });

        // Reacts to play/pause changes the service reports. Unlike onMasterGlobalPauseClick, it
        // does not toggle playback or refresh the notification button itself.
        mainService.setOnGlobalPlayPauseListener(new MainService.OnGlobalPlayPauseListener() {
            @Override
            public void onGlobalPlayPauseChange() {
                masterController.updateViews();
                if(sharedValues.getMasterGlobalPauseStatus() == 1) {

                    Toast.makeText(MainActivity.this, "All sounds is resumed", Toast.LENGTH_LONG).show();
                }
                else Toast.makeText(MainActivity.this, "All sounds is paused", Toast.LENGTH_LONG).show();
                mainService.updateStatus();
            }
        });

        itemController.setActionListener(new ItemController.ActionListener() {
            @Override
            public void onNewMedia(int adapterPosition) {
                SoundBoxAdapter.SoundBoxViewHolder viewHolder = (SoundBoxAdapter.SoundBoxViewHolder) rvSoundBoxes.findViewHolderForAdapterPosition(adapterPosition);
                // The box at adapterPosition is cast to StorageSound, so this callback is meant
                // only for storage-backed boxes.
                viewHolder.setTvInfoText(((StorageSound)soundBoxOperator.getSoundBoxList().get(adapterPosition)).getFileName());
            }

            @Override
            public void onRecordAction(RecordedSound recordedSound) {
                SoundBoxAdapter.SoundBoxViewHolder holder = (SoundBoxAdapter.SoundBoxViewHolder) rvSoundBoxes.findViewHolderForAdapterPosition(recordedSound.getAdapterPosition());
                // The box's stop-recording button is visible exactly while the recorded sound
                // reports that it is recording.
                holder.setStopRecordingButtonVisible(recordedSound.isRecording());
            }
        });

        masterController.drawController();
        // checkPreviousTimer runs after the tick listener has been added above.
        soundBoxOperator.getSleepTimer().checkPreviousTimer();

        // A launch intent with the timer action opens the dialog as soon as the service is bound;
        // unlike onNewIntent, this path does not wait for the grid adapter.
        if(softCheckActionNameIsNotNull(getIntent()) && isTimerRequest(getIntent())) {
            soundBoxOperator.getSleepTimer().openTimerDialog(this);
        }

        mainService.updateStatus();
    }

    private final ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            connect(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Background images are resized before display to limit bitmap size.
     */
    private void initMeteorView() {

        final ImageView imgBackgroundFire = findViewById(R.id.img_background_fire);
        final ImageView imgBackgroundStar = findViewById(R.id.img_background_star);
        ImageView imgBackgroundTree = findViewById(R.id.img_background_tree);
        ImageView imgBackgroundMoon = findViewById(R.id.img_background_moon);

        MeteorView imgMeteor0 = findViewById(R.id.img_meteor0);
        MeteorView imgMeteor1 = findViewById(R.id.img_meteor1);
        MeteorView imgMeteor2 = findViewById(R.id.img_meteor2);
        MeteorView imgMeteor3 = findViewById(R.id.img_meteor3);

        Picasso.with(this).load(R.drawable.star).resize(900, 1600).centerCrop().into(imgBackgroundStar, new Callback() {
            @Override
            public void onSuccess() {
                ((AnimationDrawable)imgBackgroundFire.getDrawable()).start();
            }

            @Override
            public void onError() {

            }
        });

        Picasso.with(this).load(R.drawable.icon_light_moon).resize(100, 100).centerCrop().into(imgBackgroundMoon);
        Picasso.with(this).load(R.drawable.background_main_back).resize(500, 322).centerCrop().into(imgBackgroundTree);

        Picasso.with(this).load(R.drawable.icon_meteor).into(imgMeteor0);
        Picasso.with(this).load(R.drawable.icon_meteor).into(imgMeteor1);
        Picasso.with(this).load(R.drawable.icon_meteor).into(imgMeteor2);
        Picasso.with(this).load(R.drawable.icon_meteor).into(imgMeteor3);
    }

    /**
     * Replaces any earlier listener; only the latest one receives results.
     */
    public void setOnActivityResultListener(OnActivityResultListener listener) {
        this.listener = listener;
    }

    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, Intent data);
    }

    /**
     * Has the public View-parameter signature that a layout's android:onClick attribute needs.
     */
    public void menuClicked(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        switch (item.getItemId()) {
            case R.id.nav_about:
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                break;
            case R.id.nav_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "Try Calm Music app https://play.google.com/store/apps/details?id=" + getPackageName();
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "How do you want to share?"));
                break;
            case R.id.nav_pro:
                askPro();
                break;
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void askPro() {
        final AlertDialog alert = new AlertDialog.Builder(MainActivity.this).create();
        alert.setTitle(R.string.pro_title);
        alert.setMessage(getString(R.string.pro_content));
        // The dialog cannot be dismissed with Back but does close on a touch outside it; only Yes
        // goes on to the purchase flow.
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(true);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_string), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
                proClicked();
            }
        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no_string), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Does nothing when mHelper is null, which is the case for users already stored as pro and
     * after onDestroy. flagEndAsync clears the helper's in-progress flag before the purchase is
     * launched. If launching throws, the user sees a retry toast instead.
     */
    public void proClicked() {
        if(mHelper != null) {
            try {
                mHelper.flagEndAsync();
                mHelper.launchPurchaseFlow(MainActivity.this, BOTH_SKU, 10001, mPurchaseFinishedListener, "bothcalmpurchase");
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "Please retry again later", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setupRatePopUp(){
        // RateThisApp criteria: 20 days since install, or 4 launches. init runs before the check,
        // so the check in this call uses them too.
        RateThisApp.Config config = new RateThisApp.Config(20,4);
        RateThisApp.init(config);
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

}
