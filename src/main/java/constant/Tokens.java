/*
 * Holds an upload token string in a public, mutable static field.
 */
package constant;

public class Tokens {

    public static String UPLOAD_TOKEN="YOUR_UPLOAD_TOKEN";

}
