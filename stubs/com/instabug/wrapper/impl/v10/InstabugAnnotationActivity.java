// Stand-in for Instabug's screenshot annotation screen, which App only names.
package com.instabug.wrapper.impl.v10;

import android.app.Activity;

public class InstabugAnnotationActivity extends Activity {
}
