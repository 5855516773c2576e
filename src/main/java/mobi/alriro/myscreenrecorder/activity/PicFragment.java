/*
 * Lists the image files of the screenshot folder in a grid and keeps that list current.
 * onCreateView builds the grid, registers a receiver for UPDATE_IMAGE_ACTION and fills the list
 * once. Each broadcast refills it, and onDestroyView unregisters the receiver, so the registration
 * lasts as long as the view. updatePicList owns the pictures list, which PicAdapter reads by
 * position, and shows the empty-state view when it finds nothing. A tapped cell hands its file to
 * openPicture, which starts an external viewer.
 */
package mobi.alriro.myscreenrecorder.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;

/**
 * Screenshots page: the pictures in the screenshot folder, newest first, three to a row. A tap
 * opens one in a viewer. The list is read again when a screenshot is saved ("action.image.update").
 */
public class PicFragment extends Fragment {
    public static final String UPDATE_IMAGE_ACTION = "action.image.update";
    private static final int COLUMNS = 3;

    /**
     * Rebuilt in place by updatePicList and read by PicAdapter, so the adapter always sees the
     * same list object.
     */
    private final List<File> pictures = new ArrayList<>();
    private View noPicLayout;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updatePicList();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pic_layout, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        noPicLayout = view.findViewById(R.id.no_pic_layout);
        ((TextView) view.findViewById(R.id.no_pic_text)).setTypeface(MyScreenRecorderApplication.TextFont);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        adapter = new PicAdapter();
        recyclerView.setAdapter(adapter);
        // Other apps cannot send to this receiver. Each new view registers it again, so it must be
        // unregistered in onDestroyView.
        requireContext().registerReceiver(updateReceiver, new IntentFilter(UPDATE_IMAGE_ACTION),
                Context.RECEIVER_NOT_EXPORTED);
        updatePicList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requireContext().unregisterReceiver(updateReceiver);
    }

    /**
     * Needs onCreateView to have run, since it uses noPicLayout and adapter.
     */
    public void updatePicList() {
        pictures.clear();
        String folder = SysConfig.getScreenShotsFolder();
        // A null folder or a null result from listFiles leaves the list empty. Only non-empty
        // regular files ending in png, jpg, jpeg or webp, in any case, pass the filter. A name
        // also needs at least one character before the dot, so "Shot.JPG" passes and ".png" does
        // not.
        File[] files = folder == null ? null : new File(folder).listFiles(
                f -> f.isFile() && f.length() > 0 && f.getName().matches("(?i).+\\.(png|jpe?g|webp)"));
        if (files != null) {
            // Comparing b to a sorts by modification time in descending order, so the newest file
            // is at position 0.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            pictures.addAll(Arrays.asList(files));
        }
        noPicLayout.setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Through the FileProvider whose authority is the package name.
     */
    private void openPicture(File file) {
        try {
            Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName(), file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class PicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // Cells are squares a third of the screen width: a 1080 px wide screen gives 360 by
            // 360. CENTER_CROP fills each square.
            int side = parent.getResources().getDisplayMetrics().widthPixels / COLUMNS;
            imageView.setLayoutParams(new RecyclerView.LayoutParams(side, side));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            File file = pictures.get(position);
            ImageView imageView = (ImageView) holder.itemView;
            Glide.with(imageView).load(file).into(imageView);
            // Set on every bind because cells are recycled; the lambda holds the file for this
            // position.
            imageView.setOnClickListener(v -> openPicture(file));
        }

        @Override
        public int getItemCount() {
            return pictures.size();
        }
    }
}
