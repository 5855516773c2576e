/*
 * Abstract image-resource base that adds nothing to WBImageRes.
 */
package app.image.base;

import mobi.alriro.lib.resource.WBImageRes;

public abstract class BaseImageRes extends WBImageRes {
}
