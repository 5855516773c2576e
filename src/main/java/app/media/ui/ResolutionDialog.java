/*
 * Export settings dialog that builds the resolutions the project's videos allow, gives each one a
 * value and an estimated size label per quality, picks a default and writes the choice into the
 * VideoProject through updateViews. Tapping the resolution or quality row opens ResolutionPopup or
 * QualityPopup; their callbacks store the pick, refresh the labels and the project, then dismiss
 * the popup. The selected option object is shared with the popups, and quality changes are written
 * into that object, so each resolution keeps its own last quality.
 */
package app.media.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.animtext.R;
import mobi.alriro.ffplayerlib.core.FrameSize;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;
import util.DensityUtil;

public class ResolutionDialog extends Dialog {
    private ResolutionPopup resolutionPopup;
    /**
     * ResolutionOption entries, largest resolution first once loadResolutions has run; the same
     * list is handed to ResolutionPopup.
     */
    private List options;
    /**
     * Read once in the constructor and treated as milliseconds in the size labels.
     */
    private long durationMs;
    private ResolutionDialog.ResolutionOption selectedOption;
    private QualityPopup qualityPopup;
    private TextView resolutionLabel;
    private TextView qualityLabel;
    private View resolutionAnchor;
    private View qualityAnchor;
    /**
     * Lower end of the value interpolation in computeSizes.
     */
    private int baseValue = 100000;
    /**
     * Scratch value that computeSizes overwrites for each quality.
     */
    private float scaleFactor = 1.0F;
    private VideoProject project;
    private TextView sizeLabel;

    public ResolutionDialog(Context context, VideoProject project, int themeResId) {
        super(context, themeResId);
        this.project = project;
        this.durationMs = project.getDuration();
    }

    private void loadResolutions() {
        // Ends up holding the largest short side among all video parts.
        int videoLongSide = 0;
        Iterator videoIterator = this.project.getVideoParts().iterator();

        while(videoIterator.hasNext()) {
            VideoPart videoPart = (VideoPart)videoIterator.next();
            // For parts of 1920x1080 and 1280x720 the short sides are 1080 and 720, so the result
            // is 1080.
            int shortSide = Math.min(videoPart.getVideoWidth(), videoPart.getVideoHeight());
            if (shortSide > videoLongSide) {
                videoLongSide = shortSide;
            }
        }

        Iterator iterator = this.project.getVideoParts().iterator();

        while(iterator.hasNext()) {
            VideoPart videoPart = (VideoPart)iterator.next();
            Log.i("MyData", " video width " + videoPart.getVideoWidth() + " height " + videoPart.getVideoHeight());
        }

        this.options = new ArrayList();
        // Each device flag drops the last FrameSize from consideration; with both flags set, the
        // last two are skipped.
        int length = FrameSize.values().length;
        if (MyScreenRecorderApplication.isMediumPhone) {
            --length;
        }

        if (MyScreenRecorderApplication.isLowPhone) {
            --length;
        }

        // Walks FrameSize in declaration order and stops at the first size whose shortSide exceeds
        // videoLongSide. Sizes after that one are never checked.
        for(int i = 0; i < length; ++i) {
            FrameSize frameSize = FrameSize.values()[i];
            if (videoLongSide < frameSize.shortSide) {
                break;
            }

            ResolutionDialog.ResolutionOption option = new ResolutionDialog.ResolutionOption();
            option.resolution = frameSize;
            this.computeSizes(option);
            this.options.add(option);
        }

        // If no size passed the check, DPI_320 becomes the only option.
        if (this.options.size() == 0) {
            ResolutionDialog.ResolutionOption fallbackOption = new ResolutionDialog.ResolutionOption();
            fallbackOption.resolution = FrameSize.DPI_320;
            this.computeSizes(fallbackOption);
            this.options.add(fallbackOption);
        }

        // Reversed so the largest size comes first; with five options the second-largest is the
        // default, otherwise the largest.
        Collections.reverse(this.options);
        if (this.options.size() == 5) {
            this.selectedOption = (ResolutionDialog.ResolutionOption)this.options.get(1);
        } else {
            this.selectedOption = (ResolutionDialog.ResolutionOption)this.options.get(0);
        }

    }

