/*
 * Multiplier that scaleBy applies to values; it starts at 1, and reset restores 1.
 */
package animation;

public class ScaleValue {

    private float scale = 1;

    public float scaleBy(float value){
        return value* scale;
    }

    public void reset(){
        this.scale = 1;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
