package obp2.language.explicit.model;

import java.util.Map;

/**
 * The program model of the explicit language.
 */
public class ExplicitProgram {
    public Map<String, Integer> variables; // variable name -> index
    public int[] initial; // initial values
    public int[][] states;
    public int[][] fanout;  // outgoing edges for each state

    /**
     * Returns the stored row itself, not a copy; an out-of-range stateID throws.
     */
    public int[] getFireableTransitions(int stateID) {
        return fanout[stateID];
    }
}
