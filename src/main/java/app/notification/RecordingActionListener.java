/*
 * Declares eight callbacks for capture, recording start, stop, pause and resume, home, exit and
 * screen-start actions.
 */
package app.notification;

public interface RecordingActionListener {

    void onClickCapture();

    void onClickStart();

    void onClickStop();

    void onClickPause();

    void onClickResume();

    void onClickHome();

    void onClickExit();

    void onStartScreen();
}
