package material;

/**
 * An animated effect laid over the whole video: the timeline lists the root's children whose main
 * material is one among its effects.
 */
public interface EffectMaterial {
}
