/*
 * Single-character codes naming the states an invitation or join request can be in.
 */
package constant;

public class InviteStatus {

    public static final char RequestToJoin='P';
    public static final char InviteByManager='I';
    public static final char Accepted='A';
    public static final char Blocked='B';
    public static final char CancelledByPlayer='R';
    public static final char CancelledByManager='C';

}
