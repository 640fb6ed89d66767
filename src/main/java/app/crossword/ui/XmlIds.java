/*
 * Names the XML resources for the remote config defaults and the preference screen.
 */
package app.crossword.ui;

import com.fenvidex.crossword.big.R;

public final class XmlIds {
    public static final int remoteConfigDefaults = R.xml.remote_config_defaults;
    public static final int preferences = R.xml.preferences;
}
