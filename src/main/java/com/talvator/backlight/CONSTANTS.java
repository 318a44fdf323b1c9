/*
 * Default values that the setup screen writes when the user picks the defaults, plus the widget
 * type identifiers used to choose a widget layout.
 */
package com.talvator.backlight;

import java.util.HashMap;

public class CONSTANTS {

	/**
	 * Comma-separated list of brightness levels stored under "brightnessValues".
	 */
	static final String BRIGHTNESS_VALUES_DEFAULT = "1,50,150,255";
	static final String INTENSITY_POPUP_DURATION_DEFAULT = "short";
	static final Boolean SHOW_INTENSITY_DEFAULT = false;
	static final Boolean CONVERT_TO_READABLE_DEFAULT = false;
	static final Boolean ALLOW_ANALYTICS_DEFAULT = true;
	public static final HashMap<String, String> WIDGET_TYPES;
	
	static {
		WIDGET_TYPES = new HashMap<String, String>();
		WIDGET_TYPES.put("icon", "icon");
		WIDGET_TYPES.put("square", "square");
	}

}
