/*
 * Parses SVG path data with a cursor over the string. parsePath takes a command letter, or repeats
 * the last command when numbers follow without one. runCommand then reads that command's numbers
 * through number() and flag() and appends the segment to the Path. The fields carry state between
 * commands: the current point, the subpath start for close, the last curve control point and the
 * last command for the smooth forms. parsePath resets all of it, so one parser can read several
 * strings in turn but not two at once.
 */
package svg;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.text.ParseException;

/**
 * Reads the "d" attribute of an SVG path into a Path: moves, lines, horizontal and vertical
 * lines, cubic and quadratic curves (with their smooth forms), elliptical arcs and close, in
 * absolute and relative form.
 */
public class SvgPathParser {
    private String data;
    private int pos;
    private float x;
    private float y;
    private float startX;
    private float startY;
    private final PointF control = new PointF();
    private char lastCommand;

    public Path parsePath(String d) throws ParseException {
        data = d;
        pos = 0;
        x = y = startX = startY = 0;
        lastCommand = 0;
        Path path = new Path();
        char command = 0;
        skipSeparators();
        // Example: "M0 0 10 10" runs moveTo(0,0) and then, with no letter before "10 10",
        // lineTo(10,10). Extra pairs after a move are lines, and a lowercase m becomes a relative
        // l in the same way.
        while (pos < data.length()) {
            char c = data.charAt(pos);
            if (Character.isLetter(c)) {
                command = c;
                pos++;
            } else if (command == 0) {
                throw new ParseException("path data starts without a command", pos);
            } else if (command == 'M') {
                command = 'L';
            } else if (command == 'm') {
                command = 'l';
            }
            runCommand(path, command);
            skipSeparators();
        }
        return path;
    }

    private void runCommand(Path path, char command) throws ParseException {
        boolean rel = Character.isLowerCase(command);
        // A relative segment adds its numbers to the current point as it was before any were read,
        // so its control points and end share one origin.
        float ox = rel ? x : 0;
        float oy = rel ? y : 0;
        char lastUpper = Character.toUpperCase(lastCommand);
        switch (Character.toUpperCase(command)) {
            case 'M':
                x = ox + number();
                y = oy + number();
                path.moveTo(x, y);
                startX = x;
                startY = y;
                break;
            case 'L':
                x = ox + number();
                y = oy + number();
                path.lineTo(x, y);
                break;
            case 'H':
                x = ox + number();
                path.lineTo(x, y);
                break;
            case 'V':
                y = oy + number();
                path.lineTo(x, y);
                break;
            case 'C': {
                float x1 = ox + number(), y1 = oy + number(), x2 = ox + number(), y2 = oy + number();
                x = ox + number();
                y = oy + number();
                path.cubicTo(x1, y1, x2, y2, x, y);
                control.set(x2, y2);
                break;
            }
            case 'S': {
                // The first control point mirrors the last one of a previous curve.
                float x1 = lastUpper == 'C' || lastUpper == 'S' ? 2 * x - control.x : x;
                float y1 = lastUpper == 'C' || lastUpper == 'S' ? 2 * y - control.y : y;
                // After C 0 0 8 2 10 0, the mirrored point above is 2*(10,0)-(8,2) = (12,-2);
                // after any other command it is the current point.
                float x2 = ox + number(), y2 = oy + number();
                x = ox + number();
                y = oy + number();
                path.cubicTo(x1, y1, x2, y2, x, y);
                control.set(x2, y2);
                break;
            }
            case 'Q': {
                float x1 = ox + number(), y1 = oy + number();
                x = ox + number();
                y = oy + number();
                path.quadTo(x1, y1, x, y);
                control.set(x1, y1);
                break;
            }
            case 'T': {
                // The mirrored point itself is stored, so a chain of T commands keeps reflecting.
                float x1 = lastUpper == 'Q' || lastUpper == 'T' ? 2 * x - control.x : x;
                float y1 = lastUpper == 'Q' || lastUpper == 'T' ? 2 * y - control.y : y;
                x = ox + number();
                y = oy + number();
                path.quadTo(x1, y1, x, y);
                control.set(x1, y1);
                break;
            }
            case 'A': {
                // Negative radii count by their size; only the end point is relative.
                float rx = Math.abs(number()), ry = Math.abs(number()), rotation = number();
                boolean largeArc = flag(), sweep = flag();
                float x2 = ox + number(), y2 = oy + number();
                arcTo(path, x, y, x2, y2, rx, ry, rotation, largeArc, sweep);
                x = x2;
                y = y2;
                break;
            }
            case 'Z':
                path.close();
                // A relative command after close counts from the start of the subpath.
                x = startX;
                y = startY;
                break;
            default:
                throw new ParseException("unknown path command " + command, pos);
        }
        lastCommand = command;
    }

