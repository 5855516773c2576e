package biz.renvania.ffplayerlibx.materials.base;

/**
 * What changed on a material, as told to its {@link MaterialObserver}s.
 */
public enum MaterialChange {
    CHILD_COUNT_CHANGE,
    MATERIALS_COUNT_CHANGE,
    CLONE_MATERIAL,
    MEDIA_PART_CHANGE,
    PARENT_CHANGE,
    RELEASE_MATERIAL,
    SHAPE_CHANGE,
    SPLIT_MATERIAL,
    TIMING_CHANGE,
    TRANSFORM_CHANGE
}
