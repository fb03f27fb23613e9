package au.com.ixmelix.android.triathlon.free.domain;

/**
 * A program is either ACTIVE or SUSPENDED, with no other state.
 */
public enum TrainingProgramStatus {

    /**
     * The user has activated the program.
     */
    ACTIVE,

    /**
     * The user has stopped the training program.
     */
    SUSPENDED

}
