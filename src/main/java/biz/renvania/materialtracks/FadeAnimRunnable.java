/*
 * Runs one frame of a cross-fade between the view's add-video button and its animated row
 * controller, reposting itself until duration has passed since startTime. The direction comes from
 * view.showAnimRow and is read again on every frame. At the end both get fixed alpha values, and
 * hiding the row also makes it invisible.
 */
package biz.renvania.materialtracks;

class FadeAnimRunnable implements Runnable {
    final MultipleTracksView view;
    final long duration;
    final long startTime;

    FadeAnimRunnable(MultipleTracksView view, long duration, long startTime) {
        this.view = view;
        this.duration = duration;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        // 动画播放
        long currentTimeMillis = System.currentTimeMillis();
        // Elapsed time is capped at duration, so a late frame lands on the end value: with
        // duration 300 and 450 ms elapsed, currentPlayTime is 300 and the final branch runs.
        double currentPlayTime = Math.min(this.duration, currentTimeMillis - this.startTime);
        double alpha = this.view.easeFade(currentPlayTime, 0, 255, this.duration);
        AddVideoButton snapImageView;
        // alpha runs from 0 toward 255; showing the row gives the row alpha and the button 255
        // minus it, and hiding swaps them. A null button is skipped.
        if (this.view.showAnimRow) {
            snapImageView = this.view.addVideoButton;
            if (snapImageView != null) {
                snapImageView.setAlpha((int) (255 - alpha));
            }
            this.view.animRowController.setAlpha((int) alpha);
        } else {
            snapImageView = this.view.addVideoButton;
            if (snapImageView != null) {
                snapImageView.setAlpha((int) alpha);
            }
            this.view.animRowController.setAlpha((int) (255 - alpha));
        }
        //下一帧
        if (currentPlayTime < this.duration) {
            this.view.postFrame(this);
        } else {
            // End values are set to exactly 0 and 255, so the finished state does not depend on
            // the last eased value or its int cast.
            if (this.view.showAnimRow) {
                snapImageView = this.view.addVideoButton;
                if (snapImageView != null) {
                    snapImageView.setAlpha(0);
                }
                this.view.animRowController.setAlpha(255);
            } else {
                snapImageView = this.view.addVideoButton;
                if (snapImageView != null) {
                    snapImageView.setAlpha(255);
                }
                this.view.animRowController.setAlpha(0);
                this.view.animRowController.setVisible(false);
            }
        }
    }
}
