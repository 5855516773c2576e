/*
 * Stores the spot's centre and radius and pushes them as shader uniforms into a SpotFilter. That
 * filter is created on the first getFilter call and reused after that. The values are also saved
 * in a SpotlightFilterPartMemento. setSpot and restoreFromMemento update a live filter at once;
 * before getFilter is called, the values simply wait in the fields. The aspect uniform is the
 * project's video scale, or 1 when there is no project or the scale is not positive.
 */
package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.SpotlightFilterPartMemento;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * A spotlight: the picture stays lit in a circle (centre and radius as fractions of the frame)
 * and darkens outside it. The project's aspect ratio keeps the circle round.
 */
public class SpotlightFilterPart extends FilterPart {

    private final VideoProject project;
    /**
     * By default the spot sits at the centre with a radius of a quarter of the frame height.
     */
    private float centerX = 0.5f, centerY = 0.5f, radius = 0.25f;
    private SpotFilter filter;

    public SpotlightFilterPart(GPUFilterType type, long startTime, long duration, VideoProject project) {
        super(type, startTime, duration);
        this.project = project;
    }

    public void setSpot(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        if (filter != null)
            filter.set(this);
    }

    @Override
    public GPUImageFilter getFilter() {
        if (filter == null) {
            filter = new SpotFilter();
            filter.set(this);
        }
        return filter;
    }

    @Override
    protected FilterPart instanceCopy() {
        // The constructor takes a length rather than an end, so the copy passes endTime minus
        // startTime to get the same range.
        return new SpotlightFilterPart(filterType, startTime, endTime - startTime, project);
    }

    @Override
    protected FilterPartMemento instanceMemento() {
        SpotlightFilterPartMemento m = new SpotlightFilterPartMemento();
        m.centerX = centerX;
        m.centerY = centerY;
        m.radius = radius;
        return m;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);
        if (memento instanceof SpotlightFilterPartMemento) {
            SpotlightFilterPartMemento m = (SpotlightFilterPartMemento) memento;
            // Going through setSpot, rather than setting the fields, also refreshes the uniforms
            // of a filter that already exists.
            setSpot(m.centerX, m.centerY, m.radius);
        }
    }

    private static class SpotFilter extends GPUImageFilter {
        SpotFilter() {
            // The x offset is multiplied by aspect, so distance is measured in frame-height units
            // and the lit area stays round. Inside the radius, light is 1; beyond radius + 0.08 it
            // is 0.2; in between, smoothstep eases it. For example, radius 0.25 at distance 0.29
            // gives light 0.6.
            super(NO_FILTER_VERTEX_SHADER, buildFragment("uniform vec2 center;\nuniform float radius;\nuniform float aspect;",
                    "vec2 d = (textureCoordinate - center) * vec2(aspect, 1.0);\n"
                            + "    float light = 1.0 - 0.8 * smoothstep(radius, radius + 0.08, length(d));\n"
                            + "    result = vec4(color.rgb * light, color.a);"));
        }

        void set(SpotlightFilterPart part) {
            // Aspect is read each time set runs, so it follows the project's scale at that moment
            // and not any later change.
            float aspect = part.project != null && part.project.getVideoScale() > 0 ? part.project.getVideoScale() : 1f;
            setFloatVec2("center", part.centerX, part.centerY);
            setFloat("radius", part.radius);
            setFloat("aspect", aspect);
        }
    }
}
