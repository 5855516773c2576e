package app;

import app.player.GlobalConfig;

/**
 * The older engine's name for the app-wide values: the context, and the folder (filePath under
 * Movies, or a whole directory in fileName) that exports go to. They are GlobalConfig's.
 */
public abstract class PlayerApp extends GlobalConfig {
}
