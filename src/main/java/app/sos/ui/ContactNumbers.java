/*
 * Holds the ten key strings contactNum_1 through contactNum_10, in order, in one shared static
 * array.
 */
package app.sos.ui;

public final class ContactNumbers {
    public static final String[] contactNumbers = {"contactNum_1", "contactNum_2", "contactNum_3", "contactNum_4", "contactNum_5", "contactNum_6", "contactNum_7", "contactNum_8", "contactNum_9", "contactNum_10"};
}
