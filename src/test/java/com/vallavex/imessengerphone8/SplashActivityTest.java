/*
 * Robolectric tests that start SplashActivity through the launcher intent and check its layout,
 * permission request, Continue button, terms line and the skip for returning users. Views are
 * found by position: the splash root's first child is the background image, and its second is the
 * policy layout, which holds the Continue button and then the terms line. The tests read the app's
 * default SharedPreferences. answer() returns permission results under request code 119, the code
 * Perm.checkPermissions sends.
 */
package com.vallavex.imessengerphone8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // Starts the app as Android does: through the manifest's launcher entry.
    private SplashActivity launch() {
        // The intent comes from the manifest's launcher entry, so the next assertion fails if
        // another activity becomes the entry point; setup() then takes the activity through to
        // resumed.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static ViewGroup splashLayout(Activity splash) {
        // Child 0 of android.R.id.content is the root view passed to setContentView.
        return (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ViewGroup policyLayout(Activity splash) {
        // Index 1 depends on the layout's child order: the image comes first, then the policy
        // group.
        return (ViewGroup) splashLayout(splash).getChildAt(1);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    // Hands the answer back as Android does, which also clears the request in flight.
    private static void answer(Activity splash, String[] permissions, int... results) {
        // These two extras are what Activity.dispatchRequestPermissionsResult reads to build the
        // names and results arrays it passes to onRequestPermissionsResult.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The method is not public API, so it is called by reflection with request code 119.
        ReflectionHelpers.callInstanceMethod(Activity.class, splash, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 119), ClassParameter.from(Intent.class, data));
    }

    @Test
    public void startShowsBackgroundContinueAndTerms() {
        SplashActivity splash = launch();

        assertNotNull(((ImageView) splashLayout(splash).getChildAt(0)).getDrawable());
        Button continueButton = (Button) policyLayout(splash).getChildAt(0);
        assertEquals("Continue", continueButton.getText().toString());
        TextView terms = (TextView) policyLayout(splash).getChildAt(1);
        assertEquals("Continue, you agree with the Terms of Service", terms.getText().toString());
    }

    @Test
    public void permissionsAreAskedAndAnswered() {
        // The order matches Perm.PERMISSIONS, which assertArrayEquals needs.
        String[] both = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS};

        SplashActivity denied = launch();
        // A fresh app has neither permission granted, so both are requested together.
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertEquals(119, request.requestCode);
        assertArrayEquals(both, request.requestedPermissions);
        // Denying only one of the two is enough to show the toast and finish.
        answer(denied, both, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("Please Allow Permissions", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());

        SplashActivity granted = launch();
        request = shadowOf(granted).getLastRequestedPermission();
        // The permissions are granted first, so any check made while the answer is handled finds
        // them granted.
        shadowOf(app).grantPermissions(both);
        answer(granted, both, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        // The same request object means handling the grant sent no second request.
        assertSame(request, shadowOf(granted).getLastRequestedPermission());
        assertFalse(granted.isFinishing());
    }

    @Test
    public void continueStoresConsentAndOpensMainActivity() {
        SplashActivity splash = launch();
        policyLayout(splash).getChildAt(0).performClick();

        assertTrue(prefs().getBoolean("POLICY_CONFIRMED", false));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // resolveActivity works whether the activity built an explicit intent or an implicit one.
        assertEquals(MainActivity.class.getName(), next.resolveActivity(app.getPackageManager()).getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainActivity sets no title, so "Messenger" comes from its label.
        assertEquals("Messenger", main.getTitle().toString());
    }

    @Test
    public void termsLineOpensBrowserAndStoresNothing() {
        SplashActivity splash = launch();
        policyLayout(splash).getChildAt(1).performClick();

        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://google.com"), browser.getData());
        // The flag is tested with a mask, since other flags may also be set.
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(splash.isFinishing());
        // contains() shows that no value was written at all, not even false.
        assertFalse(prefs().contains("POLICY_CONFIRMED"));
    }

    @Test
    public void returningUserGoesStraightToMainActivity() {
        // commit() writes at once, so the flag is stored before the launch reads it.
        prefs().edit().putBoolean("POLICY_CONFIRMED", true).commit();
        SplashActivity splash = launch();
        // This runs any work the activity posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // One child means the policy layout was never added.
        assertEquals(1, splashLayout(splash).getChildCount());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
