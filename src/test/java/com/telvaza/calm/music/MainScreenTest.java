/*
 * Drives MainActivity through Host under Robolectric and checks what the screen shows and the
 * sound states behind it. Each test starts its own host. In the assertions, play status 1 follows
 * a tap, 0 follows a stop and 2 follows a global pause.
 */
package com.telvaza.calm.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvaza.calm.music.helper.AdManager;
import com.telvaza.calm.music.sound.SoundProbe;
import com.telvaza.calm.music.util.IabHelper;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen: the grid, the cards, the master controls, the drawer, billing, ads and rating. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startShowsTheGridOfSoundsWithTheServiceBoundAndTheMasterControls() throws Exception {
        Host host = Host.start();
        RecyclerView grid = host.activity.findViewById(R.id.rvSoundBoxes);
        // All 36 cards are laid out, and the last, position 35, is named "Record 6".
        assertEquals(36, grid.getChildCount());
        assertEquals("Record 6", ((TextView) host.card(35).findViewById(R.id.tvName)).getText().toString());
        // Identity check that the activity bound to the very service instance Host created and
        // registered for bindService.
        assertTrue(host.activity.mainService == host.service);
        assertEquals(1, ((FrameLayout) host.activity.findViewById(R.id.flMasterController)).getChildCount());
        // The stored default volume of 100 shows on the master bar.
        assertEquals(100, ((DiscreteSeekBar) host.activity.findViewById(R.id.sbMasterVolume)).getProgress());
    }

    @Test
    public void cardTapPlaysStopPausesAndASixthSoundIsRefused() throws Exception {
        Host host = Host.start();
        host.tap(0);
        assertEquals(1, host.sound(0).getPlayStatus());
        assertEquals(View.VISIBLE, host.card(0).findViewById(R.id.ivStop).getVisibility());
        host.card(0).findViewById(R.id.ivStop).performClick();
        assertEquals(0, host.sound(0).getPlayStatus());

        // Sound 0 was stopped, so positions 1 to 5 make five playing; the tap on position 6 would
        // be a sixth and is refused with a dialog.
        for (int position = 1; position <= 5; position++) host.tap(position);
        host.tap(6);
        assertEquals(0, host.sound(6).getPlayStatus());
        assertEquals("Max playing sound reached", shadowOf(Host.dialog()).getTitle().toString());
        assertTrue(Host.dialog().isShowing());
    }

    @Test
    public void aLockedSoundOffersTheUnlockAndAStoppedSoundStaysStoppedThroughGlobalPlayPause() throws Exception {
        Host host = Host.start();
        // Position 22 is locked on a fresh start, so the tap opens the premium dialog and does not
        // play.
        host.tap(22);
        assertEquals("Premium sound", shadowOf(Host.dialog()).getTitle().toString());
        assertEquals(0, host.sound(22).getPlayStatus());
        Host.dialog().dismiss();

        host.tap(1);
        // Global pause moves only playing sounds to 2; sound 2 was never played and stays 0.
        host.click(R.id.ivGlobalPlayPause);
        assertEquals("All sounds is paused", ShadowToast.getTextOfLatestToast());
        assertEquals(2, host.sound(1).getPlayStatus());
        assertEquals(0, host.sound(2).getPlayStatus());
        // A sound tapped while globally paused starts paused (2), then resumes to 1 along with
        // sound 1 when play is pressed again.
        host.tap(3);
        assertEquals(2, host.sound(3).getPlayStatus());
        host.click(R.id.ivGlobalPlayPause);
        assertEquals("All sounds is resumed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, host.sound(1).getPlayStatus());
        assertEquals(1, host.sound(3).getPlayStatus());
        assertEquals(0, host.sound(2).getPlayStatus());
    }

    @Test
    public void masterControlsChangeEveryGainAndStopAllPausesAfterOk() throws Exception {
        Host host = Host.start();
        host.tap(0);
        // Gives sound 0 time to start so that its current volume is above zero.
        Host.run(1500);
        ((DiscreteSeekBar) host.activity.findViewById(R.id.sbMasterVolume)).setProgress(40);
        ((DiscreteSeekBar) host.activity.findViewById(R.id.sbMasterBalance)).setProgress(-50);
        assertEquals("50 L", host.text(R.id.tvMasterBalanceValue));
        // Expected gain is the sound's current volume as a fraction times the master 40%. Balance
        // -50 keeps the left at that gain and halves the right, so a current volume of 100 gives
        // 0.4 left and 0.2 right.
        float gain = host.sound(0).getCurrentVolume() / 100 * 0.4f;
        assertTrue(gain > 0);
        assertEquals(gain, SoundProbe.player(host.sound(0)).getLeftVolume(), 0.001);
        assertEquals(gain / 2, SoundProbe.player(host.sound(0)).getRightVolume(), 0.001);

        host.click(R.id.ivStopAll);
        // Cancel leaves the sound playing; only OK pauses it and sets the master status to 0.
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, host.sound(0).getPlayStatus());
        host.click(R.id.ivStopAll);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, host.sound(0).getPlayStatus());
        assertEquals(0, host.activity.sharedValues.getMasterGlobalPauseStatus());
    }

    @Test
    public void drawerOpensAboutShareAndThePro() throws Exception {
        Host host = Host.start();
        host.click(R.id.btMenu);
        // Drawer items are passed straight to onNavigationItemSelected instead of tapping menu
        // rows.
        host.activity.onNavigationItemSelected(menuItem(host, R.id.nav_about));
        assertEquals(AboutActivity.class.getName(), shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
        host.activity.onNavigationItemSelected(menuItem(host, R.id.nav_share));
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text wrapped in the chooser must contain the package name.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("com.telvaza.calm.music"));
        host.activity.onNavigationItemSelected(menuItem(host, R.id.nav_pro));
        assertEquals(host.activity.getString(R.string.pro_title), shadowOf(Host.dialog()).getTitle().toString());
    }

    @Test
    public void billingLeavesANewUserUnpaidAndASetPurchaseMakesThemPro() throws Exception {
        Host host = Host.start();
        host.activity.askPro();
        // With no test purchase set, accepting the offer leaves isPro false. For this free user,
        // five playing sounds already block position 5.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(host.activity.sharedValues.isPro());
        for (int position = 0; position < 5; position++) host.tap(position);
        host.tap(5);
        assertEquals(0, host.sound(5).getPlayStatus());

        // Once a test purchase of BOTH_SKU is set, proClicked makes the user pro. That hides the
        // banner and lets position 5 play alongside the other five.
        IabHelper.setTestPurchase(MainActivity.BOTH_SKU);
        host.activity.proClicked();
        Host.run(100);
        assertTrue(host.activity.sharedValues.isPro());
        assertEquals(View.GONE, host.activity.findViewById(R.id.ad_view).getVisibility());
        host.tap(5);
        assertEquals(1, host.sound(5).getPlayStatus());
    }

    @Test
    public void everyFourthTapAsksForTheInterstitialThatNeverLoads() throws Exception {
        Host host = Host.start();
        assertNotNull(AdManager.getAd());
        // The tap counter rises by one per card tap and goes back to 0 on the fourth tap. The
        // interstitial is still not loaded then, so nothing is shown.
        for (int position = 0; position < 3; position++) host.tap(position);
        assertEquals(3, host.activity.sharedValues.getClickCounter());
        host.tap(3);
        assertEquals(0, host.activity.sharedValues.getClickCounter());
        assertFalse(AdManager.getAd().isLoaded());
        // The banner is INVISIBLE here, unlike the GONE expected for a pro user.
        assertEquals(View.INVISIBLE, host.activity.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void rateDialogShowsOnTheFourthLaunch() throws Exception {
        Host host = Host.start();
        // Host.start is launch one. Launches two and three show no dialog, and the fourth opens
        // the rate dialog, so the launch count carries across relaunches.
        for (int launch = 2; launch <= 3; launch++) {
            // Each relaunch fully destroys the previous activity while the same service keeps
            // running.
            host.activityController.pause().stop().destroy();
            host.launch(new Intent(Intent.ACTION_MAIN));
            assertNull(Host.dialog());
        }
        host.activityController.pause().stop().destroy();
        host.launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("Rate this app", shadowOf(Host.dialog()).getTitle().toString());
    }

    /**
     * Looks up a drawer item by id in the NavigationView menu.
     */
    private static android.view.MenuItem menuItem(Host host, int id) {
        return ((android.support.design.widget.NavigationView) host.activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }
}
