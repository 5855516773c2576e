/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package mobi.alriro.myscreenrecorder.activity;

public abstract class BaseRecorderPageE {
}
