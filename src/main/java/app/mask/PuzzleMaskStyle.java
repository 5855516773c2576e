/*
 * Draws a puzzle mask from an SVG asset. It reads the d attribute of the first path element in the
 * asset at svgPath and parses it into a Path. It then centers and scales that path on lineCenter,
 * rotates it by angle, intersects it with the interior rectangle and fills the result. svgPath,
 * the SVG size and scale come from a memento, copy or setScale. prepare fits the scale once and
 * loads the SVG data lazily.
 */
package app.mask;

import android.content.res.AssetManager;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.player.GlobalConfig;

import svg.SvgPathParser;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.BaseMaskStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.PuzzleMaskStyleMeo;

import java.io.InputStream;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 拼图遮罩实现类
 */

public class PuzzleMaskStyle extends MaskStyle {


    /**
     * Asset path of the SVG. svgData holds the parsed d string, stays null until loaded and is
     * cleared on restore.
     */
    private String svgPath; //本地存放地址
    private String svgData;

    /**
     * A scale of exactly 1,1 is what prepare treats as not yet fitted.
     */
    private float scaleX = 1;
    private float scaleY = 1;
    private float lineWidth;
    private float svgWidth,svgHeight;
    /**
     * Cleared by the first prepare. restoreFromMemento does not set it again.
     */
    private boolean needsScale = true;
    private Paint pathPaint;
    private Matrix matrix;

    private BlurMaskFilter blurFilter;

    public PuzzleMaskStyle() {
        super();
        initPaint();
    }

    private void loadSvgPath() {
        AssetManager assetManager = GlobalConfig.context.getAssets();
        // On any failure svgData stays null, drawContent draws nothing, and the next prepare tries
        // again.
        try (InputStream inputStream = assetManager.open(svgPath)) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(inputStream);
            // Only the first path element's d attribute is used.
            svgData = doc.getDocumentElement().getElementsByTagName("path").item(0)
                    .getAttributes().getNamedItem("d").getNodeValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void initPaint() {
        lineWidth = 1000f;
        matrix = new Matrix();
        pathPaint = new Paint();
        pathPaint.setAlpha(0);

        pathPaint.setMaskFilter(blurFilter);
        pathPaint.setColor(Color.BLACK);
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStrokeWidth(100f);
        pathPaint.setAntiAlias(true);
        pathPaint.setFilterBitmap(true);
    }


    @Override
    public Object clone() {
        return copy();
    }

    @Override
    protected BaseMaskStyleMeo newMemento() {
        PuzzleMaskStyleMeo memento = new PuzzleMaskStyleMeo();
        memento.setLineWidth(lineWidth);
        memento.setSvgWidth(svgWidth);
        memento.setSvgHeight(svgHeight);
        memento.setSvgPath(svgPath);
        memento.setScaleDx(scaleX);
        memento.setScaleDy(scaleY);
        return memento;
    }

    @Override
    protected void applyRadius(float radius) {
        // The radius is scaled by 170 rather than the 1000 used by the linear and mirror styles.
        if(radius>0)blurFilter = new BlurMaskFilter(radius*170, BlurMaskFilter.Blur.NORMAL);
        else blurFilter = null;
    }

    @Override
    protected void prepare(PlayOptions playOptions) {

        if(needsScale){
            // Fits the shape to the interior. For a 1080x1920 interior and a 200x100 SVG the
            // factor is 1080/200 = 5.4.
            if(scaleX == 1&&scaleY == 1){
                float min = Math.min(lastHeight, lastWidth);
                float max = Math.max(svgHeight, svgWidth);
                float dxy = min/max;
                scaleX *= dxy;
                scaleY *= dxy;
            }
            needsScale = false;
        }

        if(svgData==null){
            loadSvgPath();
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if(svgData==null)return;
        matrix.reset();
        matrix.setRotate(angle, lineCenter.x, lineCenter.y);
        float[] pointsD = new float[2];
        // A rotation about lineCenter leaves lineCenter fixed, so pointsD equals lineCenter.
        matrix.mapPoints(pointsD,new float[]{lineCenter.x,lineCenter.y});

        pathPaint.setMaskFilter(blurFilter);
        // The path string is parsed again on every redraw. A parse error skips drawing.
        SvgPathParser parser = new SvgPathParser();
        Path parse = null;
        try {
            parse = parser.parsePath(svgData);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        RectF rectF = new RectF(0, 0, lastWidth, lastHeight);
        Path container = new Path();
        container.addRect(rectF,Path.Direction.CCW);
        Matrix mm = new Matrix();
        // Translating by (2c - size)/2 = c - size/2 centers the SVG box on the point. With c 540
        // and width 200 the shift is 440. Scaling about the same point keeps the shape centered.
        mm.postTranslate((pointsD[0]*2-svgWidth)/2,(pointsD[1]*2-svgHeight)/2);
        mm.postScale(scaleX,scaleY,pointsD[0],pointsD[1]);
        parse.transform(mm);
        // The rotation is applied last, after centering and scaling.
        parse.transform(matrix);

        // Clips the shape to the interior before filling.
        container.op(parse, Path.Op.INTERSECT);

        canvas.drawPath(container,pathPaint);
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);
        if(!(memento instanceof PuzzleMaskStyleMeo))return;
        PuzzleMaskStyleMeo meo = (PuzzleMaskStyleMeo) memento;

        lineWidth = meo.getLineWidth();
        svgWidth = meo.getSvgWidth();
        svgHeight = meo.getSvgHeight();
        svgPath = meo.getSvgPath();
        // Cleared so the next prepare loads the data for the restored svgPath.
        svgData = null;

        // A zero scale in the memento counts as absent and keeps the current value.
        if(meo.getScaleDx()!=0){
            scaleX = meo.getScaleDx();
        }
        if(meo.getScaleDy()!=0){
            scaleY = meo.getScaleDy();
        }

    }

    @Override
    public PuzzleMaskStyle copy() {
        // svgData is not copied, so the copy loads it on its first prepare. A copied scale other
        // than 1,1 also skips refitting.
        PuzzleMaskStyle puzzleMaskStyle = new PuzzleMaskStyle();
        puzzleMaskStyle.lineWidth = lineWidth;
        puzzleMaskStyle.svgWidth = svgWidth;
        puzzleMaskStyle.svgHeight = svgHeight;
        puzzleMaskStyle.svgPath = svgPath;
        puzzleMaskStyle.scaleX = scaleX;
        puzzleMaskStyle.scaleY = scaleY;
        return puzzleMaskStyle;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * Setting 1,1 before the first prepare lets prepare fit the scale.
     */
    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        markDirty();
    }




}
