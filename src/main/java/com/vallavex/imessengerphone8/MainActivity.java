/*
 * Declares an activity with no code of its own, relying on Activity's defaults.
 */
package com.vallavex.imessengerphone8;

import android.app.Activity;

public class MainActivity extends Activity {
}