    /**
     * Called by ResolutionPopup on a row click; the popup reference is dropped so the next tap
     * builds a fresh one.
     */
    private void selectResolution(ResolutionDialog.ResolutionOption resolutionOption) {
        this.selectedOption = resolutionOption;
        this.updateViews();
        this.resolutionPopup.dismiss();
        this.resolutionPopup = null;
    }

    /**
     * Changes the quality inside the shared selected option, so the choice stays with that
     * resolution.
     */
    private void selectQuality(ResolutionDialog.QualityLevel qualityLevel) {
        this.selectedOption.setQuality(qualityLevel);
        this.updateViews();
        this.qualityPopup.dismiss();
        this.qualityPopup = null;
    }

    /**
     * Fills the value and label slot of each quality, then leaves the option at MEDIUM. The scale
     * interpolates between baseValue and resolution.bitrate. For example, with bitrate 2,000,000
     * at MEDIUM: (2,000,000 - 100,000) * 0.63 + 100,000 = 1,297,000.
     */
    private void computeSizes(ResolutionDialog.ResolutionOption parameterOption) {
        FrameSize resolution = parameterOption.resolution;
        ResolutionDialog.QualityLevel[] qualityLevelArray = ResolutionDialog.QualityLevel.values();
        int qualityLevelLength = qualityLevelArray.length;

        for(int i = 0; i < qualityLevelLength; ++i) {
            ResolutionDialog.QualityLevel quality = qualityLevelArray[i];
            // The quality is set before setValue and setLabel, which write into the slot of the
            // current quality.
            parameterOption.setQuality(quality);
            switch(quality) {
                case HIGHT:
                    this.scaleFactor = 1.0F;
                    break;
                case MEDIUM:
                    this.scaleFactor = 0.63F;
                    break;
                case LOW:
                    this.scaleFactor = 0.3F;
            }

            // LOW example with bitrate 2,000,000: (2,000,000 - 100,000) * 0.3 + 100,000 = 670,000;
            // HIGHT gives the bitrate itself.
            float computedValue = ((float)resolution.bitrate - (float)this.baseValue) * this.scaleFactor + (float)this.baseValue;
            parameterOption.setValue(Math.round(computedValue));
            DecimalFormat format = new DecimalFormat("0.00");
            // The estimate is rounded to a whole number before formatting, so labels always end in
            // .00; e.g. 1,297,000 over 60,000 ms gives 1.297 * 60 = 77.82, rounded to 78, label
            // "78.00M".
            String sizeLabel = format.format(Math.round(computedValue / 1000000.0F * (float)this.durationMs / 1000.0F)) + "M";
            parameterOption.setLabel(sizeLabel);
        }

        parameterOption.setQuality(ResolutionDialog.QualityLevel.MEDIUM);
    }

    private void showResolutionPopup() {
        this.resolutionPopup = new ResolutionPopup(this.getContext(), this.project);
        // Passes the same option objects so the popup can find the highlighted row with indexOf.
        this.resolutionPopup.show(this.options, resolutionOption -> this.selectResolution(resolutionOption), this.selectedOption);
        int dpOffset = DensityUtil.dpToPx(this.getContext(), 16.0F);
        // Shifts the popup 16dp to the left of the anchor's left edge.
        this.resolutionPopup.showAsDropDown(this.resolutionAnchor, -dpOffset, 0);
    }

    private void showQualityPopup() {
        this.qualityPopup = new QualityPopup(this.getContext(), this.project);
        this.qualityPopup.show(qualityLevel ->  this.selectQuality(qualityLevel), this.selectedOption);
        int dpOffset = DensityUtil.dpToPx(this.getContext(), 16.0F);
        this.qualityPopup.showAsDropDown(this.qualityAnchor, -dpOffset, 0);
    }

    public void setConfirmListener(View.OnClickListener onClickListener) {
        // Works only after onCreate has set the layout; before that, findViewById returns null.
        findViewById(R.id.render_video_button).setOnClickListener(onClickListener);
    }

