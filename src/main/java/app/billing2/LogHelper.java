/*
 * Returns the text of a named app asset by delegating to FileUtils.readAssetText, and also sets up
 * a class-level logger.
 */
package app.billing2;

import android.content.Context;

import java.util.logging.Logger;

public abstract class LogHelper {
    private static final String className = SystemDiagnostics.class.getName();
    private static final Logger logger = Logger.getLogger(className);

    public static String getText(Context context, String assetName) {
        return FileUtils.readAssetText(context, assetName);
    }
}
