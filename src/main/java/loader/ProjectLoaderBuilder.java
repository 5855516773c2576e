package loader;

import android.app.Activity;
import android.content.Intent;

import java.util.function.BooleanSupplier;

/**
 * Sets up a ProjectLoader: the activity (for the saved selection), the intent that carries the
 * hand-off, and a check that cancels the build once it answers true.
 */
public class ProjectLoaderBuilder extends ProjectLoader {

    public ProjectLoaderBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ProjectLoaderBuilder withIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public ProjectLoaderBuilder withCancelCheck(BooleanSupplier cancelCheck) {
        this.cancelCheck = cancelCheck;
        return this;
    }
}
