/*
 * Declares an empty activity with no layout or behaviour of its own.
 */
package com.example.ysu.nyhome;

import android.app.Activity;

public class SearchActivity extends Activity {
}
