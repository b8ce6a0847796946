// Stand-in for the scanner SDK maker's feature-usage telemetry: it only logs, through the given logger, which feature was used.
package analytics.feature.log;

import android.content.Context;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FeatureLogger {

    private final Logger logger;

    private FeatureLogger(Logger logger) {
        this.logger = logger;
    }

    public static FeatureLogger from(Logger logger) {
        return new FeatureLogger(logger != null ? logger : Logger.getLogger(FeatureLogger.class.getName()));
    }

    public void logFeature(Context context, String feature) {
        logger.log(Level.FINE, "feature used: {0}", feature);
    }
}
