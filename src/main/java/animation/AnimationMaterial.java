/*
 * Reads keyframe tracks and filter children from an asset folder's config.json and attaches as a
 * child of a material. It keeps its time window fitted among sibling animations, and on every
 * play-time update it evaluates each track and passes the result to an AnimationApplier. Timing
 * edits scale keyframe times and child windows relative to baseDuration. setParent registers the
 * animation as an observer of its parent, so later parent, timing and child-count changes reach
 * onMaterialUpdated. Clones and mementos keep only the asset path and type, and rebuild keyframes
 * with loadConfig.
 */
package animation;

import android.content.res.AssetManager;
import android.graphics.Matrix;
import android.graphics.Path;

import app.material.FilterMaterial;
import app.material.TextureMaterial;
import app.material.VideoLayerMaterial;
import app.player.GlobalConfig;
import app.sync.ActionFinder;
import sync.PathAssetLoader;
import app.decor.MaskDecor;
import app.decor.ShapeDecor;
import app.material.wrapper.PipWrapperMaterial;
import transform.Transform;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.CompositeMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.base.MaterialDecorator;
import biz.renvania.ffplayerlibx.materials.base.MaterialObserver;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.materials.base.MaterialWrapper;
import biz.renvania.ffplayerlibx.mementos.materials.AnimationMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnimationMaterial extends CompositeMaterial
        implements MaterialObserver {

    /**
     * One list of PathKeyframe per keyframe type, filled by addKeyframe and scanned in list order
     * by applyKeys; created in onIniMaterial, so they must exist before addKeyframe or clearKeys
     * runs.
     */
    private List xKeys;
    private List yKeys;
    private List rotateKeys;
    private List scaleKeys;
    private List alphaKeys;
    private List filterMixKeys;
    private List filterTimeKeys;

    /**
     * Duration the keyframe times are currently scaled to; 0 turns rescaling off. Captured in
     * setParent and on memento restore, then moved to the new duration by each rescale.
     */
    private long baseDuration;

    /**
     * Chosen lazily on the first play-time update while attached, and kept after that.
     */
    private AnimationApplier applier;

    /**
     * Read from the config's MirroredRepeat; together with a VideoLayerMaterial grandparent it
     * selects PathKeyframeHandler instead of DirectKeyframeHandler.
     */
    private boolean mirroredRepeat = false;

    /**
     * Asset folder passed to loadConfig; clones and mementos reload from it.
     */
    private String animatePath;

    public enum AnimationType {
        IN,
        OUT,
        LOOP,
        FREE
    }

    protected AnimationType animationType;

    @Override
    public void acceptAction(MaterialVisitor acceptor) {

        // While the parent's node face is a decorator or wrapper, the visitor is not dispatched at
        // all; acceptActionDirect is the way past this check.
        if(getParent() != null){

            Material materialFace = getParent().getNodeFace();
            if(materialFace instanceof MaterialDecorator){

                return;
            }else if(materialFace instanceof MaterialWrapper){
                return;
            }
        }

        super.acceptAction(acceptor);
    }

    /**
     * Picks the active keyframe: it starts from the first entry and then takes the last one in
     * list order whose start time is at or before offset. With starts 0, 500 and 1000 and offset
     * 700, the 500 key is used; an offset before every start still uses the first key. A filter
     * key targets the matching FilterMaterial child, and any other key targets the parent's node
     * face. An empty list writes a neutral value instead.
     */
    private void applyKeys(List keys,long offset, PathKeyframe.KeyframeType type){
        PathKeyframe key = null;
        boolean empty = keys.size() == 0;
        final Material face = getParent();
        // Nothing is applied, not even neutral values, while the animation has no parent.
        if (face == null) return;
        if(keys.size() > 0){
            key = (PathKeyframe) keys.get(0);
            for(Object keyFrame : keys){
                if(((PathKeyframe)keyFrame).getStartTime() <= offset){
                    key = (PathKeyframe)keyFrame;
                }
            }
            float value = ((PathKeyframe)key).valueAt(offset);
            Material target = findFilterMaterial(key);
            if(target == null)
                target = face.getNodeFace();
            if(target != null)
                applier.apply(target,key,value,((PathKeyframe)key).getType());
        }
        // With no keyframes for this type, the neutral value is written so an effect left from
        // earlier frames is cleared; the key passed on is null here.
        if(empty){
            if(type == PathKeyframe.KeyframeType.FILTER_MIX || type == PathKeyframe.KeyframeType.FILTER_TIME)
                for (int i = 0; i < getMaterialSize(); i++) {
                    applier.apply(getMaterial(i),null,1f,type);
                }
            if(type == PathKeyframe.KeyframeType.X || type == PathKeyframe.KeyframeType.Y || type == PathKeyframe.KeyframeType.ROTATE)
                applier.apply(face.getNodeFace(),key,0f,type);
            if(type == PathKeyframe.KeyframeType.ALPHA || type == PathKeyframe.KeyframeType.SCALE)
                applier.apply(face.getNodeFace(),key,1f,type);
        }
    }

    /**
     * Returns the first child FilterMaterial whose filter type equals the key's. It returns null
     * for non-filter keys or when none matches, and applyKeys then falls back to the node face.
     */
    private FilterMaterial findFilterMaterial(PathKeyframe key){
        if(key.getType() == PathKeyframe.KeyframeType.FILTER_MIX || key.getType() == PathKeyframe.KeyframeType.FILTER_TIME){
            for (int i = 0; i < getMaterialSize(); i++) {
                Material material = getMaterial(i);
                if(material instanceof FilterMaterial){
                    if(((FilterMaterial) material).getFilterType() == key.getFilterType()){
                        return (FilterMaterial) material;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Routes the keyframe by type; a key of type NONE, or any other type, is dropped.
     */
    public void addKeyframe(PathKeyframe keyframe){
        if(keyframe.getType() == PathKeyframe.KeyframeType.X)
            xKeys.add(keyframe);
        if(keyframe.getType() == PathKeyframe.KeyframeType.Y)
            yKeys.add(keyframe);
        if(keyframe.getType() == PathKeyframe.KeyframeType.ROTATE)
            rotateKeys.add(keyframe);
        if(keyframe.getType() == PathKeyframe.KeyframeType.SCALE)
            scaleKeys.add(keyframe);
        if(keyframe.getType() == PathKeyframe.KeyframeType.ALPHA)
            alphaKeys.add(keyframe);
        if(keyframe.getType() == PathKeyframe.KeyframeType.FILTER_MIX)
            filterMixKeys.add(keyframe);
        if(keyframe.getType() == PathKeyframe.KeyframeType.FILTER_TIME)
            filterTimeKeys.add(keyframe);
    }

    /**
     * Rebuilds keyframes and child filters from the asset path + "/config.json". clearKeys runs
     * first, so a reload replaces earlier content instead of adding to it. If reading or parsing
     * fails, the method returns with everything cleared and the type, end time and mirroring left
     * unchanged. A failure inside the extras/anim section, including a missing "extras" object,
     * keeps the keyframes parsed so far and skips the type, end time and mirroring settings.
     */
    public AnimationMaterial loadConfig(AnimationType type,String path){
        animatePath = path;

        clearKeys();

        AssetManager assetManager = GlobalConfig.context.getAssets();
        JSONObject jsonObject = null;
        try {
            StringBuilder builder = new StringBuilder();
            try (InputStream in = assetManager.open(path+"/config.json");
                 BufferedReader bf = new BufferedReader(new InputStreamReader(in), 4096)) {
                String line = bf.readLine();
                while (line != null) {
                    builder.append(line);
                    line = bf.readLine();
                }
            }
            jsonObject = new JSONObject(builder.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        if(jsonObject == null)
            return this;

        try{
            JSONObject extra = jsonObject.getJSONObject("extras");
            // A missing Duration makes the end time 0.
            long duration = extra.isNull("Duration")?0:extra.getLong("Duration");
            boolean mirrored = extra.isNull("MirroredRepeat")?false:extra.getBoolean("MirroredRepeat");
            if(!jsonObject.isNull("anim")){
                JSONArray array = jsonObject.getJSONArray("anim");
                for(int i =0;i<array.length();i++){
                    PathKeyframe.KeyframeType keyType = PathKeyframe.KeyframeType.NONE;
                    JSONObject keyJson = array.getJSONObject(i);
                    // CurveType is compared with lower-cased enum names, so "filter_mix" selects
                    // FILTER_MIX; unmatched text stays NONE and addKeyframe later drops it.
                    if(!keyJson.isNull("CurveType")){
                        String temp = keyJson.getString("CurveType");
                        for(PathKeyframe.KeyframeType tempKey : PathKeyframe.KeyframeType.values()){
                            if(tempKey.name().toLowerCase(Locale.ROOT).equals(temp)){
                                keyType = tempKey;
                                break;
                            }
                        }
                    }
                    long startTime = keyJson.isNull("StartTime")?0:keyJson.getLong("StartTime");
                    long endTime = keyJson.isNull("EndTime")?0:keyJson.getLong("EndTime");
                    float[] center = null;
                    // The centre array always has two slots; a shorter JSON array leaves the rest
                    // at 0, and a null centre is passed on when the field is absent.
                    if(!keyJson.isNull("RotateCentre")){
                        JSONArray centreArray = keyJson.getJSONArray("RotateCentre");
                        center = new float[2];
                        for (int j = 0; j < centreArray.length(); j++) {
                            center[j] = (float) centreArray.getDouble(j);
                        }
                    }
                    GPUFilterType filterType = null;
                    // GPUFilterType is matched case-sensitively against enum names; no match
                    // leaves the type null, so no filter child is created.
                    if(!keyJson.isNull("GPUFilterType")){
                        String temp = keyJson.getString("GPUFilterType");
                        for(GPUFilterType element:GPUFilterType.values()){
                            if(element.name().equals(temp)){
                                filterType = element;
                                break;
                            }
                        }
                    }
                    float amount = keyJson.isNull("CurveValueRange")?0f:(float) keyJson.getDouble("CurveValueRange");
                    Path curvePath = null;
                    // The curve asset is loaded relative to the config folder and scaled by
                    // 1/width and 1/height into unit coordinates: on a 200×100 path, the point
                    // (100, 50) becomes (0.5, 0.5).
                    if(!keyJson.isNull("CurvePath")){
                        String temp = keyJson.getString("CurvePath");
                        PathAssetLoader loader = new PathAssetLoader(GlobalConfig.context,path+"/"+temp);
                        loader.load();
                        curvePath = loader.getPath();
                        float pw = loader.getWidth();
                        float ph = loader.getHeight();
                        Matrix matrix = new Matrix();
                        matrix.postScale(1/pw,1/ph);
                        Path normalizedPath = new Path();
                        normalizedPath.addPath(curvePath,matrix);
                        curvePath = normalizedPath;
                    }
                    PathKeyframe keyframe = new PathKeyframe(curvePath,keyType);
                    keyframe.setStartTime(startTime);
                    keyframe.setEndTime(endTime);
                    keyframe.setAmount(amount);
                    keyframe.setFilterType(filterType);
                    keyframe.setPivot(center);
                    keyframe.prepare();
                    // Each filter keyframe adds its own FilterMaterial child spanning the same
                    // window. When several share a filter type, findFilterMaterial always returns
                    // the first of them.
                    if(filterType != null){
                        Material filter = new FilterMaterial(filterType);
                        filter.setStartTime(startTime);
                        filter.setEndTime(endTime);
                        addMaterial(filter);
                    }
                    addKeyframe(keyframe);
                }
            }
            this.setAnimationType(type);
            // onSetEndTime runs here, but it rescales only when a parent is already set.
            this.setEndTime(duration);
            this.setMirroredRepeat(mirrored);
        }catch (Exception e){
            e.printStackTrace();
        }
        return this;
    }

    public void acceptActionDirect(MaterialVisitor acceptor){
        super.acceptAction(acceptor);
    }

    /**
     * Scale is the new duration divided by baseDuration. With a base of 1000 and a new duration of
     * 1500 the factor is 1.5: every keyframe time is multiplied by 1.5, and a child at 200–600
     * moves to 300–900. baseDuration then becomes 1500, so the next call scales from the current
     * length and not from the length in the config.
     */
    protected void rescaleToDuration(){
        if(baseDuration == 0)
            return;
        long duration = this.getDuration();
        double scale = (double) duration /baseDuration;
        baseDuration = duration;

        List tempKeys = new ArrayList();
        tempKeys.addAll(xKeys);
        tempKeys.addAll(yKeys);
        tempKeys.addAll(rotateKeys);
        tempKeys.addAll(scaleKeys);
        tempKeys.addAll(alphaKeys);
        tempKeys.addAll(filterMixKeys);
        tempKeys.addAll(filterTimeKeys);

        for(Object key : tempKeys){
            ((PathKeyframe)key).scaleTime((float) scale);
        }

        for(int i =0;i<getMaterialSize();i++){
            Material material = getMaterial(i);
            // The duration is read before setStartTime, because moving the start changes what
            // getDuration returns.
            long duration1 = material.getDuration();
            material.setStartTime((long) (material.getStartTime()*scale));
            material.setEndTime(material.getStartTime() + (long)(duration1 * scale));
        }
    }

    /**
     * Also deletes every child, including the FilterMaterials that loadConfig adds, by removing
     * index 0 until none are left.
     */
    public void clearKeys(){
        xKeys.clear();
        yKeys.clear();
        rotateKeys.clear();
        scaleKeys.clear();
        alphaKeys.clear();
        filterMixKeys.clear();
        filterTimeKeys.clear();
        while (getMaterialSize() > 0){
            delMaterial(0);
        }
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    @Override
    protected Material instanceCloneMaterial() {
        return new AnimationMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new AnimationMaterialMeo();
    }

    public AnimationApplier getApplier() {
        return applier;
    }

    /**
     * Fits this animation inside the main material of the given material. An IN animation moves to
     * the main material's start and an OUT animation to its end. Each is then cut short so it ends
     * before the first sibling animation starts (IN) or starts after the last sibling ends (OUT).
     * A FREE animation is clipped between its siblings. Any result shorter than 100 removes the
     * animation from the main material.
     */
    protected void adjustTiming(Material mainMaterial){

        Material parent = mainMaterial.getMainMaterial();
        if(animationType == AnimationType.IN){
            move(parent.getStartTime() - getStartTime());
        }
        if(animationType == AnimationType.OUT){
            move(parent.getEndTime() - getEndTime());
        }
        // The main material's duration caps the gap, so with no sibling animations an IN or OUT
        // animation can last at most the whole main material.
        long min0 = parent.getDuration();
        if(animationType == AnimationType.IN){
            long min = min0;
            for(int i =0;i<parent.getMaterialSize();i++){
                Material child = parent.getMaterial(i);
                if(child instanceof AnimationMaterial){
                    if(child == this){
                        continue;
                    }
                    if((child.getStartTime()-parent.getStartTime()) < min){
                        min = child.getStartTime()-parent.getStartTime();
                    }

                }
            }
            // Example: main material 0–5000, this IN animation 0–1000, a sibling starting at 600,
            // so min is 600 and the end is cut to 600; a sibling starting at 50 would remove this
            // animation.
            if(min < 100){
                parent.delMaterial(this);
            }else if(getDuration() > min){
                setEndTime(getStartTime() + min);
            }
        }
        if(animationType == AnimationType.OUT){
            long min = min0;
            for(int i =0;i<parent.getMaterialSize();i++){
                Material child = parent.getMaterial(i);
                if(child instanceof AnimationMaterial){
                    if(child == this){
                        continue;
                    }
                    // The gap is measured from the sibling's end to the main material's end, so a
                    // sibling ending at 4700 in a 0–5000 parent gives 300.
                    if((parent.getEndTime() - child.getEndTime()) < min){
                        min = parent.getEndTime() - child.getEndTime();
                    }
                }
            }
            if(min<100){
                parent.delMaterial(this);
            }else if(getDuration() > min){
                setStartTime(getEndTime() - min);
            }
        }
        if(animationType == AnimationType.FREE){
            List<AnimationMaterial> animations = new ArrayList<>();
            for(int i =0;i<parent.getMaterialSize();i++){
                Material child = parent.getMaterial(i);
                if(child instanceof AnimationMaterial){
                    if(child == this){
                        continue;
                    }
                    animations.add((AnimationMaterial) child);
                }
            }
            long start = getStartTime();
            long end = getEndTime();
            if(end > parent.getEndTime())
                end = parent.getEndTime();
            for(AnimationMaterial animation: animations){
                // A FREE animation whose start falls inside any sibling animation is removed at
                // once.
                if(animation.contains(start) && animation != this){
                    parent.delMaterial(this);
                    return;
                }
            }
            for(AnimationMaterial animation: animations){
                if(animation.contains(end) && animation != this){
                    // The end is pulled back to just before an overlapping sibling: a window of
                    // 1000–3000 with a sibling at 2500–4000 becomes 1000–2499.
                    end = animation.getStartTime() - 1;
                }
            }
            // The clipped window is kept only if it is at least 100 long and does not pass the
            // main material's end; otherwise the animation is removed.
            if(end > start && (end-start)>=100 && end<= parent.getEndTime()){
                setStartTime(start);
                setEndTime(end);
            }else{
                parent.delMaterial(this);
            }
        }
    }

    /**
     * Undoes what appliers may have written to the material: its crop matrix, the pip frame of a
     * PipWrapperMaterial found under it, the alpha styles of ShapeDecor and MaskDecor, and the
     * scale of its main TextureMaterial. Each part is looked up by sending an ActionFinder through
     * acceptAction and is skipped when nothing is found.
     */
    public void resetTransform(Material material){
        Transform transform = material.getTransform();
        if(transform!=null){
            transform.getCropMatrix().reset();
        }
        ActionFinder finder = new ActionFinder(PipWrapperMaterial.class,material);
        material.acceptAction(finder);
        PipWrapperMaterial pipWrapperMaterial = (PipWrapperMaterial) finder.getFoundMaterial();
        if(pipWrapperMaterial !=null){
            pipWrapperMaterial.getPipFrame().reset();
        }
        //Decor alpha
        {
            finder = new ActionFinder(ShapeDecor.class,material);
            material.acceptAction(finder);
            ShapeDecor shapeDecor = (ShapeDecor) finder.getFoundMaterial();
            if(shapeDecor != null){
                shapeDecor.getAlphaStyle().reset();
            }

            //Mask alpha
            finder = new ActionFinder(MaskDecor.class,material);
            material.acceptAction(finder);
            MaskDecor maskDecor = (MaskDecor) finder.getFoundMaterial();
            if(maskDecor != null){
                maskDecor.getAlphaStyle().reset();
            }

            //Material alpha
            if(material.getMainMaterial() instanceof TextureMaterial){
                ScaleValue scaleValue = ((TextureMaterial)material.getMainMaterial()).getScale();
                scaleValue.reset();
            }
        }
        material.getMainMaterial();
    }

    public void setAnimationType(AnimationType type){
        this.animationType = type;
    }

    public void setMirroredRepeat(boolean mirrored){
        mirroredRepeat = mirrored;
    }

    public void setApplier(AnimationApplier applier) {
        this.applier = applier;
    }

    public AnimationMaterial(){

    }

    @Override
    protected void onAcceptAction(MaterialVisitor acceptor) {
        acceptor.onAnimationMaterial(this);
    }

    /**
     * The clone reloads from the same asset path and type instead of copying keyframes, so cloning
     * an animation that was never configured copies no keyframes.
     */
    @Override
    protected void onClone(Material newMaterial) {

        if(newMaterial instanceof AnimationMaterial){

            AnimationMaterial newAniMaterial = (AnimationMaterial)newMaterial;

            if(animatePath != null && animationType != null){

                newAniMaterial.loadConfig(animationType, animatePath);
            }
        }

        super.onClone(newMaterial);
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo meo) {
        super.onCreateMemento(meo);

        // Only the path and type are stored, because restore rebuilds the keyframes from the
        // assets.
        if(meo instanceof AnimationMaterialMeo){

            AnimationMaterialMeo animationMeo = (AnimationMaterialMeo)meo;
            animationMeo.setAnimatePath(animatePath);
            animationMeo.setAnimationType(animationType);
        }
    }

    @Override
    protected void onIniMaterial() {
        xKeys = new ArrayList();
        yKeys = new ArrayList();
        rotateKeys = new ArrayList();
        scaleKeys = new ArrayList();
        alphaKeys = new ArrayList();
        filterMixKeys = new ArrayList();
        filterTimeKeys = new ArrayList();
    }

    /**
     * Called for the parent this animation observes, which setParent registered.
     */
    @Override
    public void onMaterialUpdated(Material material, MaterialChange change) {
        if(change == MaterialChange.PARENT_CHANGE){
            resetTransform(material);
        }
        if(change == MaterialChange.TIMING_CHANGE){
           adjustTiming(material);
        }
        // When this animation is no longer one of the material's children, it resets the
        // transforms it left behind and stops observing the material.
        if(change == MaterialChange.MATERIALS_COUNT_CHANGE){
            boolean found = false;
            for(int i=0;i<material.getMaterialSize();i++){
                if(material.getMaterial(i) == this){
                    found = true;
                    break;
                }
            }
            if(!found){
                resetTransform(material);
                material.delObserver(this);
            }
        }

    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo meo) {
        if(meo instanceof AnimationMaterialMeo){
            AnimationMaterialMeo animationMeo = (AnimationMaterialMeo)meo;
            // Keyframes are reloaded only when not already configured. baseDuration is then the
            // config's Duration, taken before the stored timing is restored, so the rescale that
            // follows stretches keyframes from the config length to the restored length.
            if(animatePath == null || animationType == null) {
                loadConfig(animationMeo.getAnimationType(), animationMeo.getAnimatePath());
                baseDuration = getDuration();
            }
        }

        super.onRestoreFromMemento(meo);
        rescaleToDuration();
    }

    @Override
    protected void onSetEndTime(long endTime) {
        super.onSetEndTime(endTime);
        // Timing set while detached, as in loadConfig, does not rescale.
        if(getParent() != null)
            rescaleToDuration();
    }


    @Override
    protected void onSetStartTime(long startTime) {
        super.onSetStartTime(startTime);
        if(getParent() != null)
            rescaleToDuration();
    }

    @Override
    protected void onUpdatePlayTime(PlayOptions playTime) {

        // Nothing is evaluated while detached, and the applier is not yet created.
        if(getParent() == null)
            return;
        if(applier == null){
            // The choice looks at the grandparent only once, the first time; re-parenting later
            // keeps the same applier.
            if(mirroredRepeat && (getParent().getParent() instanceof VideoLayerMaterial)){
                setApplier(new PathKeyframeHandler(this));
            }else{
                setApplier(new DirectKeyframeHandler(this));
            }
        }
        // Offsets are relative to this animation's start: play time 2300 with a start of 2000
        // evaluates keyframes at 300.
        long offset = playTime.getPlayTime()-getStartTime();
        applyKeys(xKeys,offset,PathKeyframe.KeyframeType.X);
        applyKeys(yKeys,offset,PathKeyframe.KeyframeType.Y);
        applyKeys(rotateKeys,offset,PathKeyframe.KeyframeType.ROTATE);
        applyKeys(scaleKeys,offset,PathKeyframe.KeyframeType.SCALE);
        applyKeys(alphaKeys,offset,PathKeyframe.KeyframeType.ALPHA);
        applyKeys(filterMixKeys,offset,PathKeyframe.KeyframeType.FILTER_MIX);
        applyKeys(filterTimeKeys,offset,PathKeyframe.KeyframeType.FILTER_TIME);
    }

    @Override
    protected void setParent(Material parent) {
        super.setParent(parent);
        if(parent == null)
            return;
        // Only a configured animation, one with a type set, observes its new parent and fits its
        // timing. baseDuration is taken after adjustTiming, so later resizing scales from the
        // fitted length.
        if(animationType != null){
            parent.addObserver(this);
            adjustTiming(parent);
            baseDuration = getDuration();
        }

    }

    @Override
    public void updatePlayTime(PlayOptions playOptions) {
        super.updatePlayTime(playOptions);
        Material parent = getParent();
        if(parent == null)
            return;
        // In FRAME mode, when no animation child of the parent covers the play time, only the last
        // animation child in order resets the node face, so the reset runs once per frame and not
        // once per animation.
        if(playOptions.getMode() == PlayOptions.PlayMode.FRAME){
            boolean shouldReset = false;
            Material last = null;
            for(int i=0;i<parent.getMaterialSize();i++){
                Material child = parent.getMaterial(i);
                if(child instanceof AnimationMaterial){
                    // Once one animation covers the play time, later children are no longer
                    // tested, but last still moves to the final animation child.
                    if(!shouldReset)
                        shouldReset = child.contains(playOptions.getPlayTime());
                    last = child;
                }
            }
            if(!shouldReset){
                if(last == this){
                    resetTransform(parent.getNodeFace());
                }
            }
        }
    }
}
