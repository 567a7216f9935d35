/*
 * Single-character codes for the four kinds of user account.
 */
package constant;

public class UserTypes {

    public static final char Individual='I';
    public static final char Coach='H';
    public static final char Corporate='C';
    public static final char Educational='E';
    
}
