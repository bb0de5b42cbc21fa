/*
 * Shows a full-screen splash image and, until the POLICY_CONFIRMED preference is true, a Continue
 * button with a terms link along the bottom edge. Tapping the button stores the flag and opens
 * MainActivity. Later launches skip the buttons and reach MainActivity through run(), which is
 * posted to a Handler during onCreate. Perm.checkPermissions is called on every resume and again
 * after an all-granted result. Any denial reported for request code 119 closes the screen.
 */
package com.vallavex.imessengerphone8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Acts as its own click listener for both policy views and as the Runnable for the skip path, so
 * onClick and run both end in startMainActivity.
 */
public class SplashActivity extends Activity implements View.OnClickListener, Runnable{

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, including after the permission dialog closes.
        Perm.checkPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            // Only request code 119 is handled; results with any other code are ignored.
            case 119:
                // The first denied entry shows a toast, finishes the activity and returns, so
                // later entries are not checked. An empty array, as from an interrupted request,
                // skips the loop and checks again.
                for (int i = 0; i < permissions.length; i++){
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED){
                        Toast.makeText(this, "Please Allow Permissions", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                }

                Perm.checkPermissions(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout relativeLayout = new RelativeLayout(this);

        ImageView imageViewBackground = new ImageView(this);
        imageViewBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageViewBackground.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The background is looked up by name at runtime rather than through a generated R
        // constant.
        int bgImageRes = getResources().getIdentifier("background_splash", "drawable", getPackageName());
        imageViewBackground.setImageResource(bgImageRes);
        relativeLayout.addView(imageViewBackground);

        // Skip straight to the main screen once the terms have been accepted
        boolean policyConfirmed = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("POLICY_CONFIRMED", false);
        if (policyConfirmed){
            // A zero delay still defers run() to a later pass of the main thread's message queue,
            // so startMainActivity is not called from inside onCreate.
            new Handler().postDelayed(this, 0);
        } else {
            LinearLayout policyLayout = new LinearLayout(this);
            policyLayout.setOrientation(LinearLayout.VERTICAL);
            policyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Margins are 16dp left and right and 24dp at the bottom, converted to pixels so the
            // spacing looks the same on every screen density.
            params.setMargins(dpToPx(this, 16), 0, dpToPx(this, 16), dpToPx(this, 24));
            policyLayout.setLayoutParams(params);

            Button bt = new Button(this);
            bt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            bt.setText("Continue");
            bt.setPadding(dpToPx(this, 32), dpToPx(this, 8), dpToPx(this, 32), dpToPx(this, 8));
            bt.setTextColor(Color.WHITE);
            bt.setOnClickListener(this);

            int corner = dpToPx(this, 4);
            // RoundRectShape takes eight radii, an x and a y for each of the four corners, and a
            // null inset draws a filled shape with no hole.
            final ShapeDrawable normalBackground = new ShapeDrawable(new RoundRectShape(new float[]{corner, corner, corner, corner, corner, corner, corner, corner}, null, null));
            normalBackground.getPaint().setColor(0xFF3498DB);
            normalBackground.getPaint().setStyle(Paint.Style.FILL);
            final ShapeDrawable pressedBackground = new ShapeDrawable(new RoundRectShape(new float[]{corner, corner, corner, corner, corner, corner, corner, corner}, null, null));
            pressedBackground.getPaint().setColor(0xFF2980B9);
            pressedBackground.getPaint().setStyle(Paint.Style.FILL);

            // A StateListDrawable uses the first state set that matches. The empty set matches
            // everything, so it must stay last or pressed and focused would never show
            // pressedBackground.
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
            states.addState(new int[]{android.R.attr.state_focused}, pressedBackground);
            states.addState(new int[]{}, normalBackground);

            // setBackground exists only from JELLY_BEAN onward, so older devices use the
            // deprecated setBackgroundDrawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                bt.setBackground(states);
            } else {
                bt.setBackgroundDrawable(states);
            }

            TextView tv = new TextView(this);
            tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tv.setText(Html.fromHtml("Continue, you agree with the <u>Terms of Service</u>"));
            tv.setTextColor(Color.WHITE);
            tv.setPadding(0, dpToPx(this, 8), 0, 0);
            tv.setOnClickListener(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            policyLayout.addView(bt);
            policyLayout.addView(tv);

            relativeLayout.addView(policyLayout);
        }

        setContentView(relativeLayout);
    }

    @Override
    public void run() {
        startMainActivity();
    }

    @Override
    public void onClick(View v) {
        // Button is a subclass of TextView, so this check must come first or the button would open
        // the terms link instead.
        if (v instanceof Button){
            // commit() writes to disk before returning, so the flag is already saved before
            // MainActivity starts and the next launch skips the policy views.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("POLICY_CONFIRMED", true).commit();
            startMainActivity();
        } else if (v instanceof TextView){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Starts the viewer in its own task rather than stacking it on the splash screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://google.com"));
            startActivity(intent);
        }

    }

    public void startMainActivity(){
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash screen from the back stack, so Back in MainActivity does
        // not return here.
        finish();
    }

    static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the screen density and rounds to the nearest pixel. For example, 16dp at
        // density 1.5 gives 24px, and 4dp at density 2.0 gives 8px.
        return Math.round(dp * displayMetrics.density);
    }
}
