/**
 * Pending screen transition. Each action is {from state, from argument, to state, to argument};
 * only the latest one queued is kept, so a screen that queues the same action every frame still
 * changes state once.
 */
public class ActionQueue {
    /** The from state of the action being run, 0 when none runs. */
    public static int currentAction;
    private static int[] pending;

    public static void add(int from, int fromArg, int to, int toArg) {
        pending = new int[]{from, fromArg, to, toArg};
    }

    /**
     * Runs the pending action, if any. It is taken off the queue first, so a screen entered by it
     * may queue the next one, and a call made while it runs finds nothing to do.
     */
    public static void process() {
        int[] action = pending;
        if (action == null) {
            return;
        }
        pending = null;
        currentAction = action[0];
        GameCore.changeState(action[0], action[1], action[2], action[3]);
        currentAction = 0;
    }

    public static void clear() {
        pending = null;
    }
}
