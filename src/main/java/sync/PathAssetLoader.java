package sync;

import android.content.Context;
import android.graphics.Path;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import svg.SvgPathParser;

/**
 * Reads a curve from an SVG asset: the paths of its path elements, joined, and the drawing's size
 * from its width and height (or its viewBox).
 */
public class PathAssetLoader {

    private static final Pattern PATH_DATA = Pattern.compile("<path[^>]*?\\sd=\"([^\"]*)\"");
    private static final Pattern VIEW_BOX = Pattern.compile("viewBox=\"\\s*[-\\d.]+[\\s,]+[-\\d.]+[\\s,]+([\\d.]+)[\\s,]+([\\d.]+)");

    private final Context context;
    private final String assetPath;
    private final Path path = new Path();
    private float width;
    private float height;

    public PathAssetLoader(Context context, String assetPath) {
        this.context = context;
        this.assetPath = assetPath;
    }

    /**
     * Leaves an empty path of size 0 when the asset cannot be read.
     */
    public void load() {
        StringBuilder svg = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetPath)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                svg.append(line).append('\n');
            }
            String text = svg.toString();
            width = size(text, "width");
            height = size(text, "height");
            Matcher box = VIEW_BOX.matcher(text);
            if ((width <= 0 || height <= 0) && box.find()) {
                width = Float.parseFloat(box.group(1));
                height = Float.parseFloat(box.group(2));
            }
            Matcher data = PATH_DATA.matcher(text);
            SvgPathParser parser = new SvgPathParser();
            while (data.find()) {
                path.addPath(parser.parsePath(data.group(1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The number in the svg element's attribute, 0 when it has none.
     */
    private static float size(String svg, String attribute) {
        Matcher m = Pattern.compile("<svg[^>]*?\\s" + attribute + "=\"([\\d.]+)").matcher(svg);
        return m.find() ? Float.parseFloat(m.group(1)) : 0;
    }

    public Path getPath() {
        return path;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
