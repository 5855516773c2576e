/*
 * Shows the bound project's video parts as a horizontally scrolling strip of thumbnails and turns
 * the strip's scroll position into a frame number for the editor. bindPlayer must run first: it
 * creates one VideoStripBuilder per part, all sharing a single-thread executor, and its callback
 * posts adapter refreshes to the main thread. The running pixel offset moveOffset is the shared
 * state. seekToTime maps it through each strip's padded width and frame length to a global frame
 * number sent to the FrameListener. Scrolls made by code set ignoreScroll or scrollLocked and
 * clear them with delayed handler posts, so their own scroll callbacks do not seek again.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.myscreenrecorder.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.myscreenrecorder.activity.VideoEditorActivity;
import mobi.alriro.myscreenrecorder.widgets.adapters.PartAdapter;

import app.media.picker.VideoStripBuilder;

public class VideoProgressView extends FrameLayout {

    /**
     * Adds frame-position reports to the adapter's part actions, so one listener object serves
     * both the adapter and this view.
     */
    public interface FrameListener extends PartAdapter.PartActionListener {
        void moveFrameNumber(int frameNumber);
    }

    private LinearLayoutManager layoutManager;
    private PartAdapter adapter;
    private RecyclerView recyclerView;
    private ExecutorService executor;
    private VideoProject player;
    private List partList;
    /**
     * Horizontal scroll distance in pixels from the strip's start, kept here because the
     * RecyclerView does not expose it; it is changed only by this class's own methods and the
     * scroll listener.
     */
    private int moveOffset;
    private Handler handler =new Handler();
    private VideoStripBuilder.OnStripReadyListener loadCallback =new VideoStripBuilder.OnStripReadyListener() {
        @Override
        public void onStripReady() {
            // Strips may report ready from the executor thread, so the adapter refresh is posted
            // to the handler built with this view, on the thread that created it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });

        }
    };
    private ItemTouchHelper touchHelper;
    /**
     * Set while insertPart scrolls on its own, so scroll callbacks still update moveOffset but do
     * not seek.
     */
    private boolean ignoreScroll;
    /**
     * Set for 800 ms during removePart; scroll callbacks then neither track nor seek.
     */
    private boolean scrollLocked;

    private ItemTouchHelper.Callback dragCallback =new ItemTouchHelper.Callback() {
        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            return current instanceof PartAdapter.PartHolder && target instanceof PartAdapter.PartHolder;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Returns no flags for any holder that is not a part, so only parts can be dragged or
            // swiped.
            int i=0;
            if(viewHolder instanceof PartAdapter.PartHolder){
                int dir = 0, swipe = 0;
                PartAdapter.PartHolder holder = (PartAdapter.PartHolder) viewHolder;
                int p =holder.position;
                // The first part can only be dragged right and the last only left; a single part
                // matches the first case.
                if(p==0){
                    dir=ItemTouchHelper.RIGHT;
                }else if(p==partList.size()-1){
                    dir= ItemTouchHelper.LEFT;
                }else {
                    dir=ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT;
                }
                p =holder.position;
                if(p==0){
                    swipe= ItemTouchHelper.DOWN;
                }else if(p==partList.size()-1){
                    swipe= ItemTouchHelper.UP;
                }else {
                    swipe= ItemTouchHelper.UP|ItemTouchHelper.DOWN;
                }
                i =ItemTouchHelper.Callback.makeMovementFlags(dir, swipe);
            }
            return i;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {

            int fromPosition = current.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            int origin = fromPosition;
            // Adapter positions are one more than partList indices, as the -1 here and in onSwiped
            // shows, so the first and last adapter items are not parts; moves touching them are
            // accepted without changing any data.
            if(fromPosition<1||fromPosition>adapter.getItemCount()-2||toPosition<1||toPosition>adapter.getItemCount()-2){
                return true;
            }else {
                fromPosition-=1;
                toPosition-=1;
                if(fromPosition<partList.size()&&toPosition<partList.size()){
                    // Swaps the project's parts and the strip list at the same index, keeping both
                    // lists in the same order.
                    Collections.swap(player.getVideoParts(),fromPosition,toPosition);
                    Collections.swap(partList, fromPosition,toPosition);
                    adapter.movePart(origin,target.getAdapterPosition());
                }
                // Seeks again at the unchanged offset, because the frame under it now belongs to
                // the reordered sequence.
                seekToTime(moveOffset);

            }


            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // Turns the adapter position back into a part index before asking the adapter to
            // remove it.
            adapter.removePart(viewHolder.getAdapterPosition() - 1);
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Marks the adapter while a drag is active and clears the mark once the gesture
            // returns to idle.
            if(actionState==ItemTouchHelper.ACTION_STATE_DRAG){
                adapter.markPlaying();
            }else if(actionState==ItemTouchHelper.ACTION_STATE_IDLE){
                adapter.clearPlaying();
            }
        }
    };

    private FrameListener listener;
    private VideoEditorActivity activity;

    public VideoProgressView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private RecyclerView.OnScrollListener onScrollListener =new RecyclerView.OnScrollListener() {
        // Shared by every scroll event of this listener instance; it holds the time of the last
        // seek.
        long lastScrollTime=0;
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Needs setActivity to have been called, since activity is read with no null check;
            // outside preview the scroll is not tracked at all.
            if(scrollLocked||!activity.getPlayView().isPreview()){
                return;
            }
            moveOffset+=dx;
            // Clamps at zero so over-scroll to the left cannot give a negative offset.
            if(moveOffset<0){
                moveOffset =0;
            }
            // Lets at most one seek through per clock millisecond.
            if(System.currentTimeMillis()-lastScrollTime>0){
                if(!ignoreScroll&&!scrollLocked){
                    seekToTime(moveOffset);
                }
                lastScrollTime =System.currentTimeMillis();
            }
        }
    };

    /**
     * Walks parts until the running width reaches moveTo, then scales the position inside that
     * part to its frames and adds all earlier frames. Example: widths 100 and 200, frame lengths
     * 30 and 60, moveTo 150: part one ends at 100 (30 frames carried), part two ends at 300, so 50
     * px in gives 0.25 × 60 = 15, plus 30, giving frame 45. If moveTo is past the last part,
     * nothing is reported.
     */
    private void seekToTime(int moveTo){
        int totalW=0;
        if(partList ==null){
            return;
        }
        int resultFrameNumber =0;
        int lastFrameNumbers=0;
        for(int i=0;i<partList.size();i++){
            VideoStripBuilder builder = (VideoStripBuilder) partList.get(i);
            totalW+=builder.getPaddedWidth();

            if(totalW>=moveTo){
                int moveInFrame =moveTo-(totalW-builder.getPaddedWidth());
                float percent =moveInFrame*1f/builder.getPaddedWidth();
                int frameNumber =Math.round(builder.getFrameLength()*percent)+lastFrameNumbers;
                if(frameNumber>=0){
                    resultFrameNumber =frameNumber;
                }
                if(listener !=null){
                    listener.moveFrameNumber(resultFrameNumber);
                }
                break;
            }
            lastFrameNumbers+=builder.getFrameLength();

        }
    }

    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131558693, this, true);
        executor = Executors.newSingleThreadExecutor();
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Returning false from onRecyclerTouch leaves the touch to the RecyclerView's own
        // scrolling.
        recyclerView.setOnTouchListener(this::onRecyclerTouch);

        recyclerView.addOnScrollListener(onScrollListener);
    }

    private boolean onRecyclerTouch(View view, MotionEvent motionEvent){
        if(activity !=null && activity.getPlayView()!=null){
            // Outside preview the scroll listener does not track, so a touch only re-reports the
            // frame at the current offset.
            if(!activity.getPlayView().isPreview()){
                seekToTime(moveOffset);
            }
        }
        return false;
    }

    public void startDrag(PartAdapter.PartHolder current){
        // touchHelper exists only after bindPlayer, and long-press drag is disabled, so dragging
        // starts only through this call.
        touchHelper.startDrag(current);
    }

    public void resetScroll(){

        // Scrolls back by the tracked distance and sets the offset to zero, returning the strip to
        // its start.
        recyclerView.scrollBy(-moveOffset,0);

        moveOffset=0;
    }

    public void refreshAdapter(){
        if(adapter !=null){
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Deletes every strip, clears the list and shuts down the executor; it is meant as the last
     * call, since builders made later would get a null executor.
     */
    public void release(){
        if(adapter !=null){
            adapter.release();
        }
        if(partList !=null){
            for(Object obj:partList){
                VideoStripBuilder builder = (VideoStripBuilder) obj;
                builder.deleteStrip();
            }
            partList.clear();
        }
        executor.shutdown();
        executor =null;

    }

    /**
     * Moves the strip to a time inside a part, only outside preview and only forward. Example:
     * timeOffset 2 of a 4-unit part 200 px wide gives 100 px, plus the widths of all earlier
     * parts; a target behind moveOffset, or less than 1 px ahead, is ignored.
     */
    public void scrollToPartOffset(double timeOffset, int partNum){
        if(partList==null){
            return;
        }
        if(activity==null||activity.getPlayView()==null||activity.getPlayView().isPreview()){
            return;
        }
        if(partNum>=partList.size()){
            return;
        }
        VideoStripBuilder vb = (VideoStripBuilder) partList.get(partNum);
        float offset =(float)(timeOffset/vb.getLengthInTime());
        float offsetInPixel =offset*vb.getPaddedWidth();
        for (int i = 0; i < partNum; i++) {
            VideoStripBuilder builder = (VideoStripBuilder) partList.get(i);
            offsetInPixel+=builder.getPaddedWidth();
        }
        if((offsetInPixel-moveOffset)>=1){
            int moveOffs =Math.round(offsetInPixel-moveOffset);
            recyclerView.scrollBy(moveOffs,0);
            // Adds the rounded step rather than setting the target, so the sub-pixel remainder
            // stays out of moveOffset.
            moveOffset+=moveOffs;
        }

    }

    public void refreshPart(int refreshPartNum){
        // Indexes outside the strip list are ignored; partList must already be bound.
        if(refreshPartNum<0||refreshPartNum>=partList.size()){
            return;
        }
        VideoStripBuilder vb = (VideoStripBuilder) partList.get(refreshPartNum);
        vb.scheduleRender();
    }

    public int getNowMove(){
        return this.moveOffset;
    }

    /**
     * Returns the live list, not a copy, so callers' changes affect this view.
     */
    public List<VideoStripBuilder> getPartShowList(){
        return partList;
    }

    public VideoProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Adds the part to the project and the strip list, then jumps the view to the new part's
     * start, the sum of widths of all parts before it.
     */
    public void insertPart(int position, VideoPart part){
        if(part==null){
            return;
        }
        player.insertVideoPart(position, part);
        partList.add(position, new VideoStripBuilder(getContext(), part, executor, loadCallback));
        adapter.notifyDataSetChanged();
        int startOffset=0;
        for(int i=0;i<position;i++){
            VideoStripBuilder vb = (VideoStripBuilder) partList.get(i);
            int w = vb.getPaddedWidth();
            startOffset+=w;
        }
        refreshAdapter();
        ignoreScroll =true;
        // Scrolls back to the start and then forward by startOffset, so the end position does not
        // depend on the old offset.
        recyclerView.scrollBy(-moveOffset,0);
        recyclerView.scrollBy(startOffset,0);//跳转到片段刚刚插入的位置
        final int startOffs = startOffset;
        // After 250 ms, so the scroll callbacks fired by these scrolls have passed, the offset is
        // set to the exact start and seeking is allowed again.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                moveOffset =startOffs;
                ignoreScroll =false;
            }
        },250);
    }

    public void insertPartAnimated(int position, VideoPart part){
        if(part==null){
            return;
        }
        player.insertVideoPart(position, part);
        // The strip is added only when position is within the list; the project insert above
        // happens either way.
        if(partList.size()>=position){
            partList.add(position, new VideoStripBuilder(getContext(), part, executor, loadCallback));
        }
        // Adapter position is one more than the part index, matching the leading non-part item.
        adapter.notifyItemInserted(position+1);
        // A full refresh 400 ms later, after the insert animation, re-binds holders whose
        // positions moved.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        },400);

    }

    /**
     * Adds only a strip for the part; the project is not changed here, and nothing happens before
     * bindPlayer.
     */
    public void appendPart(VideoPart part){
        if(part==null){
            return;
        }
        if(partList!=null){
            partList.add(partList.size(), new VideoStripBuilder(getContext(), part, executor, loadCallback));
        }else {
            return;
        }

        // After the add, partList.size() equals the new part's index plus one, its adapter
        // position.
        adapter.notifyItemInserted(partList.size());

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        },400);
    }

    public void setActivity(VideoEditorActivity activity) {
        this.activity = activity;
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike scrollToPartOffset, this scrolls in both directions and also works during preview;
     * moveOffset is set to the rounded target rather than summed from steps.
     */
    public void seekPartPosition(double length, int partNum){
        if(partList ==null){
            return;
        }
        if(activity==null||activity.getPlayView()==null){
            return;
        }
        if(partNum>=partList.size()){
            return;
        }
        VideoStripBuilder vb = (VideoStripBuilder) partList.get(partNum);
        float offset =(float)(length/vb.getLengthInTime());
        float offsetInPixel =offset*vb.getPaddedWidth();
        for (int i = 0; i < partNum; i++) {
            VideoStripBuilder builder = (VideoStripBuilder) partList.get(i);
            offsetInPixel+=builder.getPaddedWidth();
        }
        float moveOffs =offsetInPixel-moveOffset;
        if(Math.abs(moveOffs)>=1){
            recyclerView.scrollBy(Math.round(moveOffs),0);
            moveOffset=Math.round(offsetInPixel);
        }

    }

    public void updateAdapter(){
        adapter.notifyDataSetChanged();
    }

    public void clickPart(int index){
        if(adapter ==null||listener==null){
            return;
        }
        // The listener gets the holder chosen by the adapter and the project's part at the same
        // index, with 0 as the last argument.
        PartAdapter.PartHolder current = adapter.selectHolder(index);
        if(current !=null){
            listener.onItemClick(current, player.getVideoPart(index), 0);
        }
    }

    public void removePart(VideoPart part){
        // Locks scroll tracking while the strip is rebuilt; it is released 800 ms later, after the
        // 400 ms repositioning post.
        scrollLocked =true;

        int position = player.indexOfVideoPart(part);
        // Checked before removal, since the index is lost once the part is gone.
        boolean isLast = position==player.getVideoPartCount()-1;
        if(partList.size()>0){
            recyclerView.scrollBy(-moveOffset,0);
        }
        player.removeVideoPart(part);
        Iterator iterator =partList.iterator();
        int compareOffset=0;
        // Sums widths of the parts before the removed one, which becomes the start offset of the
        // part that takes its place.
        while (iterator.hasNext()){
            VideoStripBuilder builder = (VideoStripBuilder) iterator.next();
            if(builder.getVideoPart() == part){
                builder.deleteStrip();
                iterator.remove();
                break;
            }else {
                compareOffset+=builder.getPaddedWidth();
            }
        }
        // Removing the last part returns the view to the start rather than to a position past the
        // end.
        int compareTo = isLast?0:compareOffset;
        adapter.notifyDataSetChanged();
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                moveOffset = compareTo;
                Log.i("MyData"," now move "+moveOffset);
                // The view was scrolled to zero above, so scrolling by moveOffset lands exactly on
                // the target.
                if(moveOffset !=0) {
                    recyclerView.scrollBy(moveOffset, 0);
                }
                seekToTime(moveOffset);//调整播放进度

            }
        },400);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollLocked =false;
            }
        },800);

    }



    /**
     * Starts from offset zero and builds a new strip list matching the project's parts in order.
     * The listener is passed to the adapter here, so setListener must come before this call for
     * the adapter to receive it.
     */
    public void bindPlayer(VideoProject player) {
        this.player = player;
        moveOffset =0;
        partList =new ArrayList();
        List parts = player.getVideoParts();
        for(int i=0;i<parts.size();i++){
            VideoStripBuilder vb = new VideoStripBuilder(getContext(), (VideoPart) parts.get(i), executor, loadCallback);
            partList.add(vb);
        }
        adapter =new PartAdapter(getContext(), partList);
        recyclerView.setAdapter(adapter);
        adapter.setListener(listener);
        // A new ItemTouchHelper is attached on every bind, and startDrag uses this latest one.
        touchHelper=new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);

    }
}
