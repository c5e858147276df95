package com.norroria.flydatabase;

/**
 * <p>
 * Holds the group action names used by the database layer
 * <p>
 */
public final class DatabaseConstants {

    /**
     * The getters are static, so INSTANCE is never needed to read a value. The private constructor
     * keeps INSTANCE the only instance of this class.
     */
    public static final DatabaseConstants INSTANCE = new DatabaseConstants();

    private DatabaseConstants() {
    }

    /**
     * Create group
     */
    private static final String CREATE_GROUP = "com.contus.create.group";
    /**
     * Create group info update
     */
    private static final String CREATE_GROUP_INFO_UPDATE = "com.contus.create.group.info.update";
    /**
     * Create group add participant
     */
    private static final String GROUP_ADD_PARTICIPANT = "com.contus.group.add.participants";

    public static final String getCREATE_GROUP() {
        return CREATE_GROUP;
    }

    public static final String getCREATE_GROUP_INFO_UPDATE() {
        return CREATE_GROUP_INFO_UPDATE;
    }

    public static final String getGROUP_ADD_PARTICIPANT() {
        return GROUP_ADD_PARTICIPANT;
    }

}
