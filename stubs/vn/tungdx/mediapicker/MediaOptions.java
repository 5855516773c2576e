// Stands in for the media-picker library's MediaOptions (not served by a registry): the picker
// settings object MediaPickerAdapter keeps. The adapter reads none of its settings.
package vn.tungdx.mediapicker;

public class MediaOptions {
}