    /**
     * The SVG arc from its end points (as the SVG specification converts it to a centre), drawn
     * on an unrotated oval and turned about the centre afterwards.
     */
    private static void arcTo(Path path, float x1, float y1, float x2, float y2, float rx, float ry,
                              float rotation, boolean largeArc, boolean sweep) {
        // With a zero radius or no distance to cover, no ellipse can be fitted, so a straight line
        // stands in.
        if (rx == 0 || ry == 0 || (x1 == x2 && y1 == y2)) {
            path.lineTo(x2, y2);
            return;
        }
        double phi = Math.toRadians(rotation);
        double cos = Math.cos(phi), sin = Math.sin(phi);
        double dx = (x1 - x2) / 2.0, dy = (y1 - y2) / 2.0;
        double x1p = cos * dx + sin * dy, y1p = -sin * dx + cos * dy;
        double lambda = (x1p * x1p) / (rx * rx) + (y1p * y1p) / (ry * ry);
        // Radii too short to span the chord give lambda above 1 and are scaled by its root. For
        // example, rx=ry=1 from (0,0) to (4,0) gives lambda 4 and radii 2.
        if (lambda > 1) {
            rx *= Math.sqrt(lambda);
            ry *= Math.sqrt(lambda);
        }
        double num = rx * rx * ry * ry - rx * rx * y1p * y1p - ry * ry * x1p * x1p;
        double den = rx * rx * y1p * y1p + ry * ry * x1p * x1p;
        // The sign picks which of the two possible centres is used: one when the flags are equal,
        // the other when they differ. max(0, …) keeps rounding from taking the root of a tiny
        // negative.
        double coef = Math.sqrt(Math.max(0, num / den)) * (largeArc == sweep ? -1 : 1);
        double cxp = coef * rx * y1p / ry, cyp = -coef * ry * x1p / rx;
        double cx = cos * cxp - sin * cyp + (x1 + x2) / 2.0;
        double cy = sin * cxp + cos * cyp + (y1 + y2) / 2.0;
        double start = angle(1, 0, (x1p - cxp) / rx, (y1p - cyp) / ry);
        double extent = angle((x1p - cxp) / rx, (y1p - cyp) / ry, (-x1p - cxp) / rx, (-y1p - cyp) / ry);
        // Sweep needs a positive extent and no sweep a negative one, so a disagreeing sign is
        // moved by a full turn.
        if (!sweep && extent > 0) {
            extent -= 360;
        } else if (sweep && extent < 0) {
            extent += 360;
        }
        android.graphics.Matrix turn = new android.graphics.Matrix();
        // The whole path is turned by -rotation about the centre, and the arc is added on the
        // upright oval. Turning back by rotation returns the earlier segments and tilts the arc.
        turn.setRotate(-rotation, (float) cx, (float) cy);
        path.transform(turn);
        path.arcTo(new RectF((float) (cx - rx), (float) (cy - ry), (float) (cx + rx), (float) (cy + ry)),
                (float) start, (float) extent, false);
        turn.setRotate(rotation, (float) cx, (float) cy);
        path.transform(turn);
        path.lineTo(x2, y2);
    }

    private static double angle(double ux, double uy, double vx, double vy) {
        // Gives the signed angle in degrees from u to v, using their cross and dot products;
        // u=(1,0), v=(0,1) gives 90.
        return Math.toDegrees(Math.atan2(ux * vy - uy * vx, ux * vx + uy * vy));
    }

    private void skipSeparators() {
        while (pos < data.length() && (Character.isWhitespace(data.charAt(pos)) || data.charAt(pos) == ',')) {
            pos++;
        }
    }

    private boolean flag() throws ParseException {
        skipSeparators();
        // A flag is one character, so packed flags such as "01" read as two.
        if (pos >= data.length() || (data.charAt(pos) != '0' && data.charAt(pos) != '1')) {
            throw new ParseException("arc flag expected", pos);
        }
        return data.charAt(pos++) == '1';
    }

    private float number() throws ParseException {
        skipSeparators();
        int start = pos;
        if (pos < data.length() && (data.charAt(pos) == '-' || data.charAt(pos) == '+')) {
            pos++;
        }
        boolean dot = false;
        while (pos < data.length()) {
            char c = data.charAt(pos);
            if (Character.isDigit(c)) {
                pos++;
            } else if (c == '.' && !dot) {
                dot = true;
                pos++;
            } else if ((c == 'e' || c == 'E') && pos > start) {
                pos++;
                if (pos < data.length() && (data.charAt(pos) == '-' || data.charAt(pos) == '+')) {
                    pos++;
                }
            } else {
                break;
            }
        }
        // Nothing taken means a letter or the end stood where a number belongs; a bad exponent
        // instead fails in parseFloat.
        if (start == pos) {
            throw new ParseException("number expected", pos);
        }
        try {
            return Float.parseFloat(data.substring(start, pos));
        } catch (NumberFormatException e) {
            throw new ParseException("bad number " + data.substring(start, pos), start);
        }
    }
}
