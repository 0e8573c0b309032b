/*
 * An empty ListActivity subclass that adds no behaviour of its own.
 */
package com.daldevio.caoegg;

import android.app.ListActivity;

public class BaseActivity extends ListActivity {

}
