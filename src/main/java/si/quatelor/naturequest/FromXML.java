package si.quatelor.naturequest;

/**
 * Marks a method that is called from a layout's android:onClick, not from Java.
 */
public @interface FromXML {
}
