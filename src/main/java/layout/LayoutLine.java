package layout;

/**
 * A dividing line of a collage layout; layouts work on copies of their lines.
 */
public class LayoutLine implements Cloneable {

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
