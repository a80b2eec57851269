/*
 * Records the outcome of an account task as a type, the id of the task that produced it, and an
 * error code. Most operations have a success type and a matching failure type. The task id matches
 * the UUID returned by the AccountManager call that scheduled the task, which lets listeners and
 * getGeneratedEvents tie events back to it. Events are Serializable because the state store
 * persists them grouped by task id.
 */
package com.pelvidor.api;

import java.io.Serializable;
import java.util.UUID;

public class AccountEvent implements Serializable {

    public enum Type implements Serializable {
        SIGNED_IN,
        SIGNED_OUT,

        SIGN_IN_FAILED,
        SIGN_OUT_FAILED,

        ACCOUNT_CREATED,
        ACCOUNT_CREATION_FAILED,

        PASSWORD_RESET_REQUESTED,
        PASSWORD_RESET_REQUEST_FAILED,

        WEEKLY_FITNESS_GOAL_CREATED,
        WEEKLY_FITNESS_GOAL_CREATION_FAILED,

        WEEKLY_FITNESS_GOAL_UPDATED,

        WEEKLY_FITNESS_GOALS_UPDATED,
        WEEKLY_FITNESS_GOALS_UPDATE_FAILED,

        WEEKLY_FITNESS_PROGRESS_UPDATED,
        LIFETIME_TOTALS_UPDATED,
        RETRIEVED_FITNESS_PROGRESS,
        RETRIEVE_FITNESS_PROGRESS_FAILED,

        BADGES_UPDATED,
        BADGES_UPDATE_FAILED,

        BADGE_AWARDS_UPDATED,
        BADGE_AWARDS_UPDATE_FAILED,

        PERFORMED_CARDIO_WORKOUT_CREATED,
        CREATE_PERFORMED_CARDIO_WORKOUT_FAILED,

        PERFORMED_STRENGTH_WORKOUT_CREATED,
        CREATE_PERFORMED_STRENGTH_WORKOUT_FAILED,

        PERFORMED_WORKOUTS_UPDATED,
        PERFORMED_WORKOUTS_UPDATE_FAILED,

        POINT_AWARDS_UPDATED,
        POINT_AWARDS_UPDATE_FAILED,

        EXERCISER_ACCOUNT_REPLACED,
        EXERCISER_ACCOUNT_REPLACEMENT_FAILED;
    }

    private final Type m_type;
    private final UUID m_taskId;
    private final ErrorCode m_errorCode;

    /**
     * Used for successful outcomes; the error code is fixed to ErrorCode.SUCCESS.
     */
    public AccountEvent(final Type type, final UUID taskId) {
        m_type = type;
        m_taskId = taskId;
        m_errorCode = ErrorCode.SUCCESS;
    }

    /**
     * Accepts any error code, so the caller must keep the type and the code consistent.
     */
    public AccountEvent(final Type type, final UUID taskId, final ErrorCode errorCode) {
        m_type = type;
        m_taskId = taskId;
        m_errorCode = errorCode;
    }

    public Type getType() {
        return m_type;
    }

    public UUID getTaskId() {
        return m_taskId;
    }

    public ErrorCode getErrorCode() {
        return m_errorCode;
    }
}
