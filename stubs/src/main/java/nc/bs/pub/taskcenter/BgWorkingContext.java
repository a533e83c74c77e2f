/*
 * Stand-in for the platform's BgWorkingContext, the context the task center hands to a plug-in.
 */
package nc.bs.pub.taskcenter;

public class BgWorkingContext {
}
