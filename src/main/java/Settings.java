/**
 * The game's settings. soundEnabled is the activation flag: GameCanvas reads it from record "LD1"
 * at start, and GameCanvas.saveUnlockRecord() writes it there once ActivationScreen is paid.
 */
final class Settings {
    /**
     * Static, so one flag is shared by every instance. Phone.start resets it before each test.
     */
    static boolean soundEnabled;
}
