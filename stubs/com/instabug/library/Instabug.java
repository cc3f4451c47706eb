// Stand-in for the Instabug bug-report service: no bug-report server exists here, so the settings
// App chains are taken and nothing is sent.
package com.instabug.library;

import android.app.Activity;
import android.app.Application;

public class Instabug {
	/**
	 * Each call gives a new object and attaches nothing to the application, unlike the real setup
	 * of the service.
	 */
	public static Instabug initialize(Application application) {
		return new Instabug();
	}

	public Instabug setAnnotationActivityClass(Class<? extends Activity> annotationActivity) {
		return this;
	}

	public Instabug setShowIntroDialog(boolean show, Class<? extends Activity> activity) {
		return this;
	}

	public Instabug enableEmailField(boolean enabled, boolean required) {
		return this;
	}

	public Instabug setEnableOverflowMenuItem(boolean enabled) {
		return this;
	}

	public Instabug setTrackUserSteps(boolean track) {
		return this;
	}

	public Instabug setCommentRequired(boolean required) {
		return this;
	}
}
