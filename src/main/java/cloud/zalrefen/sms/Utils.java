/*
 * Declares Utils, an empty class with no fields or methods.
 */
package cloud.zalrefen.sms;

public class Utils {
}
