package app.help;

/**
 * What the history's help entry hands to the help screen: the ad unit id (no ads are served, so a
 * placeholder) and the test devices (none).
 */
public abstract class HelpConfig {

    public static final String[] helpSection = new String[0];

    /** Colour of the snore phases, also of the bars in the tag statistics. */
    public static final String RECORD_COLOR = "#e53935";

    public static String getHelpTopic() {
        return "ca-app-pub-0000000000000000/0000000000";
    }
}
