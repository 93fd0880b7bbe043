package app.callback;

/**
 * Receives the three scores; zero means that score was not given.
 */
public interface RatingCallback {
    void onRated(int serviceScore, int menuScore, int ambienceScore);
}