    public void updateViews() {
        // Pushes the selection into the project on every call, including the first one from
        // onCreate.
        this.project.setResolution(this.selectedOption.resolution);
        // The value for the option's current quality, from computeSizes, is what goes to
        // setFrameRate.
        this.project.setFrameRate(this.selectedOption.getValue());
        this.resolutionLabel.setText(this.selectedOption.resolution.shortSide + "P");
        this.sizeLabel.setText(this.selectedOption.getLabel());
        String qualityText = "";
        // Quality also sets the project's thread count: 10 for HIGHT, 6 for MEDIUM, 4 for LOW.
        switch(this.selectedOption.quality) {
            case HIGHT:
                qualityText = this.getContext().getText(R.string.advanced_quality).toString();
                this.project.setThreadCount(10);
                break;
            case MEDIUM:
                qualityText = this.getContext().getText(R.string.medium_quality).toString();
                project.setThreadCount(6);
                break;
            case LOW:
                qualityText = this.getContext().getText(R.string.low_quality).toString();
                project.setThreadCount(4);
        }

        // The quality word is followed by the shared quality suffix string.
        qualityText = qualityText + this.getContext().getText(R.string.quality).toString();
        this.qualityLabel.setText(qualityText);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.resolution_dialog);
        this.resolutionLabel = this.findViewById(R.id.resolution_label);
        this.qualityLabel = this.findViewById(R.id.quality_label);
        this.sizeLabel = this.findViewById(R.id.size_label);
        this.resolutionLabel.setTypeface(MyScreenRecorderApplication.TextFont);
        this.qualityLabel.setTypeface(MyScreenRecorderApplication.TextFont);
        this.sizeLabel.setTypeface(MyScreenRecorderApplication.TextFont);
        this.resolutionAnchor = this.findViewById(R.id.resolution);
        this.resolutionAnchor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showResolutionPopup();
            }
        });
        this.qualityAnchor = this.findViewById(R.id.quality_level);
        this.qualityAnchor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showQualityPopup();
            }
        });
        // loadResolutions must come before updateViews, which reads selectedOption.
        this.loadResolutions();
        this.updateViews();
    }

    /**
     * One resolution with a value and a label per quality; quality picks the slot that getValue,
     * getLabel, setValue and setLabel use.
     */
    public static class ResolutionOption {
        public FrameSize resolution;
        public ResolutionDialog.QualityLevel quality;
        private int highValue;
        private int mediumValue;
        private int lowValue;
        public String highLabel;
        public String mediumLabel;
        public String lowLabel;

        public ResolutionOption() {
            this.quality = ResolutionDialog.QualityLevel.MEDIUM;
        }

        public int getValue() {
            switch(this.quality) {
                case HIGHT:
                    return this.highValue;
                case MEDIUM:
                    return this.mediumValue;
                case LOW:
                    return this.lowValue;
                default:
                    return this.mediumValue;
            }
        }

        public String getLabel() {
            switch(this.quality) {
                case HIGHT:
                    return this.highLabel;
                case MEDIUM:
                    return this.mediumLabel;
                case LOW:
                    return this.lowLabel;
                default:
                    return this.mediumLabel;
            }
        }

        /**
         * Writes only the slot of the current quality, so callers set the quality first.
         */
        public void setValue(int value) {
            switch(this.quality) {
                case HIGHT:
                    this.highValue = value;
                    break;
                case MEDIUM:
                    this.mediumValue = value;
                    break;
                case LOW:
                    this.lowValue = value;
            }

        }

        public void setQuality(ResolutionDialog.QualityLevel quality) {
            this.quality = quality;
        }

        public void setLabel(String label) {
            switch(this.quality) {
                case HIGHT:
                    this.highLabel = label;
                    break;
                case MEDIUM:
                    this.mediumLabel = label;
                    break;
                case LOW:
                    this.lowLabel = label;
            }

        }
    }

    /**
     * Declaration order sets the QualityPopup row order and the ordinal used to highlight a row.
     */
    public static enum QualityLevel {
        HIGHT,
        MEDIUM,
        LOW;
    }
}
