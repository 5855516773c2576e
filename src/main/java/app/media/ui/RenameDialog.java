/*
 * Dialog with a title, a name field and two buttons for editing a video's file name. Views are
 * bound in onCreate, so the setters and setupVideo only work once the dialog has been shown.
 * setupVideo splits the file name into base and extension and the path into directory, fills the
 * field with the base, and watches edits: text that fails the name pattern, or that would give the
 * path of a video already in the list, is put back to its state before the edit with a toast.
 * getFullPath joins directory, field text and extension.
 */
package app.media.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;

import mobi.alriro.animtext.R;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import util.DensityUtil;

public class RenameDialog extends Dialog {
/**
 * Accepted names match this whole pattern: one or more characters with none of . ? / * | < > : or
 * a double quote.
 */
private String invalidNamePattern = "[^\\.\\?\\/\\*\\|<>:\"]+?";
private TextView titleView;
private TextView leftButtonText;
private TextView rightButtonText;
private FrameLayout rightButton;
private FrameLayout leftButton;
private EditText nameInput;
private String extension;
private String directory;
private String baseName;


public RenameDialog(Context context) {
        super(context, R.style.dialog);

        }

public String getFullPath() {
        // For example directory "/videos/", text "clip2" and extension "mp4" give
        // "/videos/clip2.mp4"; with no extension no dot is added.
        return directory+nameInput.getText().toString()+(extension==null?"":"."+extension);
        }

public void setLeftButton(int resId, Typeface font, View.OnClickListener listener) {
        leftButtonText.setText(resId);
        leftButtonText.setTypeface(font);
        leftButton.setOnClickListener(listener);
        }

public void setRightButton(int resId, Typeface font, View.OnClickListener listener) {
        rightButtonText.setText(resId);
        rightButtonText.setTypeface(font);
        rightButton.setOnClickListener(listener);
        }

public void setTitleText(int resId, Typeface font) {
        titleView.setText(resId);
        titleView.setTypeface(font);
        }

public void setupVideo(List videoList,VideoItemInfo info) {
        View contentView = findViewById(R.id.video_content);
        int width = DensityUtil.dpToPx(getContext(), 300);
        int height = DensityUtil.dpToPx(getContext(), 140);
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        View videoIcon = findViewById(R.id.video_material_icon);
        videoIcon.setVisibility(View.VISIBLE);
        String videoName = info.getName();
        String[] str=videoName.split("\\.");
        // Only a name with exactly one dot is split; "a.b.mp4" or a name without a dot stays whole
        // as the base, and extension is not set.
        if(str.length==2){
        baseName=str[0];
        extension=str[1];
        }else{
        baseName=videoName;
        }
        // Directory is the part of the path before the first occurrence of the name, e.g.
        // "/videos/a.mp4" with name "a.mp4" gives "/videos/"; if the name is absent, indexOf gives
        // -1 and substring throws.
        int index = info.getPath().indexOf(videoName);
        directory = info.getPath().substring(0, index);
        nameInput.setText(baseName);
        nameInput.addTextChangedListener(new TextWatcher() {
// Text before the current edit, saved in beforeTextChanged and restored when the edit is rejected.
String stempchange="";
// True only while a rejected edit is being reverted, so the nested afterTextChanged skips its
// checks.
boolean reverting;
@Override
public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        stempchange=s.toString();

        }

@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

@Override
public void afterTextChanged(Editable s) {
        // An empty field hides the right button's label instead of running the checks.
        if(nameInput.getText().length()==0){
        rightButtonText.setVisibility(View.GONE);
        }else if(!reverting){
        rightButtonText.setVisibility(View.VISIBLE);
        if(!s.toString().matches(invalidNamePattern)&&!"".equals(s.toString())){
                // The revert does not run the checks again (the original name would count as an
                // existing one and revert to the bad text, without end). The cursor is moved to the end.
                reverting=true; nameInput.setText(stempchange); reverting=false;
                nameInput.setSelection(nameInput.getText().toString().length());
                Toast.makeText(nameInput.getContext(),getContext().getResources().getText(R.string.invalid_name),Toast.LENGTH_SHORT).show();
                }
                // Candidate path built the same way as getFullPath and compared with every listed
                // video's path; the first match reverts and returns, so only one toast shows.
                String stemp=directory+s.toString()+(extension==null?"":"."+extension);
                Iterator<VideoItemInfo> iterator=videoList.iterator();
                while(iterator.hasNext()){
                VideoItemInfo t=iterator.next();
                if(stemp.equals(t.getPath())){
                reverting=true; nameInput.setText(stempchange); reverting=false;
                nameInput.setSelection(nameInput.getText().toString().length());
                Toast.makeText(nameInput.getContext(),getContext().getResources().getText(R.string.exist_same_name),Toast.LENGTH_SHORT).show();
                return;
                        }
                        }
                        }
                        }
                });
        }

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only here, which is why callers show the dialog before setting its
        // texts.
        setContentView(R.layout.rename_dialog);
        titleView = findViewById(R.id.music_title);
        leftButtonText = findViewById(R.id.dialog_left_text);
        rightButtonText = findViewById(R.id.dialog_right_text);
        rightButton = findViewById(R.id.dialog_right_button);
        leftButton = findViewById(R.id.dialog_left_button);
        nameInput = findViewById(R.id.rename_label);
        }

}
